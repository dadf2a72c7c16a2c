/*
 * Drives the attribution module through ComboApplication.invoke and checks the JSON bodies posted
 * to /api/attribution on a local ComboServer. The server's hosts are merged into
 * ComboNetClient.hosts as soon as the test object is built, so every request goes to it. One JSON
 * report, one map report, a provider-value update and two malformed reports are sent, and the
 * posted bodies are then told apart by their keys.
 */
package com.landaren.combo.attribution

import android.os.Looper
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ComboInternal
import com.torvinor.openapi.ComboApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.combo.ComboServer

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val server = ComboServer().also { ComboNetClient.hosts.putAll(it.hostSettings()) }

    @After
    fun stop() = server.close()

    private fun reports(count: Int): List<org.json.JSONObject> {
        // Tries up to 250 times with 20 ms sleeps, about five seconds, and idles the main looper
        // each time so queued work can post. It returns the bodies once count of them are seen;
        // fail throws, so the error after it is never reached.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            val sent = server.received.filter { it.path == "/api/attribution" }
            if (sent.size >= count) return sent.map { it.body }
            Thread.sleep(20)
        }
        fail("not sent")
        error("")
    }

    @Test
    fun reportsCarryTheProvidersParamsAndAnUpdatedValue() {
        val answers = mutableListOf<String>()
        ComboApplication.setReceiver { answers.add(it) }
        ComboApplication.invoke("attribution", "report_attribution", """{"media_source":"ads","campaign":7}""", 1)
        ComboInternal.attributionInternal()!!.reportConsent(hashMapOf("ad" to "1"))
        ComboApplication.invoke("attribution", "update_provider_value", """{"key":"gaid","value":"g-1"}""", 2)
        ComboApplication.invoke("attribution", "report_attribution", "not json", 3)
        ComboApplication.invoke("attribution", "report_attribution", "{}", 4)
        val sent = reports(3)
        val json = sent.single { it.has("media_source") }
        val map = sent.single { it.has("ad") }
        // The body that has neither media_source nor ad is the one sent after
        // update_provider_value, and it carries the new gaid.
        val updated = sent.single { it !== json && it !== map }
        assertEquals("ads", json.getString("media_source"))
        assertEquals("7", json.getString("campaign"))
        assertEquals("1", map.getString("ad"))
        listOf(json, map).forEach {
            assertTrue(it.getString("tz").matches(Regex("[+-]\\d\\d:\\d\\d")))
            assertTrue(it.has("gaid") && it.has("carrier"))
        }
        assertEquals("g-1", updated.getString("gaid"))
        // Four answers with ret 0 are expected, one for each invoke, so the malformed payloads are
        // answered with 0 too.
        assertEquals(4, answers.count { it.contains("\"ret\":0") })
    }
}
