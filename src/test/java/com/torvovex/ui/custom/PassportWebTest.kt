/*
 * Opens each passport web flow through PassportOSWebHelper and builds the SdkActivity it starts.
 * The test then acts as the page by posting messages to the JsBridge of the TorvoVexWebView found
 * in that activity. Answers come back as the last script evaluated in the WebView. Each flow's
 * outcome reaches cb, which appends it to results, while notify lines from ComboApplication go to
 * notifies. The tests also cover closing, the back key, Twitter sign-in and the real-name
 * container.
 */
package com.torvovex.ui.custom

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dalvivex.sdk.platform.SdkActivity
import com.landaren.game.GameActivity
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.manager.RealnameManager
import com.landaren.platform.account.oversea.sdk.manager.callback.*
import com.landaren.platform.account.oversea.sdk.webview.TorvoVexWebView
import com.landaren.platform.account.oversea.sdk.webview.js.JsBridge
import com.landaren.platform.account.oversea.sdk.webview.js.JsFactory
import com.torvinor.module.passport.platform.os.IPassportOSWebHelper
import com.torvinor.module.passport.platform.os.PassportOSWebHelper
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.passport.PassportServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PassportWebTest {
    private lateinit var server: PassportServer
    private var page: ActivityController<SdkActivity>? = null
    private val results = mutableListOf<Any>()
    private val notifies = mutableListOf<String>()

    /**
     * One object implements every callback, so each flow's outcome lands in the same results list,
     * as text or as an Int code.
     */
    private val cb = object : IForgotPasswordCallback, IBindEmailCallback, IEmailRegisterCallback, IRiskVerifyCallback,
        IVNRealnameCallback, ITwitterSignInWebCallback {
        override fun onSuccess(account: String) { results += "success $account" }
        override fun onSuccess() { results += "success" }
        override fun onVerifySuccess() { results += "success" }
        override fun onClose(code: Int) { results += code }
        override fun onFailed(code: Int, msg: String) { results += code }
        override fun onFailure() { results += "failure" }
    }

    /** Each flow: how the caller opens it, its page, what getActionTicketInfo answers, its result and success. */
    private class Flow(val open: IPassportOSWebHelper.() -> Unit, val page: String, val ticket: String?, val result: String, val success: Any)

    /**
     * A flow pairs how it is opened, the page it must load, text expected from
     * getActionTicketInfo, the result the page posts and the value cb must record. Bind email
     * records -20451, the same code closeWeb gives. Email register has no ticket, so it expects no
     * answer.
     */
    private val flows = listOf(
        Flow({ showForgotPasswordWeb("a@b.c", cb) }, "sdkForgotPassword", """"meta":{"account":"a@b.c"}""",
            """{"type":"forget_password","data":{"account":"a@b.c"}}""", "success a@b.c"),
        Flow({ showBindEmailWeb("be_1", true, cb) }, "sdkBindEmail", """"actionTicket":"be_1","meta":{"scene":"loginByPassword"}""",
            """{"type":"bind_email"}""", -20451),
        Flow({ showEmailRegisterWeb(cb) }, "sdkEmailRegister", null,
            """{"type":"email_register","data":{"account":"new@b.c"}}""", "success new@b.c"),
        Flow({ showRiskVerifyWeb("rt_1", RiskVerifyActionType.TYPE_PWD_ACCOUNT, cb) }, "sdkRiskVerify",
            """"uisubActionType":"password"""", """{"type":"security_verification"}""", "success"),
        Flow({ showVNRealnameWeb("rn_1", cb) }, "sdkRealName", """{"actionType":"real_name","actionTicket":"rn_1"}""",
            """{"type":"real_name"}""", "success"),
    )

    @Before
    fun setUp() {
        server = PassportServer().start()
        TorvoVexInfo.hostOverride = server.url
        TorvoVexInfo.appId = "app_1"
        TorvoVexInfo.applicationContext = RuntimeEnvironment.getApplication()
        // Keeps only notify lines, by their data.
        ComboApplication.setReceiver { JSONObject(it).takeIf { it.optString("type") == "notify" }?.let { notifies += it.getString("data") } }
        // The pages open over the game's activity (not one an earlier test left current).
        Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        page?.destroy()
        server.stop()
    }

    /**
     * Destroys the previous page first, then builds the SdkActivity from the intent the helper has
     * just started.
     */
    private fun open(show: IPassportOSWebHelper.() -> Unit) {
        page?.destroy()
        PassportOSWebHelper.show()
        page = Robolectric.buildActivity(SdkActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
    }

    /**
     * Depth-first search for the first TorvoVexWebView under v.
     */
    private fun find(v: View): TorvoVexWebView? =
        v as? TorvoVexWebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private val web get() = find(page!!.get().window.decorView)!!

    /** The page calls a bridge; the answer is the script the SDK evaluates in the page. */
    private fun post(method: String, data: String = "{}"): String? {
        // The callback name answer makes the reply a call to answer(...), which the header check
        // matches.
        JsBridge(web).postMessage("""{"method":"$method","data":$data,"callback":"answer"}""")
        idle()
        return shadowOf(web).lastEvaluatedJavascript
    }

    /**
     * One second of looper time lets posted and delayed tasks finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun back(times: Int = 1) {
        @Suppress("DEPRECATION") repeat(times) { page!!.get().onBackPressed() }
        idle()
    }

    @Test
    fun eachFlowLoadsItsPageAnswersItsBridgesAndEndsWithItsSuccess() {
        for (flow in flows) {
            open(flow.open)
            val url = shadowOf(web).lastLoadedUrl
            // Each page loads from the server's url, with the flow's page name and app_id in the
            // query.
            assertTrue(url, url.startsWith("${server.url}/${flow.page}.html?") && url.contains("app_id=app_1"))
            val ticket = post("getActionTicketInfo")
            if (flow.ticket != null) assertTrue(ticket, ticket!!.contains(flow.ticket)) else assertNull(ticket)
            assertTrue(post("getHTTPRequestHeaders")!!.startsWith("""answer({"retcode":0,"message":"","data":{"x-rpc-language":"en","x-rpc-app_id":"app_1""""))
            post("resultCallback", flow.result)
            assertEquals(flow.success, results.removeLast())
            assertNull(JsFactory.create("""{"method":"closeWeb"}"""))
            assertTrue(page!!.get().isFinishing)
            page!!.destroy()
            page = null
            assertEquals("uniwebview://close", notifies.removeLast())
        }
    }

    @Test
    fun closeWebIs20451BackUnhandledIs20452AndDoubleBackIs20453() {
        for (flow in flows) {
            open(flow.open)
            // Each flow is opened three times: closeWeb gives -20451, a back press the page
            // answers with null gives -20452, and two back presses give -20453.
            post("closeWeb")
            open(flow.open)
            back()
            shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("null")
            idle()
            open(flow.open)
            back(2)
            assertEquals(flow.page, listOf(-20451, -20452, -20453), results)
            results.clear()
        }
    }

    @Test
    fun twitterSignInEndsWithTheTokenOrFailsWithAnEmptyPendingToken() {
        open { showTwitterSignInWeb(cb) }
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("${server.url}/sdkTwitterPlatformLogin.html?"))
        assertTrue(post("getHTTPRequestHeaders")!!.contains("x-rpc-app_id"))
        // A load of a URL carrying access_token is intercepted and ends the flow with that token.
        // Backing out of the second flow fails and leaves an empty twitter_token in the pending
        // intent.
        @Suppress("DEPRECATION") assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${server.url}/x?access_token=tw_1"))
        idle()
        open { showTwitterSignInWeb(cb) }
        back()
        assertEquals(listOf("success tw_1", "failure"), results)
        assertEquals("", TwitterLoginAgent.instance.pendingIntent.getStringExtra("twitter_token"))
    }

    @Test
    fun openWebPageLoadsTheUrlAndClosingTellsTheGame() {
        open { openWebPage("${server.url}/news.html") }
        assertEquals("${server.url}/news.html", shadowOf(web).lastLoadedUrl)
        back()
        assertTrue(page!!.get().isFinishing)
        page!!.destroy()
        page = null
        assertEquals(listOf("uniwebview://close"), notifies)
    }

    @Test
    fun realNameRunsOnTheRiskWebContainer() {
        // With the helper as risk container, the real-name manager starts the page itself. The
        // activity is built from that intent, and the result reaches the manager's success lambda.
        TorvoVexInfo.riskWebviewContainer = PassportOSWebHelper
        RealnameManager.startVietnamRealName("rn_2", { results += "ok" }, { results += it.code })
        page = Robolectric.buildActivity(SdkActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        assertTrue(post("getActionTicketInfo")!!.contains("rn_2"))
        post("resultCallback", """{"type":"real_name"}""")
        assertEquals(listOf("ok"), results)
    }
}
