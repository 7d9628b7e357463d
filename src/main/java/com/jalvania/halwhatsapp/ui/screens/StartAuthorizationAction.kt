/*
 * Packages the thirteen values that startAuthorization needs into one object that is itself a
 * no-argument function. It can be handed to any slot that expects a () -> Unit callback and run
 * later. The MutableState fields are shared holders, so each call reads and changes their current
 * values. featureEnabled and sourceNumbers stay as they were when the object was built.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.accounts.Account
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.jalvania.halwhatsapp.google.GooglePeopleApi
import kotlinx.coroutines.CoroutineScope

private class StartAuthorizationAction(
    private val featureEnabled: Boolean,
    private val onUpgrade: () -> Unit,
    private val authorizationClient: AuthorizationClient,
    private val authorizationRequest: AuthorizationRequest,
    private val uiState: androidx.compose.runtime.MutableState<GoogleContactsUiState>,
    private val authorizationResolutionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val accessToken: androidx.compose.runtime.MutableState<String?>,
    private val linkedAccount: androidx.compose.runtime.MutableState<Account?>,
    private val lastAccountEmail: androidx.compose.runtime.MutableState<String?>,
    private val scope: CoroutineScope,
    private val peopleApi: GooglePeopleApi,
    private val sourceNumbers: List<String>,
    private val sessionSavedNumbers: androidx.compose.runtime.MutableState<Set<String>>
) : () -> Unit {
    /**
     * Arguments are positional, and accessToken and lastAccountEmail share a type, so swapping
     * them would still compile.
     */
    override fun invoke() = startAuthorization(
        featureEnabled,
        onUpgrade,
        authorizationClient,
        authorizationRequest,
        uiState,
        authorizationResolutionLauncher,
        accessToken,
        linkedAccount,
        lastAccountEmail,
        scope,
        peopleApi,
        sourceNumbers,
        sessionSavedNumbers
    )
}
