/*
 * STAND-IN, not part of the app: small working replacements for the servers the app calls, on one
 * HTTPS server at 127.0.0.1:443 (the hosts file beside this folder maps the real names here, and
 * the test JVM trusts the certificate that scripts/prepare.sh makes).
 * - The app's backend (/api/mobile-tool/...): push-token register, notification feed, bootstrap
 *   and the trial check served from backend-data.json, and activation, which ALWAYS refuses: this
 *   stands in for a licence server, and nothing here makes a device paid. Per-device state (trial
 *   used, grants per operation, push tokens) lives in memory.
 * - The Google People API (/v1/...): contacts kept per access token, listed in pages and created in
 *   batches, with HTTP 429 and Retry-After past a quota of write requests per window (settings
 *   stub.people.writesPerMinute and stub.people.quotaWindowSeconds).
 * /stub/reset and /stub/state let the start example and the tests reset and read that state.
 */
package com.jalvania.halwhatsapp.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object StubServers {
    private const val DEFAULT_DATA = "stubs/backend-data.json"

    private class Device {
        var used = 0
        val grants = HashMap<String, MutableSet<String>>()
        val tokens = LinkedHashSet<String>()
    }

    private val lock = Any()
    private var data = JSONObject()
    private val devices = HashMap<String, Device>()
    private val contacts = HashMap<String, MutableList<Pair<String, String>>>()
    private val writes = ArrayList<Long>()
    private var backendDown = false

    /** Starts the server once per JVM; later calls only reset its state. [backendDown] makes the backend answer 503. */
    fun start(dataFile: String = DEFAULT_DATA, backendDown: Boolean = false) {
        synchronized(System.getProperties()) {
            if (System.getProperty("stub.servers.started") == null) {
                val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
                server.httpsConfigurator = HttpsConfigurator(sslContext())
                server.createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { respond(exchange, 500, JSONObject().put("message", it.toString())) } }
                server.executor = Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }
                server.start()
                System.setProperty("stub.servers.started", "true")
            }
        }
        // The server may belong to another class loader of this JVM: reset it through HTTP.
        val connection = java.net.URL("https://api.notify-backend.example/stub/reset?data=" + java.net.URLEncoder.encode(dataFile, "UTF-8") + "&down=$backendDown")
            .openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        check(connection.responseCode == 200) { "stub reset failed" }
        connection.disconnect()
    }

    private fun sslContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream("target/stub-keystore.jks").use { keyStore.load(it, "changeit".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "changeit".toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        synchronized(lock) {
            when {
                path == "/stub/reset" -> {
                    data = JSONObject(File(query["data"] ?: DEFAULT_DATA).readText())
                    backendDown = query["down"] == "true"
                    devices.clear(); contacts.clear(); writes.clear()
                    respond(exchange, 200, JSONObject())
                }
                path == "/stub/state" -> {
                    val device = devices[query["device_code"]] ?: Device()
                    respond(exchange, 200, JSONObject().put("used", device.used).put("tokens", JSONArray(device.tokens.toList())))
                }
                path.startsWith("/api/mobile-tool/") && backendDown -> respond(exchange, 503, JSONObject().put("message", "الخادم متوقف"))
                path.startsWith("/api/mobile-tool/") -> backend(exchange, path.removePrefix("/api/mobile-tool/"), query, body)
                path.startsWith("/v1/") -> people(exchange, path.removePrefix("/v1/"), query, body)
                else -> respond(exchange, 404, JSONObject().put("message", "not found"))
            }
        }
    }

    private fun device(code: String?) = devices.getOrPut(code.orEmpty()) { Device() }

    private fun trialJson(device: Device): JSONObject {
        val limit = data.getInt("trial_limit")
        val remaining = (limit - device.used).coerceAtLeast(0)
        return JSONObject().put("available", true).put("used", device.used).put("limit", limit)
            .put("remaining", remaining).put("exhausted", remaining == 0)
    }

    private fun backend(exchange: HttpExchange, endpoint: String, query: Map<String, String>, body: String) {
        when (endpoint) {
            "bootstrap" -> {
                val plans = data.getJSONArray("plans")
                val free = (0 until plans.length()).map { plans.getJSONObject(it) }.first { it.getString("key") == "free" }
                respond(exchange, 200, JSONObject()
                    .put("plan", free)
                    .put("trial", trialJson(device(query["device_code"])))
                    .put("plans", plans)
                    .put("tutorials", data.getJSONArray("tutorials"))
                    .put("license", JSONObject.NULL)
                    .put("latest_version", data.getJSONObject("latest_version")))
            }
            "trial/authorize" -> {
                val request = JSONObject(body)
                val device = device(request.optString("device_code"))
                val granted = device.grants.getOrPut(request.optString("operation_id")) { LinkedHashSet() }
                val numbers = request.getJSONArray("numbers")
                val answer = LinkedHashSet<String>()
                for (index in 0 until numbers.length()) {
                    val number = numbers.getString(index)
                    if (number in granted) {
                        answer += number
                    } else if (device.used < data.getInt("trial_limit")) {
                        device.used++
                        granted += number
                        answer += number
                    }
                }
                respond(exchange, 200, JSONObject().put("granted_numbers", JSONArray(answer.toList())).put("trial", trialJson(device)))
            }
            "license/activate" -> respond(exchange, 403, JSONObject().put("message", "كود التفعيل غير صالح أو منتهي الصلاحية."))
            "notifications/register" -> {
                val request = JSONObject(body)
                device(request.optString("device_code")).tokens += request.getString("fcm_token")
                respond(exchange, 200, JSONObject().put("ok", true))
            }
            "notifications/feed" -> respond(exchange, 200, JSONObject().put("notifications", data.getJSONArray("notifications")))
            else -> respond(exchange, 404, JSONObject().put("message", "not found"))
        }
    }

    private fun people(exchange: HttpExchange, endpoint: String, query: Map<String, String>, body: String) {
        // Any non-empty bearer token is accepted and selects its own contact list, created empty
        // on first use. The People API instead checks the token and answers 401 for one that is
        // not valid.
        val token = exchange.requestHeaders.getFirst("Authorization")?.substringAfter("Bearer", "")?.trim()
        if (token.isNullOrEmpty()) return respond(exchange, 401, JSONObject().put("error", JSONObject().put("message", "Request had invalid authentication credentials.")))
        val book = contacts.getOrPut(token) { mutableListOf() }
        when (endpoint) {
            "people/me/connections" -> {
                // Page tokens here are plain decimal offsets; for example, the second page of 100
                // starts at token "100". The People API hands out opaque page tokens.
                val offset = query["pageToken"]?.toIntOrNull() ?: 0
                val size = (query["pageSize"]?.toIntOrNull() ?: 100).coerceIn(1, 1000)
                val page = book.drop(offset).take(size)
                val answer = JSONObject().put("totalPeople", book.size).put("connections", JSONArray(page.mapIndexed { index, (name, phone) ->
                    JSONObject().put("resourceName", "people/c${offset + index}")
                        .put("names", JSONArray().put(JSONObject().put("displayName", name)))
                        .put("phoneNumbers", JSONArray().put(JSONObject().put("value", phone).put("canonicalForm", "+" + phone.filter(Char::isDigit))))
                }))
                if (offset + size < book.size) answer.put("nextPageToken", (offset + size).toString())
                respond(exchange, 200, answer)
            }
            "people:batchCreateContacts" -> {
                val people = JSONObject(body).getJSONArray("contacts")
                if (people.length() > 200) return respond(exchange, 400, JSONObject().put("error", JSONObject().put("message", "Too many contacts in one request.")))
                val windowMillis = (System.getProperty("stub.people.quotaWindowSeconds") ?: "60").toLong() * 1000
                val quota = (System.getProperty("stub.people.writesPerMinute") ?: "600").toInt()
                val now = System.currentTimeMillis()
                writes.removeAll { it <= now - windowMillis }
                if (writes.size >= quota) {
                    val wait = if (writes.isEmpty()) 1 else ((writes.first() + windowMillis - now + 999) / 1000).coerceAtLeast(1)
                    exchange.responseHeaders.add("Retry-After", wait.toString())
                    return respond(exchange, 429, JSONObject().put("error", JSONObject().put("message", "Quota exceeded for write requests per minute.")))
                }
                val created = JSONArray()
                for (index in 0 until people.length()) {
                    val person = people.getJSONObject(index).getJSONObject("contactPerson")
                    // Only the first name's givenName and the first phone number are kept. The
                    // person is echoed back without the resourceName that the People API gives
                    // each created contact.
                    val name = person.getJSONArray("names").getJSONObject(0).getString("givenName")
                    val phone = person.getJSONArray("phoneNumbers").getJSONObject(0).getString("value")
                    book += name to phone
                    created.put(JSONObject().put("person", person))
                }
                writes += now
                respond(exchange, 200, JSONObject().put("createdPeople", created))
            }
            else -> respond(exchange, 404, JSONObject().put("error", JSONObject().put("message", "not found")))
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
