// Stand-in for the combo server: plain HTTP on 127.0.0.1 at an ephemeral port, seeded from
// stubs/combo/seed.json. One handler per path takes the request's JSON body and gives the answer's
// `data`; a handler that throws Refused answers with that retcode.
package stubs.combo

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ComboServer(seedFile: File = File("stubs/combo/seed.json")) : AutoCloseable {
    class Refused(val retcode: Int, message: String) : Exception(message)

    class Received(val path: String, val headers: Headers, val body: JSONObject)

    private val seed = JSONObject(seedFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    /** The passport server that issued the tokens a combo login verifies. */
    @Volatile
    var passportUrl: String? = null
    private val comboIds = ConcurrentHashMap<String, Int>()

    /** What the server was sent, in order. */
    val received = CopyOnWriteArrayList<Received>()

    init {
        handle("/api/loadFirebaseBlackList") { blacklist() }
        handle("/abtest") { abtest(it) }
        handle("/api/consent") { consent(it) }
        handle("/api/attribution") { JSONObject().put("report_id", received.count { it.path == "/api/attribution" }) }
        handle("/notice/report") { null }
        handle("/login/verify") { loginVerify(it) }
        server.start()
    }

    /** The SDK's host settings (ComboNetClient.hosts) that reach this server. */
    fun hostSettings() = mapOf(
        "config" to url, "abtestUrl" to "$url/abtest", "consent" to "$url/api/consent", "attribution" to "$url/api/attribution",
        "loginVerify" to "$url/login/verify"
    )

    fun handle(path: String, handler: (JSONObject) -> Any?) {
        server.createContext(path) { exchange ->
            val (status, answer) = try {
                val body = JSONObject(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
                received.add(Received(path, exchange.requestHeaders, body))
                200 to JSONObject().put("retcode", 0).put("message", "OK").put("data", handler(body))
            } catch (e: Refused) {
                200 to JSONObject().put("retcode", e.retcode).put("message", e.message)
            } catch (e: Exception) {
                500 to e.toString()
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    override fun close() = server.stop(0)

    /** The blacklist travels as JSON text inside the answer. */
    private fun blacklist(): JSONObject {
        val config = seed.getJSONObject("blacklist")
        return JSONObject(config.toString()).put("blacklist", config.getJSONObject("blacklist").toString())
    }

    /** The app's experiments of the asked scene, each with the config group the uid falls in. */
    private fun abtest(request: JSONObject): JSONArray {
        val experiments = seed.getJSONObject("abtest").optJSONArray(request.optString("app_id"))
            ?: throw Refused(-100, "unknown app_id")
        val answer = JSONArray()
        for (i in 0 until experiments.length()) {
            val experiment = experiments.getJSONObject(i)
            if (experiment.getString("scene_id") != request.optString("scene_id")) continue
            val groups = experiment.getJSONArray("groups")
            answer.put(JSONObject().put("experiment_id", experiment.getString("experiment_id"))
                .put("scene_id", experiment.getString("scene_id"))
                .put("configs", groups.get(Math.floorMod(request.optString("uid").hashCode(), groups.length()))))
        }
        return answer
    }

    /** A user needs the consent banner when the country the device reports is one of the seed's GDPR regions. */
    private fun consent(request: JSONObject): JSONObject {
        val country = request.optString("country").uppercase()
        val regions = seed.getJSONObject("consent").getJSONArray("gdpr_regions")
        return JSONObject().put("region_code", country)
            .put("show_banner", (0 until regions.length()).any { regions.getString(it) == country })
    }

    /**
     * A combo login: the passport server must know the channel token as one it issued to the uid (an
     * stoken, the account's game token, or a guest's token). The first login of a uid makes its combo id.
     */
    private fun loginVerify(request: JSONObject): JSONObject {
        val uid = request.optString("uid")
        val token = request.optString("token")
        if (uid.isEmpty() || token.isEmpty()) throw Refused(-101, "uid and token are required")
        val passport = passportUrl ?: throw Refused(-102, "passport server unreachable")
        val byStoken = passport(passport, "token/by_stoken", JSONObject().put("dst_token_types", JSONArray()), "stoken=$token")
        val valid = byStoken?.optJSONObject("user_info")?.optString("aid") == uid ||
            passport(passport, "token/by_game_token", JSONObject().put("account_id", uid).put("game_token", token).put("dst_token_types", JSONArray()), null) != null ||
            passport(passport, "token/verify_guest", JSONObject().put("uid", uid).put("token", token), null) != null
        if (!valid) throw Refused(-100, "token invalid")
        val newAccount = !comboIds.containsKey(uid)
        val comboId = comboIds.computeIfAbsent(uid) { comboIds.size + 1 }
        return JSONObject().put("combo_id", comboId.toString()).put("open_id", uid)
            .put("combo_token", UUID.randomUUID().toString().replace("-", "")).put("heartbeat", false)
            .put("account_type", "1").put("data", JSONObject().put("guest", request.optString("guest") == "true")
                .put("is_new_account", newAccount).put("country_code", request.optString("country_code")).toString())
    }

    /** The passport server's answer data, or null when it refuses. */
    private fun passport(base: String, path: String, body: JSONObject, cookie: String?): JSONObject? {
        val text = body.toString()
        val sign = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        val answer = try {
            val connection = URL("$base/$path?sign=$sign").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            cookie?.let { connection.setRequestProperty("Cookie", it) }
            connection.outputStream.use { it.write(text.toByteArray()) }
            JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
        } catch (e: java.io.IOException) {
            throw Refused(-102, "passport server unreachable: $e")
        }
        return if (answer.optInt("retcode", -1) == 0) answer.optJSONObject("data") else null
    }
}
