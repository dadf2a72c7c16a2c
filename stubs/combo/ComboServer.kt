package stubs.combo

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the combo server: plain HTTP on 127.0.0.1 at an ephemeral port, seeded from
 * stubs/combo/seed.json. One handler per path takes the request's JSON body and gives the answer's
 * `data`; a handler that throws [Refused] answers with that retcode.
 */
class ComboServer(seedFile: File = File("stubs/combo/seed.json")) : AutoCloseable {
    class Refused(val retcode: Int, message: String) : Exception(message)

    class Received(val path: String, val headers: Headers, val body: JSONObject)

    private val seed = JSONObject(seedFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    /** What the server was sent, in order. */
    val received = CopyOnWriteArrayList<Received>()

    init {
        handle("/api/loadFirebaseBlackList") { blacklist() }
        handle("/abtest") { abtest(it) }
        handle("/api/consent") { consent(it) }
        handle("/api/attribution") { JSONObject().put("report_id", received.count { it.path == "/api/attribution" }) }
        handle("/notice/report") { null }
        server.start()
    }

    /** The SDK's host settings (ComboNetClient.hosts) that reach this server. */
    fun hostSettings() = mapOf(
        "config" to url, "abtestUrl" to "$url/abtest", "consent" to "$url/api/consent", "attribution" to "$url/api/attribution"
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
}
