package com.landaren.combo.ad

import android.content.Context
import android.os.Build
import android.os.Looper
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_CONFIG
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_ENABLE
import com.landaren.combo.ad.AnalyticsBlacklistHelper.SP_KEY_VERSION
import com.landaren.combo.ad.AnalyticsBlacklistHelper.isInBlacklist
import com.landaren.combo.common.ComboNetClient
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import stubs.combo.ComboServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val sp get() = ComboApplication.getContext().getSharedPreferences(AnalyticsBlacklistHelper.SP_NAME, Context.MODE_PRIVATE)

    private fun awaitMain(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun logged(prefix: String) = ShadowLog.getLogs().count { it.msg.startsWith("${AnalyticsBlacklistHelper.TAG}: $prefix") }

    private fun cache(enable: Boolean, blacklist: String) =
        sp.edit().putBoolean(SP_KEY_ENABLE, enable).putString(SP_KEY_VERSION, "3").putString(SP_KEY_CONFIG, blacklist).commit()

    @Test
    fun blacklistRules() {
        // No stored config: the game's resources, which name examplefirm's EX-1 and EX-2.
        assertFalse(isInBlacklist())
        ShadowBuild.setManufacturer("ExampleFirm")
        ShadowBuild.setModel("ex-2")
        assertTrue(isInBlacklist())
        cache(false, """{"minApi":99,"device":[{"firm":"examplefirm","models":"EX-2"}]}""")
        assertFalse(isInBlacklist())
        cache(true, """{"minApi":${Build.VERSION.SDK_INT}}""")
        assertTrue(isInBlacklist())
        cache(true, """{"minApi":21,"device":[{"firm":"examplefirm","models":"EX-1"},{"firm":"other","models":"EX-2"}]}""")
        assertFalse(isInBlacklist())
    }

    @Test
    fun fetchedOnlyWhenVersionOrEnableDiffersAndResourcesServeWhenTheServerFails() {
        val server = ComboServer()
        ComboNetClient.hosts.putAll(server.hostSettings())
        AnalyticsBlacklistHelper.init(true, 1) // as the game's resources: nothing fetched
        AnalyticsBlacklistHelper.init(false, 1)
        awaitMain { logged("onSuccess") == 1 }
        AnalyticsBlacklistHelper.init(true, 2) // as the server's, now stored: nothing fetched
        AnalyticsBlacklistHelper.init(true, 3)
        awaitMain { logged("onSuccess") == 2 }
        assertEquals(2, server.received.size)
        server.close()

        sp.edit().clear().commit()
        AnalyticsBlacklistHelper.init(true, 2)
        awaitMain { logged("onError") == 1 }
        assertFalse(sp.contains(SP_KEY_VERSION))
        ShadowBuild.setManufacturer("examplefirm")
        ShadowBuild.setModel("EX-1")
        assertTrue(isInBlacklist())
    }
}
