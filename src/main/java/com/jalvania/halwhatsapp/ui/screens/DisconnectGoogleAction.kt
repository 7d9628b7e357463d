/*
 * Holds the context and the four shared state holders that disconnectGoogle acts on, and passes
 * them through unchanged when invoked. A disconnect control can therefore take a plain () -> Unit.
 */
package com.jalvania.halwhatsapp.ui.screens

import android.accounts.Account
import android.content.Context

private class DisconnectGoogleAction(
    private val context: Context,
    private val accessToken: androidx.compose.runtime.MutableState<String?>,
    private val linkedAccount: androidx.compose.runtime.MutableState<Account?>,
    private val lastAccountEmail: androidx.compose.runtime.MutableState<String?>,
    private val sessionSavedNumbers: androidx.compose.runtime.MutableState<Set<String>>,
    private val uiState: androidx.compose.runtime.MutableState<GoogleContactsUiState>
) : () -> Unit {
    /**
     * Unlike the other actions, this one needs a Context and takes no coroutine scope.
     */
    override fun invoke() = disconnectGoogle(
        context,
        accessToken,
        linkedAccount,
        lastAccountEmail,
        sessionSavedNumbers,
        uiState
    )
}
