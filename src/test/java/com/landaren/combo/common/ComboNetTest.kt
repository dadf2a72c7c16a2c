/*
 * Exercises ComboNetClient and the set_environment dispatch against a local ComboServer, whose
 * hosts are merged into ComboNetClient.hosts before each test. abtest posts app_id, uid and
 * scene_id to the host registered under a URL id. It routes the callback into lambdas whose
 * defaults fail the test, so each test passes only the branch it expects. Callbacks arrive on the
 * main looper, which awaitMain idles while it polls.
 */
package com.landaren.combo.common

import android.os.Looper
import com.google.gson.JsonObject
import com.landaren.combo.config.ConfigCenter
import com.sun.net.httpserver.HttpServer
import com.torvinor.openapi.ComboApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.combo.ComboServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ComboNetTest {
    private val server = ComboServer()

    @Before
    fun point() = ComboNetClient.hosts.putAll(server.hostSettings())

    @After
    fun stop() = server.close()

    /**
     * Tries up to 250 times with 20 ms sleeps, about five seconds, and idles the main looper first
     * so callbacks posted there have run before done is checked.
     */
    private fun awaitMain(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("no answer")
    }

    private fun abtest(urlId: String, appId: String, onFailure: (Int) -> Unit = { fail("failed: $it") }, onSuccess: (List<JsonObject>?) -> Unit = { fail("answered $it") }) =
        ComboNetClient.default().requestWithUrlId(urlId)
            .withRequestConfig { params = mapOf("app_id" to appId, "uid" to "42", "scene_id" to "login") }
            .enqueue(object : ComboResponseCallback<List<JsonObject>>() {
                override fun onSuccess(response: List<JsonObject>?) = onSuccess(response)

                override fun onFailure(errCode: Int, t: Throwable) = onFailure(errCode)
            })

    @Test
    fun setEnvironmentThroughAllChangesTheCurrentEnv() {
        ComboApplication.invoke("all", "set_environment", """{"env":2}""", -1)
        try {
            assertEquals(2, ConfigCenter.currentConfig().env)
        } finally {
            // The environment outlives the test: later tests run in the game's default one.
            ComboApplication.invoke("all", "set_environment", """{"env":0}""", -1)
        }
    }

    @Test
    fun abTestAnswerIsParsedToTheCallbacksType() {
        var answer: List<JsonObject>? = null
        abtest("abtestUrl", "standin-abtest", onSuccess = { answer = it })
        awaitMain { answer != null }
        assertEquals("42", server.received.single().body.getString("uid"))
        assertEquals("1001", answer!!.single().get("experiment_id").asString)
        assertTrue(answer!!.single().getAsJsonObject("configs").has("loginType"))
    }

    @Test
    fun serverErrorUnreachableServerBadJsonAndNoHostReachOnFailure() {
        // Answers every path with status 200 and an HTML body, so the client gets a successful
        // response that is not JSON.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("<html>".toByteArray()) } }
            start()
        }
        // Binds a free port and closes it at once, which leaves an address with nothing listening.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        ComboNetClient.hosts["badJson"] = "http://127.0.0.1:${page.address.port}/"
        ComboNetClient.hosts["down"] = "http://127.0.0.1:$closedPort/"
        val codes = HashMap<String, Int>()
        // With app_id nobody the real abtestUrl host fails with -100. The HTML page, the closed
        // port and an id with no entry in hosts all fail with -1, so only the first comes from the
        // server's own answer.
        listOf("abtestUrl", "badJson", "down", "noHost").forEach { id -> abtest(id, "nobody", { codes[id] = it }) }
        awaitMain { codes.size == 4 }
        page.stop(0)
        assertEquals(mapOf("abtestUrl" to -100, "badJson" to -1, "down" to -1, "noHost" to -1), codes)
    }
}
