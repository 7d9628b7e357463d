/*
 * STAND-IN for Google sign-in (Google Play services, which no machine here has): a Robolectric
 * shadow of Identity, registered in robolectric.properties, whose authorization client grants at
 * once and hands back an access token and the account email from the settings
 * stub.google.accessToken and stub.google.email. The app's code is unchanged.
 */
package com.jalvania.halwhatsapp.stubs

import android.accounts.Account
import android.content.Context
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Identity::class)
class ShadowIdentity {
    companion object {
        @JvmStatic
        @Implementation
        fun getAuthorizationClient(context: Context): AuthorizationClient =
            Proxy.newProxyInstance(AuthorizationClient::class.java.classLoader, arrayOf(AuthorizationClient::class.java)) { _, method, args ->
                when (method.name) {
                    "authorize" -> Tasks.forResult(result((args[0] as AuthorizationRequest).requestedScopes.map { it.scopeUri }))
                    "getAuthorizationResultFromIntent" -> result(emptyList())
                    "revokeAccess", "clearToken" -> Tasks.forResult<Void>(null)
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as AuthorizationClient

        private fun result(scopes: List<String>): AuthorizationResult {
            val email = System.getProperty("stub.google.email") ?: "user@example.com"
            val token = System.getProperty("stub.google.accessToken") ?: "stub-access-token"
            return AuthorizationResult(null, token, null, scopes, GoogleSignInAccount.fromAccount(Account(email, "com.google")), null)
        }
    }
}
