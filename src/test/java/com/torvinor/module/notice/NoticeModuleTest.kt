/*
 * Checks NoticeDialog's report path. A page inside the dialog calls the NoticeBridge interface
 * with a report URL, and the dialog sends a request there with the device, the game and the
 * announcement's params as x-rpc headers. A local ComboServer records what it receives, and
 * awaitReport pumps the main looper until something has arrived. Reports made while the dialog is
 * hidden are cached and sent when it is shown.
 */
package com.torvinor.module.notice

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.landaren.combo.info.SDKInfo
import com.landaren.game.GameActivity
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.combo.ComboServer

@RunWith(RobolectricTestRunner::class)
class NoticeModuleTest {
    private val server = ComboServer()
    private val report = "${server.url}/notice/report"
    private val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

    @After
    fun stop() = server.close()

    /** The page's call to the bridge it was given. */
    private fun page(dialog: NoticeDialog, url: String) {
        // The WebView is the first child of the dialog's content view, and the object registered
        // as NoticeBridge on it is the dialog itself.
        val webView = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        (shadowOf(webView).getJavascriptInterface("NoticeBridge") as NoticeDialog).invoke("announce_req", JSONObject().put("url", url).toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitReport() {
        // Waits up to about five seconds, 250 rounds of 20 ms, because the request completes
        // outside the looper being idled.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (server.received.isNotEmpty()) return
            Thread.sleep(20)
        }
        fail("no report")
    }

    @Test
    fun openedNoticeReportsWithCommonAndAnnouncementHeadersAndCloses() {
        val lines = mutableListOf<JSONObject>()
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        ComboApplication.invoke("notice", "show_announcement", """{"url":"https://notice.example/","params":{"lang":"en","region":"eu"}}""", 1)
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        page(dialog, report)
        awaitReport()
        val headers = server.received.single().headers
        assertEquals(SDKInfo.deviceId(), headers.getFirst("x-rpc-device_id"))
        assertEquals(SDKInfo.gameBiz(), headers.getFirst("x-rpc-game_biz"))
        assertEquals(listOf("en", "eu"), listOf(headers.getFirst("x-rpc-lang"), headers.getFirst("x-rpc-region")))
        // Show, close and the unknown name answer ret 0, 0 and -10, in that order.
        ComboApplication.invoke("notice", "close_announcement", null, 2)
        ComboApplication.invoke("notice", "no_such_function", null, 3)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(0, 0, -10), lines.map { it.getInt("ret") })
    }

    @Test
    fun reportWhileNotShowingIsCachedAndSentOnShowEmptyIgnored() {
        val dialog = NoticeDialog(activity, "https://notice.example/", mapOf("lang" to "en"))
        page(dialog, report)
        // The empty URL is ignored and never cached. The sleep gives any request time to arrive,
        // so the zero count means something.
        page(dialog, "")
        Thread.sleep(200)
        assertEquals(listOf(report), dialog.getCacheReportUrlFromH5().toList())
        assertEquals(0, server.received.size)
        // Showing the dialog sends the cached report with the dialog's params and empties the
        // cache.
        dialog.show()
        awaitReport()
        assertEquals("en", server.received.single().headers.getFirst("x-rpc-lang"))
        assertEquals(0, dialog.getCacheReportUrlFromH5().size)
        dialog.dismiss()
    }
}
