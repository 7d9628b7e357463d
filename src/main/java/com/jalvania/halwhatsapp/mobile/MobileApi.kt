/*
 * Talks to the app's backend: the start-up bootstrap, the free trial's number check and the
 * activation of a code. Like NotificationApi, each call runs on the IO dispatcher, opens its own
 * HTTPS connection and returns a Result; a refusal carries the server's message.
 */
package com.jalvania.halwhatsapp.mobile

import android.net.Uri
import com.jalvania.halwhatsapp.license.DeviceIdentityProvider
import com.jalvania.halwhatsapp.license.LicenseSummary
import com.jalvania.halwhatsapp.notifications.NotificationConfig
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class MobileApi {
    suspend fun bootstrap(): Result<MobileBootstrap> = withContext(Dispatchers.IO) {
        runCatching {
            val url = Uri.parse("$BASE_URL/bootstrap").buildUpon()
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("app_id", "com.jalvania.halwhatsapp")
                .appendQueryParameter("version_code", "1")
                .appendQueryParameter("version_name", "1.0.0")
                .appendQueryParameter("device_code", DeviceIdentityProvider().getDeviceProfile().deviceCode)
                .build().toString()
            val root = JSONObject(call("GET", url, null))
            val plans = root.optJSONArray("plans") ?: JSONArray()
            val tutorials = root.optJSONArray("tutorials") ?: JSONArray()
            MobileBootstrap(
                plan = parsePlan(root.getJSONObject("plan")),
                trial = parseTrial(root.optJSONObject("trial")),
                plans = (0 until plans.length()).mapNotNull { plans.optJSONObject(it)?.let(::parsePlan) },
                tutorials = (0 until tutorials.length()).mapNotNull { index ->
                    tutorials.optJSONObject(index)?.let {
                        MobileTutorial(it.optString("title"), it.text("description"), it.text("category"), it.text("video_url"))
                    }
                },
                license = root.optJSONObject("license")?.let { LicenseSummary(it.text("expires_at")) },
                latestVersion = root.optJSONObject("latest_version")?.let {
                    MobileAppVersion(it.optInt("version_code"), it.optString("version_name"), it.text("update_url"))
                },
            )
        }
    }

    /**
     * Asks which of [numbers] the free trial lets this device use in [operationId]; numbers already
     * granted to that operation come back without a new deduction.
     */
    suspend fun authorizeTrial(operationId: String, numbers: List<String>): Result<TrialAuthorization> =
        withContext(Dispatchers.IO) {
            runCatching {
                val payload = JSONObject()
                    .put("device_code", DeviceIdentityProvider().getDeviceProfile().deviceCode)
                    .put("operation_id", operationId)
                    .put("numbers", JSONArray(numbers))
                val root = JSONObject(call("POST", "$BASE_URL/trial/authorize", payload))
                val granted = root.optJSONArray("granted_numbers") ?: JSONArray()
                TrialAuthorization(
                    grantedNumbers = (0 until granted.length()).map { granted.getString(it) }.toSet(),
                    trial = parseTrial(root.optJSONObject("trial")),
                )
            }
        }

    suspend fun activate(code: String): Result<LicenseSummary> = withContext(Dispatchers.IO) {
        runCatching {
            val payload = JSONObject()
                .put("device_code", DeviceIdentityProvider().getDeviceProfile().deviceCode)
                .put("code", code.trim())
            val root = JSONObject(call("POST", "$BASE_URL/license/activate", payload))
            LicenseSummary(root.optJSONObject("license")?.text("expires_at"))
        }
    }

    /** Sends the request and returns the body of a 2xx answer; otherwise throws with the server's message. */
    private fun call(method: String, url: String, payload: JSONObject?): String {
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            connection.apply {
                requestMethod = method
                connectTimeout = NotificationConfig.CONNECT_TIMEOUT_MILLIS
                readTimeout = NotificationConfig.READ_TIMEOUT_MILLIS
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "HalWhatsApp-Android/1.0.0")
            }
            if (payload != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.buffered().use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                val message = runCatching { JSONObject(body).optString("message") }.getOrNull()
                error(message?.takeIf { it.isNotBlank() } ?: "HTTP $code")
            }
            return body
        } finally {
            connection.disconnect()
        }
    }

    private fun parsePlan(json: JSONObject): MobilePlanInfo {
        val features = json.optJSONArray("features") ?: JSONArray()
        return MobilePlanInfo(
            key = json.optString("key"),
            name = json.optString("name"),
            price = json.text("price"),
            oldPrice = json.text("old_price"),
            currency = json.text("currency"),
            badge = json.text("badge"),
            features = (0 until features.length()).map { features.getString(it) },
            isVisible = json.optBoolean("visible", true),
            isPaid = json.optBoolean("paid", false),
            isUnlimited = json.optBoolean("unlimited", false),
            checkoutUrl = json.text("checkout_url"),
        )
    }

    private fun parseTrial(json: JSONObject?): MobileTrialInfo {
        json ?: return MobileTrialInfo.NotAvailable
        return MobileTrialInfo(
            available = json.optBoolean("available", false),
            used = json.optInt("used"),
            limit = json.optInt("limit"),
            remaining = json.optInt("remaining"),
            exhausted = json.optBoolean("exhausted", false),
        )
    }

    /** A string field, null when missing, JSON null or blank. */
    private fun JSONObject.text(name: String): String? =
        if (isNull(name)) null else optString(name).trim().ifBlank { null }

    companion object {
        const val BASE_URL = "https://api.notify-backend.example/api/mobile-tool"
    }
}
