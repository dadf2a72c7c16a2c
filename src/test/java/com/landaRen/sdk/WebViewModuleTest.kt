/*
 * Drives the "web" module through ComboApplication.invoke on a Robolectric GameActivity and checks
 * the WebViews it adds to the activity's content view. The receiver is set before setup, and it
 * parses every message the SDK sends back into JSON and keeps it in lines. Each test can then
 * assert on return codes and notify lines once its calls are done. Pages are addressed by name in
 * load, show and close, and webViews lists the WebView children of the content frame in child
 * order.
 */
package com.landaRen.sdk

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.landaren.game.GameActivity
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewModuleTest {
    /**
     * Messages in arrival order; JUnit builds a new test instance per method, so each test starts
     * with an empty list.
     */
    private val lines = mutableListOf<JSONObject>()
    private val game = Robolectric.buildActivity(GameActivity::class.java)

    @Before
    fun start() {
        // Set before setup so that anything the module emits while the activity starts is also
        // captured.
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        game.setup()
    }

    private fun call(fn: String, params: String, id: Int = 1) = ComboApplication.invoke("web", fn, params, id)

    private fun load(name: String, ua: String) =
        call("load", """{"url":"http://127.0.0.1/$name.html","name":"$name","user_agent":"$ua"}""")

    /**
     * Only direct WebView children of the content frame count, in child index order, so
     * destructuring into a and b relies on the order the pages were loaded.
     */
    private fun webViews() = game.get().findViewById<ViewGroup>(android.R.id.content)!!
        .let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.filterIsInstance<WebView>()

    @Test
    fun namedWebViewsLoadShowCloseAndTellTheGame() {
        load("a", "game-ua")
        load("b", "")
        val (a, b) = webViews()
        assertEquals("http://127.0.0.1/a.html", shadowOf(a).lastLoadedUrl)
        assertEquals("game-ua", a.settings.userAgentString)
        // A loaded page starts hidden; only show makes it visible.
        assertEquals(View.GONE, a.visibility)
        call("show", """{"name":"a"}""")
        assertEquals(View.VISIBLE, a.visibility)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(a).webViewClient.shouldOverrideUrlLoading(a, "uniwebview://pay?id=1"))
        call("close", """{"name":"a"}""")
        // close takes a's view out of the content frame and leaves b in place.
        assertEquals(listOf(b), webViews())
        game.destroy()
        // The expected notify data are the intercepted link, then one close notice per closed
        // page: one for a's close and one for b, which only arrives once the activity is
        // destroyed.
        assertEquals(
            listOf("uniwebview://pay?id=1", "uniwebview://close", "uniwebview://close"),
            lines.filter { it.getString("type") == "notify" }.map { it.getString("data") })
    }

    @Test
    fun volumeReachesThePages() {
        load("v", "")
        call("set_webview_volume", """{"volume":30}""")
        // Volume is given on a 0–100 scale and reaches the page as a fraction, e.g. 30 becomes
        // 30/100 = 0.3 in the evaluated script.
        assertTrue(shadowOf(webViews()[0]).lastEvaluatedJavascript.contains("m.volume=0.3"))
    }

    @Test
    fun wrongNameIsAnsweredAndUnknownFunctionIsMinusTen() {
        call("show", """{"name":"none"}""")
        call("close", """{"name":"none"}""")
        call("no_such_function", "{}")
        // Both show and close answer ret 0 even when no page has that name, while an unknown
        // function answers -10.
        assertEquals(listOf(0, 0, -10), lines.map { it.getInt("ret") })
    }
}
