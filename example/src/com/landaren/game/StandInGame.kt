/*
 * Drives the SDK end to end in a Robolectric test: it points the SDK's network clients at local
 * servers, seeds a store product and an installed package, then replays a call file. Plain lines
 * become asynchronous calls with fresh callback ids; `=` lines are synchronous and their answer is
 * printed. After each call the main looper runs for a while, and any new permission request is
 * granted and fed back through the activity. A last, longer settle lets late callbacks print
 * before the servers stop.
 */
package com.landaren.game

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.landaren.combo.common.ComboNetClient
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.torvinor.openapi.ComboApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import stubs.combo.ComboServer
import stubs.passport.PassportServer
import java.io.File
import java.time.Duration

/**
 * The stand-in game, run under Robolectric as the Android host. It starts the SDK as a game does,
 * prints every callback and notify as one line, and makes the calls of the file named by the
 * system property `calls`: one call a line, `<module key> <function name> [params JSON]`; a line
 * starting with `=` makes the synchronous call and prints its answer; `#` starts a comment.
 */
@RunWith(RobolectricTestRunner::class)
class StandInGame {

    @Test
    fun run() {
        val file = File(System.getProperty("calls") ?: error("give the call file with -Dcalls=<file>"))
        ComboApplication.setReceiver { println(it) }
        // The SDK's log and the stand-ins' (analytics: tag FA) go to the console too.
        ShadowLog.stream = System.out
        // Both servers are wired in before the first call, and the SDK and the combo server get
        // the same passport URL.
        val comboServer = ComboServer()
        ComboNetClient.hosts.putAll(comboServer.hostSettings())
        val passportServer = PassportServer().start()
        TorvoVexInfo.hostOverride = passportServer.url
        comboServer.passportUrl = passportServer.url
        // The game's product in the store.
        BillingClient.products["gems_60"] = ProductDetails("gems_60", "USD", "$0.99")
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The game's device has TikTok installed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.zhiliaoapp.musically" })
        // Pre-incremented, so asynchronous calls get ids 1, 2, 3 in file order; synchronous lines
        // use none.
        var callbackId = 0
        // Holds the request already granted, compared by identity, so a request that stays the
        // last one is not answered again after later lines.
        var answered: ShadowActivity.PermissionsRequest? = null
        file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val sync = line.startsWith("=")
            // For = m f {"a": 1} the parts are m, f and {"a": 1}: the limit of 3 keeps spaces
            // inside the JSON.
            val parts = line.removePrefix("=").trim().split(Regex("\\s+"), limit = 3)
            val params = parts.getOrNull(2)
            println("> $line")
            if (sync) {
                println(ComboApplication.invokeReturn(parts[0], parts.getOrElse(1) { "" }, params))
            } else {
                ComboApplication.invoke(parts[0], parts.getOrElse(1) { "" }, params, ++callbackId)
            }
            settle(200)
            // The player allows each permission the SDK asks for; the system answers the game's activity.
            shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let { asked ->
                answered = asked
                shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                settle(200)
            }
        }
        settle(3000)
        comboServer.close()
        passportServer.stop()
    }

    /** Lets the main thread run what the SDK posted, for a bounded time. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // There is at least one round: each advances the main looper's clock by 20 ms, running
        // what fell due, then sleeps 20 ms so background threads can post more.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }
}
