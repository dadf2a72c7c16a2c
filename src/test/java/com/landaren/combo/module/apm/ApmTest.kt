/*
 * Drives the APM module through ComboApplication.invoke and reads back what it records: reports
 * appended as JSON lines to astrolabe/reports.jsonl and crash dumps in CrashPlugin.reportDir.
 * apmJobs runs the config, start, game log, block, ANR and crash jobs in one test, because the
 * module objects keep their state across calls. Later checks index reports by position, so the
 * order of steps must stay. The block watchdog runs on its own looper, astrolabe-block-looper,
 * which the test idles or steps by hand.
 */
package com.landaren.combo.module.apm

import android.os.Looper
import com.landaren.astrolabe.block_plugin.BlockEvent
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ApmTest {
    private val app get() = ComboApplication.getContext()

    /**
     * Reads each line as one JSON report; a missing file gives an empty list.
     */
    private fun reports() = File(app.filesDir, "astrolabe/reports.jsonl").takeIf { it.exists() }
        ?.readLines()?.map { JSONObject(it) } ?: emptyList()

    private fun apm(fn: String, params: String? = null) = ComboApplication.invoke("apm", fn, params, -1)

    /** The jobs in the order a game makes them: APM objects keep their state for the whole run. */
    @Test
    fun apmJobs() {
        var handedOn: Throwable? = null
        // Keeps the exception that the crash job leaves to the default handler, so the test can
        // check its message.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        apm("config", """{"game_version":"1.2","symbol_id":"s1","a_id":"a1","user_id":"u1","user_device_id":"d1"}""")
        apm("start", """{"crash":true,"gamelog":true,"block":true}""")
        apm("start", """{"crash":true}""")
        ComboApplication.invoke("all", "game_enter", """{"user_id":"u1","region":"eu"}""", -1)
        apm("set_uid", "u2")
        apm("gamelog_report", """{"log_type":"error","title":"t","priority":0,"gamelog_custom_data":"{\"k\":\"v\"}"}""")
        apm("gamelog_report", "not json")
        // Exactly one report: the repeated start and the unparsable gamelog_report add none.
        val log = reports().single()
        assertEquals("GameLogPlugin", log.getString("plugin"))
        assertTrue(log.getBoolean("real_time"))
        assertEquals("v", log.getJSONObject("event").getJSONObject("custom_data").getString("k"))
        val ids = log.getJSONObject("ids")
        // user_id is u2 because set_uid came after game_enter's u1, and region eu comes from
        // game_enter.
        assertEquals(listOf("1", "a1", "u2", "d1", "eu"),
            listOf("channel", "account_id", "user_id", "user_device_id", "region").map { ids.getString(it) })
        val config = log.getJSONObject("config")
        assertEquals(listOf("game-apm-app", "1.2", "OS", "DEBUG"),
            listOf("app_id", "app_version", "area", "compile_type").map { config.getString(it) })

        val blockLooper = ShadowLooper.getAllLoopers().single { it.thread.name == "astrolabe-block-looper" }
        // Three block reports with dmp_flag 1 to 3 yield only two native events once the block
        // looper runs, so one flag value is not recorded as native.
        for (flag in 1..3) {
            apm("block_report", """{"thread_id":1,"timestamp":"100","duration":"4000","thread_tag":"render","dmp_flag":$flag}""")
        }
        shadowOf(blockLooper).idle()
        val native = reports().drop(1).map { it.getJSONObject("event") }
        assertEquals(2, native.size)
        assertTrue(native.all { it.getInt("dump_type") == BlockEvent.DumpType.NATIVE.value && it.getString("tag") == "render" && it.getString("duration") == "4000" })

        // make_anr stalls the main thread 10 s while the watchdog's clock runs 4 s (threshold 3 s).
        shadowOf(Looper.getMainLooper()).idle()
        val main = Looper.getMainLooper().thread
        // Waits until the main thread sits in a timed wait, which shows that make_anr has started
        // its stall. It then steps the block looper in 100 ms slices, so the watchdog measures
        // time while the main thread is still stuck.
        val ticker = thread {
            while (main.state != Thread.State.TIMED_WAITING) Thread.sleep(1)
            repeat(40) { shadowOf(blockLooper).idleFor(Duration.ofMillis(100)) }
        }
        apm("make_anr")
        ticker.join()
        shadowOf(Looper.getMainLooper()).idle()
        val block = reports().last().getJSONObject("event")
        assertEquals(BlockEvent.DumpType.JAVA.value, block.getInt("dump_type"))
        // A range rather than an exact value, because the watchdog time seen depends on when the
        // ticker starts stepping.
        assertTrue(block.getString("duration").toLong() in 3000..5000)
        assertTrue(block.getString("stack").contains("makeANR"))

        apm("crash_add_custom_key_value", """{"key":"build","value":42}""")
        // The crash runs on its own thread, so the uncaught exception ends that thread and not the
        // test thread.
        thread { apm("crash_in_java", "boom") }.join()
        assertEquals("boom", handedOn?.message)
        val stored = JSONObject(CrashPlugin.reportDir(app).listFiles()!!.single().readText())
        assertEquals("42", stored.getJSONObject("custom_data").getString("build"))
        assertTrue(stored.getString("stack").contains("boom"))
        apm("crash_delete_unsent_dump")
        assertEquals(0, CrashPlugin.reportDir(app).listFiles()!!.size)
    }

    /** A start before config takes config's defaults: this overseas build's area is OS. */
    @Test
    fun startBeforeConfigIsInTheOverseasArea() {
        // Reads the private isStart flag by reflection and resets it, and also clears area, so
        // start runs again without a config and must choose its area by itself; the flag is
        // cleared again after start.
        val started = AstrolabeModule::class.java.getDeclaredField("isStart").apply { isAccessible = true }
        started.set(AstrolabeModule, false)
        AstrolabeModule.area = null
        apm("start", """{"gamelog":true}""")
        started.set(AstrolabeModule, false)
        apm("gamelog_report", """{"log_type":"error","title":"t","priority":0}""")
        assertEquals("OS", reports().last().getJSONObject("config").getString("area"))
    }

    @Test
    fun apmKeysAnswerMinusTenToUnknownNames() {
        val lines = mutableListOf<JSONObject>()
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        // Each APM key answers an unknown function with -10 through the receiver, and answers
        // invokeReturn of start with -10.
        val keys = listOf("apm", "apm-block", "apm-crash", "apm-gamelog")
        keys.forEachIndexed { i, key ->
            ComboApplication.invoke(key, "no_such_function", "{}", i)
            assertEquals("-10", JSONObject(ComboApplication.invokeReturn(key, "start", null)).getString("ret"))
        }
        assertEquals(keys.indices.toList(), lines.map { it.getInt("callbackId") })
        assertTrue(lines.all { it.getInt("ret") == -10 })
    }
}
