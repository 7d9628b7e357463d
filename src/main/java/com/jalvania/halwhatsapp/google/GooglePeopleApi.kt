/*
 * Talks to the Google People API with the access token that the authorization gave: lists the
 * account's connections page by page and creates contacts in batches. A 429 answer is a quota
 * wait: the call reports the countdown through onProgress, waits and sends the same batch again.
 * Other failures throw with the server's message.
 */
package com.jalvania.halwhatsapp.google

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class GooglePeopleApi {
    class SaveResult(val createdCount: Int)

    /** An answer's status, body and Retry-After seconds (when it gave them). */
    private class Answer(val code: Int, val body: String, val retryAfterSeconds: Int?)

    suspend fun loadContacts(token: String, email: String?): GoogleContactsSnapshot = withContext(Dispatchers.IO) {
        var contactCount = 0
        val numbers = LinkedHashSet<String>()
        val names = mutableListOf<String>()
        var pageToken: String? = null
        do {
            val url = Uri.parse("$BASE_URL/people/me/connections").buildUpon()
                .appendQueryParameter("personFields", "names,phoneNumbers")
                .appendQueryParameter("pageSize", PAGE_SIZE.toString())
                .apply { if (pageToken != null) appendQueryParameter("pageToken", pageToken) }
                .build().toString()
            val answer = request("GET", url, token, null)
            if (answer.code !in 200..299) error(serverMessage(answer))
            val page = JSONObject(answer.body)
            val connections = page.optJSONArray("connections") ?: JSONArray()
            for (index in 0 until connections.length()) {
                val person = connections.optJSONObject(index) ?: continue
                contactCount++
                person.optJSONArray("names")?.optJSONObject(0)?.optString("displayName")
                    ?.takeIf { it.isNotBlank() }?.let(names::add)
                val phones = person.optJSONArray("phoneNumbers") ?: JSONArray()
                for (p in 0 until phones.length()) {
                    val phone = phones.optJSONObject(p) ?: continue
                    val raw = phone.optString("canonicalForm").ifBlank { phone.optString("value") }
                    val normalized = GoogleContactsComparator.normalize(raw)
                    if (normalized.length > 1) numbers.add(normalized)
                }
            }
            pageToken = page.optString("nextPageToken").ifBlank { null }
        } while (pageToken != null)
        GoogleContactsSnapshot(email, contactCount, numbers, names)
    }

    /**
     * Creates [contacts] at most [BATCH_SIZE] a call. onProgress gets the count created so far, whether
     * a quota wait is running, and the seconds left of it.
     */
    suspend fun createContacts(
        token: String,
        contacts: List<GoogleContactToCreate>,
        onProgress: (Int, Boolean, Int) -> Unit,
    ): SaveResult = withContext(Dispatchers.IO) {
        var created = 0
        for (batch in contacts.chunked(BATCH_SIZE)) {
            val payload = JSONObject()
                .put("readMask", "names,phoneNumbers")
                .put("contacts", JSONArray(batch.map { contact ->
                    JSONObject().put("contactPerson", JSONObject()
                        .put("names", JSONArray().put(JSONObject().put("givenName", contact.displayName)))
                        .put("phoneNumbers", JSONArray().put(JSONObject().put("value", contact.phoneNumber))))
                }))
            while (true) {
                val answer = request("POST", "$BASE_URL/people:batchCreateContacts", token, payload.toString())
                if (answer.code == 429) {
                    var seconds = answer.retryAfterSeconds ?: DEFAULT_RETRY_SECONDS
                    while (seconds > 0) {
                        onProgress(created, true, seconds)
                        delay(1_000)
                        seconds--
                    }
                    continue
                }
                if (answer.code !in 200..299) error(serverMessage(answer))
                created += JSONObject(answer.body).optJSONArray("createdPeople")?.length() ?: batch.size
                onProgress(created, false, 0)
                break
            }
        }
        SaveResult(created)
    }

    private fun request(method: String, url: String, token: String, body: String?): Answer {
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.useCaches = false
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            return Answer(
                code,
                stream?.bufferedReader()?.use { it.readText() } ?: "",
                connection.getHeaderField("Retry-After")?.trim()?.toIntOrNull(),
            )
        } finally {
            connection.disconnect()
        }
    }

    /** The message of a Google error body ({"error": {"message": …}}), else the status. */
    private fun serverMessage(answer: Answer): String {
        val message = runCatching { JSONObject(answer.body).getJSONObject("error").optString("message") }.getOrNull()
        return message?.takeIf { it.isNotBlank() } ?: "HTTP ${answer.code}"
    }

    companion object {
        const val BASE_URL = "https://people.googleapis.com/v1"
        const val PAGE_SIZE = 1000
        const val BATCH_SIZE = 200
        const val DEFAULT_RETRY_SECONDS = 30
    }
}
