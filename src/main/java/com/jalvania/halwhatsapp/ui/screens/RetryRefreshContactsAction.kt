/*
 * Wraps a call to refreshContacts with the same thirteen arguments, in the same order, as
 * RefreshContactsAction, so invoking either runs the same logic against the same shared state.
 * Because it is a () -> Unit, an instance can be stored and triggered again. Each run reads the
 * current token, account and saved-number holders rather than earlier values.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.accounts.Account
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.jalvania.halwhatsapp.google.GooglePeopleApi
import kotlinx.coroutines.CoroutineScope

private class RetryRefreshContactsAction(
    private val accessToken: androidx.compose.runtime.MutableState<String?>,
    private val featureEnabled: Boolean,
    private val onUpgrade: () -> Unit,
    private val authorizationClient: AuthorizationClient,
    private val authorizationRequest: AuthorizationRequest,
    private val uiState: androidx.compose.runtime.MutableState<GoogleContactsUiState>,
    private val authorizationResolutionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val linkedAccount: androidx.compose.runtime.MutableState<Account?>,
    private val lastAccountEmail: androidx.compose.runtime.MutableState<String?>,
    private val scope: CoroutineScope,
    private val peopleApi: GooglePeopleApi,
    private val sourceNumbers: List<String>,
    private val sessionSavedNumbers: androidx.compose.runtime.MutableState<Set<String>>
) : () -> Unit {
    /**
     * Each call starts a fresh refreshContacts run; nothing here tracks earlier attempts or counts
     * retries, so repeated invocations simply repeat the same request.
     */
    override fun invoke() = refreshContacts(
        accessToken,
        featureEnabled,
        onUpgrade,
        authorizationClient,
        authorizationRequest,
        uiState,
        authorizationResolutionLauncher,
        linkedAccount,
        lastAccountEmail,
        scope,
        peopleApi,
        sourceNumbers,
        sessionSavedNumbers
    )
}
