/*
 * Carries a notification id, an action and an action value, with the action defaulting to
 * "notifications".
 */
package com.jalvania.halwhatsapp.notifications

data class NotificationNavigationRequest(
    val notificationId: String? = null,
    val action: String = "notifications",
    val actionValue: String? = null,
)
