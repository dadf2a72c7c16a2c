/*
 * Tests the "ad" module's analytics functions against a Firebase analytics stub, reading back its
 * events, collection flag, default params and user fields. Blacklist behaviour goes through
 * AnalyticsBlacklistHelper, whose config is cached in a SharedPreferences file. That cache is
 * written directly by cache, or fetched from a combo stub server by init and
 * refresh_blacklist_config. Fetch results land on the main looper, so awaitMain runs it until a
 * condition holds. logged counts the helper's log lines so a test can tell a fetch success from an
 * error.
 */
package com.landaren.combo.ad

import android.content.Context
import android.os.Build
import android.os.Looper
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_CONFIG
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_ENABLE
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_VERSION
import com.landaren.combo.ad.AnalyticsBlacklistHelper.isInBlacklist
import com.landaren.combo.common.ComboNetClient
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import stubs.combo.ComboServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Events are cleared in setUp so that events logged by earlier tests don't count.
     */
    private val fa = Firebase.analytics
    private val lines = mutableListOf<String>()
    /**
     * A getter, so every use opens the preferences again through the current application context.
     */
    private val sp get() = ComboApplication.getContext().getSharedPreferences(AnalyticsBlacklistHelper.SP_NAME, Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        ComboApplication.setReceiver { lines.add(it) }
        fa.events.clear()
    }

    private fun call(function: String, params: String?) = ComboApplication.invoke("ad", function, params, 1)

    private fun instanceId() = ComboApplication.invokeReturn("ad", "get_firebase_app_instance_id", """{"timeout":1}""")

    private fun awaitMain(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Counts log lines that begin with the helper's tag followed by a message prefix such as
     * onSuccess or onError.
     */
    private fun logged(prefix: String) = ShadowLog.getLogs().count { it.msg.startsWith("${AnalyticsBlacklistHelper.TAG}: $prefix") }

    /**
     * Stores a config the way the helper caches it: the enable flag, version 3 and the blacklist
     * JSON. commit writes synchronously, so the next check sees it.
     */
    private fun cache(enable: Boolean, blacklist: String) =
        sp.edit().putBoolean(SP_KEY_ENABLE, enable).putString(SP_KEY_VERSION, "3").putString(SP_KEY_CONFIG, blacklist).commit()

    @Test
    fun trackedEventsReachAnalyticsWithConvertedParams() {
        call("track_event", """{"event":"level_up","ext":{"level":3,"hero":{"id":7,"name":"Ann"}}}""")
        call("track_event", """{"event":"pay","ext":{"price":1.5,"items":[1,2]}}""")
        assertEquals(listOf("level_up", "pay"), fa.events.map { it.first })
        val (_, levelUp) = fa.events[0]
        // Whole numbers are expected as Long (3 becomes 3L), nested objects as nested Bundles,
        // decimals as Double, and arrays as their JSON text.
        assertEquals(3L, levelUp.get("level"))
        assertEquals(7L, levelUp.getBundle("hero")!!.get("id"))
        assertEquals("Ann", levelUp.getBundle("hero")!!.get("name"))
        assertEquals(1.5, fa.events[1].second.get("price"))
        assertEquals("[1,2]", fa.events[1].second.get("items"))
        call("no_such_function", null)
        // Both tracked events answer 0 and the unknown function answers -10.
        assertEquals(listOf(0, 0, -10), lines.map { JSONObject(it).getInt("ret") })
    }

    @Test
    fun collectionDefaultParamsAndUserReachAnalytics() {
        // The flag is sent as the string "0" or "1".
        call("enable_analytics", """{"enable":"0"}""")
        assertFalse(fa.collectionEnabled)
        call("enable_analytics", """{"enable":"1"}""")
        assertTrue(fa.collectionEnabled)
        call("config_default_params", """{"channel":"1","vip":{"lv":2}}""")
        assertEquals("1", fa.defaultParams.get("channel"))
        // Here a nested whole number is expected as Int 2, unlike the Long that track_event
        // produces.
        assertEquals(2, fa.defaultParams.getBundle("vip")!!.get("lv"))
        // An empty params string clears every default param.
        call("config_default_params", "")
        assertTrue(fa.defaultParams.isEmpty)
        // The user id is the raw params string, not JSON.
        call("config_user_id", "u42")
        assertEquals("u42", fa.userId)
        call("config_user_props", """{"name":"tier","property":"gold"}""")
        assertEquals("gold", fa.userProperties["tier"])
    }

    @Test
    fun appInstanceIdIsKeptAndNoneOnABlacklistedDevice() {
        // Read with a 1-second timeout; a second call must return the same id.
        val id = instanceId()
        assertTrue(id.isNotEmpty())
        assertEquals(id, instanceId())
        // An enabled cached config whose minApi equals this device's API level counts as
        // blacklisted, after which the id comes back empty.
        cache(true, """{"minApi":${Build.VERSION.SDK_INT}}""")
        assertEquals("", instanceId())
    }

    @Test
    fun refreshedBlacklistNamingThisDeviceDropsEventsAndTurnsCollectionOff() {
        ComboServer().use { server ->
            ComboNetClient.hosts.putAll(server.hostSettings())
            // Completion is detected when the version key appears; the server's config is expected
            // to be stored with version "2".
            call("refresh_blacklist_config", """{"enable":true,"version":2}""")
            awaitMain { sp.contains(SP_KEY_VERSION) }
            assertEquals("2", sp.getString(SP_KEY_VERSION, null))
            call("track_event", """{"event":"level_up"}""")
            call("enable_analytics", """{"enable":"1"}""")
            // With this device blacklisted, the event is dropped and the request to enable
            // collection is refused.
            assertEquals(emptyList<Any>(), fa.events)
            assertFalse(fa.collectionEnabled)
        }
    }

    @Test
    fun blacklistRules() {
        // No stored config: the game's resources, which name examplefirm's EX-1 and EX-2.
        assertFalse(isInBlacklist())
        // The mixed-case manufacturer and model still match the resource entry, so matching
        // ignores case.
        ShadowBuild.setManufacturer("ExampleFirm")
        ShadowBuild.setModel("ex-2")
        assertTrue(isInBlacklist())
        // A cached config with enable false overrides the resources: even a listed device is not
        // blacklisted.
        cache(false, """{"minApi":99,"device":[{"firm":"examplefirm","models":"EX-2"}]}""")
        assertFalse(isInBlacklist())
        // Enabled, with minApi equal to this API level and no device list: the device counts as
        // blacklisted.
        cache(true, """{"minApi":${Build.VERSION.SDK_INT}}""")
        assertTrue(isInBlacklist())
        // With a device list, a model matches only under its own firm, so EX-2 listed under
        // another firm doesn't blacklist this device.
        cache(true, """{"minApi":21,"device":[{"firm":"examplefirm","models":"EX-1"},{"firm":"other","models":"EX-2"}]}""")
        assertFalse(isInBlacklist())
    }

    @Test
    fun fetchedOnlyWhenVersionOrEnableDiffersAndResourcesServeWhenTheServerFails() {
        val server = ComboServer()
        ComboNetClient.hosts.putAll(server.hostSettings())
        // init(enable, version) fetches only when enable or version differs from what is stored;
        // while nothing is stored, the resources count as enable true, version 1.
        AnalyticsBlacklistHelper.init(true, 1) // as the game's resources: nothing fetched
        AnalyticsBlacklistHelper.init(false, 1)
        awaitMain { logged("onSuccess") == 1 }
        AnalyticsBlacklistHelper.init(true, 2) // as the server's, now stored: nothing fetched
        AnalyticsBlacklistHelper.init(true, 3)
        awaitMain { logged("onSuccess") == 2 }
        // Of the four init calls, only (false, 1) and (true, 3) reached the server, hence 2.
        assertEquals(2, server.received.size)
        server.close()

        // Clears the cache and then fetches from the closed server; the error stores nothing, so
        // the resources' device list applies again.
        sp.edit().clear().commit()
        AnalyticsBlacklistHelper.init(true, 2)
        awaitMain { logged("onError") == 1 }
        assertFalse(sp.contains(SP_KEY_VERSION))
        ShadowBuild.setManufacturer("examplefirm")
        ShadowBuild.setModel("EX-1")
        assertTrue(isInBlacklist())
    }
}
