/*
 * One item of the backend's notification feed, and the actions a notification can open.
 */
package com.jalvania.halwhatsapp.notifications

data class HeroNotification(
    val id: String,
    val title: String,
    val body: String,
    val action: String,
    val actionValue: String?,
    val sentAtMillis: Long,
    val isRead: Boolean,
)

object NotificationAction {
    const val NOTIFICATIONS = "notifications"
    val known = setOf(NOTIFICATIONS, "subscription", "tutorials", "updates", "contact_us", "url")

    /** The trimmed lower-case action when the app can open it, else "notifications". */
    fun normalize(raw: String?): String {
        val action = raw.orEmpty().trim().lowercase()
        return if (action in known) action else NOTIFICATIONS
    }
}
