/*
 * Holds the constants shared by the notification code: channel identity and its user-facing text,
 * intent extra keys, backend endpoints and HTTP timeouts.
 */
package com.jalvania.halwhatsapp.notifications

internal object NotificationConfig {
    const val CHANNEL_ID = "halwhatsapp_general_notifications"
    const val CHANNEL_NAME = "إشعارات حل واتساب"
    const val CHANNEL_DESCRIPTION = "التحديثات والمزايا والتنبيهات المهمة من حل واتساب"

    const val EXTRA_NOTIFICATION_ID = "halwhatsapp_notification_id"
    const val EXTRA_ACTION = "halwhatsapp_notification_action"
    const val EXTRA_ACTION_VALUE = "halwhatsapp_notification_action_value"

    const val REGISTER_URL =
        "https://api.notify-backend.example/api/mobile-tool/notifications/register"
    const val FEED_URL =
        "https://api.notify-backend.example/api/mobile-tool/notifications/feed"

    /**
     * Both timeouts are in milliseconds, so 12 seconds to connect and 20 seconds to read.
     */
    const val CONNECT_TIMEOUT_MILLIS = 12_000
    const val READ_TIMEOUT_MILLIS = 20_000
}
