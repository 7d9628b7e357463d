/*
 * Captures everything refreshContacts takes and replays it on each call, giving a reusable
 * no-argument callback. Every invocation reads the MutableState holders afresh, so a token or
 * account set after construction is used. featureEnabled, onUpgrade and sourceNumbers are fixed at
 * construction, so changing them needs a new instance.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.accounts.Account
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.jalvania.halwhatsapp.google.GooglePeopleApi
import kotlinx.coroutines.CoroutineScope

private class RefreshContactsAction(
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
     * accessToken comes first here, unlike in StartAuthorizationAction; the order must follow
     * refreshContacts' parameter list, because the two MutableState<String?> arguments could trade
     * places without a compile error.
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
