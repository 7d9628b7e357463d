/*
 * Talks to the notification backend over HTTPS. registerToken posts the device's push token along
 * with app and device identity, and fetchFeed downloads the notification list and turns it into
 * HeroNotification values. Both run their blocking network work on the IO dispatcher and wrap
 * every thrown error in a Result, so callers get a failure instead of an exception. Endpoints and
 * timeouts come from NotificationConfig. Each call opens its own connection and always disconnects
 * it in a finally block, so calls share no state.
 */
package com.jalvania.halwhatsapp.notifications

import android.net.Uri
import com.jalvania.halwhatsapp.license.DeviceIdentityProvider
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class NotificationApi {
    /**
     * Succeeds when the server answers with a 2xx or a 404; any other status, I/O error or JSON
     * error becomes a failed Result.
     */
    suspend fun registerToken(token: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val profile = DeviceIdentityProvider().getDeviceProfile()
            val payload = JSONObject()
                .put("platform", "android")
                .put("app_id", "com.jalvania.halwhatsapp")
                .put("version_code", 1)
                .put("version_name", "1.0.0")
                .put("device_code", profile.deviceCode)
                .put("device_name", profile.deviceName)
                .put("fcm_token", token)
                .put("locale", Locale.getDefault().toLanguageTag())
            postJson(NotificationConfig.REGISTER_URL, payload)
        }
    }

    suspend fun fetchFeed(): Result<List<HeroNotification>> = withContext(Dispatchers.IO) {
        runCatching {
            val profile = DeviceIdentityProvider().getDeviceProfile()
            // Only device_code identifies the device in the feed query, and Uri.Builder
            // percent-encodes each value.
            val url = Uri.parse(NotificationConfig.FEED_URL)
                .buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("app_id", "com.jalvania.halwhatsapp")
                .appendQueryParameter("version_code", "1")
                .appendQueryParameter("version_name", "1.0.0")
                .appendQueryParameter("device_code", profile.deviceCode)
                .build()
                .toString()

            val connection = URL(url).openConnection() as HttpsURLConnection

            try {
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = NotificationConfig.CONNECT_TIMEOUT_MILLIS
                    readTimeout = NotificationConfig.READ_TIMEOUT_MILLIS
                    useCaches = false
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("User-Agent", "HalWhatsApp-Android/1.0.0")
                }
                val code = connection.responseCode
                // A missing feed counts as no notifications.
                if (code == HttpURLConnection.HTTP_NOT_FOUND) return@runCatching emptyList()
                // Any other non-2xx code throws here and runCatching turns it into a failure; for
                // example, a 500 gives a failure with the message "HTTP 500".
                if (code !in 200..299) error("HTTP $code")

                val body = connection.inputStream.bufferedReader().use { it.readText() }
                parseFeed(body)
            } finally {
                connection.disconnect()
            }
        }
    }

    private fun postJson(url: String, payload: JSONObject) {
        val connection = URL(url).openConnection() as HttpsURLConnection

        try {
            connection.apply {
                requestMethod = "POST"
                connectTimeout = NotificationConfig.CONNECT_TIMEOUT_MILLIS
                readTimeout = NotificationConfig.READ_TIMEOUT_MILLIS
                doOutput = true
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("User-Agent", "HalWhatsApp-Android/1.0.0")
            }
            // The body must be written before responseCode is read, because reading the code sends
            // the request and the output can no longer be written.
            connection.outputStream.buffered().use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A 404 is accepted silently without reading the response.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) return
            if (code !in 200..299) {
                error("HTTP $code")
            }
            // Closing the input stream on success releases the response, and the body itself is
            // never read.
            connection.inputStream?.close()
        } finally {
            connection.disconnect()
        }
    }

    private fun parseFeed(body: String): List<HeroNotification> {
        // An empty or whitespace-only body yields no notifications instead of a JSON error, but a
        // body that is not a JSON object still throws.
        if (body.isBlank()) return emptyList()
        val root = JSONObject(body)
        // A missing or non-array notifications key counts as an empty list.
        val array = root.optJSONArray("notifications") ?: JSONArray()
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val id = item.optString("id").trim()
                val title = item.optString("title").trim()
                // Entries that are not objects, or whose trimmed id or title is blank, are skipped
                // without failing the whole feed.
                if (id.isBlank() || title.isBlank()) continue
                // A blank action_value becomes null, and read defaults to false when absent.
                add(
                    HeroNotification(
                        id = id,
                        title = title,
                        body = item.optString("body").trim(),
                        action = NotificationAction.normalize(item.optString("action")),
                        actionValue = item.optString("action_value").trim().ifBlank { null },
                        sentAtMillis = parseTime(item.optString("sent_at")),
                        isRead = item.optBoolean("read", false),
                    )
                )
            }
        }
    }

    /**
     * Parses an ISO-8601 UTC instant into epoch milliseconds; a missing or malformed value falls
     * back to the current time, so such entries look freshly sent.
     */
    private fun parseTime(value: String): Long {
        return runCatching { Instant.parse(value).toEpochMilli() }
            .getOrDefault(System.currentTimeMillis())
    }
}
