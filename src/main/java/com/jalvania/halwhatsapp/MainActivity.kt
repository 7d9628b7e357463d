/*
 * Hosts the Compose UI in a right-to-left layout and turns intents that carry notification extras
 * into a navigation request for it. The request is kept in a Compose state field, set in onCreate
 * for the launching intent and again in onNewIntent for later ones, and the UI resets it to null
 * through a callback once handled.
 */
package com.jalvania.halwhatsapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.jalvania.halwhatsapp.notifications.NotificationNavigationRequest
import com.jalvania.halwhatsapp.ui.HeroBotApp
import com.jalvania.halwhatsapp.ui.theme.HeroBotTheme

class MainActivity : ComponentActivity() {

  /**
   * Observable state, so a request from onNewIntent recomposes HeroBotApp without calling
   * setContent again; null means nothing pending.
   */
  private val notificationRequestState = mutableStateOf<NotificationNavigationRequest?>(null)

  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen library requires this call before super.onCreate.
    installSplashScreen()
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()

    notificationRequestState.value = notificationRequestFrom(intent)

    setContent {
      HeroBotTheme {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
          // The second argument lets the UI clear the pending request after acting on it.
          HeroBotApp(
            notificationRequestState.value,
            { notificationRequestState.value = null },
          )
        }
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Keeps getIntent in step with the latest notification intent.
    setIntent(intent)
    notificationRequestState.value = notificationRequestFrom(intent)
  }

  private fun notificationRequestFrom(intent: Intent?): NotificationNavigationRequest? {
    val safeIntent = intent ?: return null
    // Prefixed keys win over plain ones, e.g. an intent with only "action"="x" still gives a
    // request, while one with neither action key gives null.
    val action = safeIntent.getStringExtra("halwhatsapp_notification_action")
      ?: safeIntent.getStringExtra("action")
      ?: return null
    return NotificationNavigationRequest(
      safeIntent.getStringExtra("halwhatsapp_notification_id")
        ?: safeIntent.getStringExtra("notification_id"),
      action,
      safeIntent.getStringExtra("halwhatsapp_notification_action_value")
        ?: safeIntent.getStringExtra("action_value"),
    )
  }
}
