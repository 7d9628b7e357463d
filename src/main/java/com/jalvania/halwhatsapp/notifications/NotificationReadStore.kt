/*
 * Remembers on the device which feed notifications were read, since the backend keeps no read
 * state, and applies it to the feed newest first.
 */
package com.jalvania.halwhatsapp.notifications

import android.content.Context

class NotificationReadStore(context: Context) {
    private val preferences = context.getSharedPreferences("notification_reads", Context.MODE_PRIVATE)

    private fun readIds(): Set<String> = preferences.getStringSet("read_ids", emptySet()).orEmpty()

    fun markRead(ids: Collection<String>) {
        preferences.edit().putStringSet("read_ids", readIds() + ids).apply()
    }

    /** The feed newest first, each item read when the backend or this device says so. */
    fun apply(feed: List<HeroNotification>): List<HeroNotification> {
        val read = readIds()
        return feed.sortedByDescending { it.sentAtMillis }.map { if (it.id in read) it.copy(isRead = true) else it }
    }
}
