/*
 * Tests the "login" module end to end against two local stub servers, a combo server and a
 * passport server. setUp points ComboNetClient and TorvoVexInfo at these servers before each test.
 * TestChannelPlugin stands in for the channel plugin: it records the calls the SDK makes on it,
 * exposes the callbacks the SDK installed, and keeps the game data handed to pay. Answers arrive
 * asynchronously on the main looper, so answer keeps running the looper until a line with the
 * wanted callbackId appears. The tests cover init and unknown functions, passport sign-in turned
 * into a combo login, failure and cancel paths, paying, lifecycle forwarding and the
 * channel-plugin login.
 */
package com.landaren.combo.account.os

import android.os.Looper
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.dalvivex.sdk.platform.entity.LogoutResultEntity
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.game.GameActivity
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.TorvoVexNonUI
import com.landaren.combo.account.ComboLoginManager
import com.torvinor.forMDKOS.PluginImpl
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.combo.ComboServer
import stubs.passport.PassportServer

/** The channel plugin of the mcc999 build: records what the SDK asks of it. */
class TestChannelPlugin : PluginImpl() {
    /**
     * Call names in the order the SDK made them; the channel test compares this list exactly, so
     * any extra or reordered call fails it.
     */
    val calls = mutableListOf<String>()
    /**
     * Exposes the inherited login callback so a test can finish a login as the channel would.
     */
    val login get() = loginCallback
    val logout get() = logoutCallback

    override fun login() { calls.add("login") }
    override fun logout() { calls.add("logout") }
    override fun onAppForward() { calls.add("forward") }
    override fun onDestroy() { calls.add("destroy") }
    /**
     * With this plugin in place, the channel test expects get("logout_type") to answer
     * LOGOUT_TYPE_OPEN_DIALOG.
     */
    override fun getLogoutType() = 104
    var paidWith: GameData? = null
    /**
     * Only gameData is kept; the channel test checks that it is the very object SDKData holds.
     */
    override fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?,
        currency: String?, foreignSerial: String?, encodeOrder: String?, goodsPlat: String?, bizMeta: String?, gameData: GameData?) { paidWith = gameData }

    companion object {
        /**
         * One shared instance, handed out by getInstance; tests read it back to reach its recorded
         * calls and callbacks.
         */
        var current = TestChannelPlugin()

        @JvmStatic
        fun getInstance() = current
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val lines = mutableListOf<JSONObject>()
    private val combo = ComboServer()
    /**
     * Started as the test instance is built and stopped in tearDown, so each test gets fresh
     * servers.
     */
    private val passport = PassportServer().start()

    @Before
    fun setUp() {
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        // putAll adds or replaces entries in the client's shared host map, so hosts left by an
        // earlier test's server are overwritten.
        ComboNetClient.hosts.putAll(combo.hostSettings())
        // The combo stub checks sign-ins against this passport; the failure test clears it to make
        // that check fail.
        combo.passportUrl = passport.url
        TorvoVexInfo.hostOverride = passport.url
        // No account signed in by an earlier test: the game's login opens the login page rather than an auto-login.
        TorvoVexNonUI.deleteAllAccounts()
    }

    @After
    fun tearDown() {
        combo.close()
        passport.stop()
    }

    private fun call(fn: String, params: String? = null, id: Int = 1) = ComboApplication.invoke("login", fn, params, id)

    private fun get(fn: String) = ComboApplication.invokeReturn("login", fn, null)

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), running pending main-looper tasks each
     * round, and returns the first line whose callbackId matches.
     */
    private fun answer(id: Int): JSONObject {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            lines.firstOrNull { it.optInt("callbackId") == id }?.let { return it }
            Thread.sleep(20)
        }
        fail("no answer on $id")
        // Kotlin sees fail as returning Unit, so this throw is what lets the function end without
        // a JSONObject.
        throw AssertionError()
    }

    @Test
    fun initSucceedsAndUnknownNamesAnswerMinusTen() {
        call("init", id = 1)
        assertEquals("init success", answer(1).getString("msg"))
        call("no_such_function", id = 2)
        assertEquals(-10, answer(2).getInt("ret"))
        // invokeReturn answers synchronously with a string; for an unknown name it is JSON whose
        // ret is the string "-10", not a number.
        assertEquals("-10", JSONObject(get("no_such_function")).getString("ret"))
        assertEquals("LOGOUT_TYPE_NOT_DIALOG", get("logout_type"))
        assertEquals("EXIT_TYPE_NOT_DIALOG", get("exit_type"))
        call("invalid_login_state", id = 3)
        assertEquals(0, answer(3).getInt("ret"))
        // invalid_login_state answers ret 0 and also emits an account_switch notify line.
        assertEquals("account_switch", lines.first { it.getString("type") == "notify" }.getString("event"))
    }

    /** The game's login; the user signs in to passport with e-mail and password, and its sToken is the login's result. */
    private fun signIn(id: Int) {
        Robolectric.buildActivity(GameActivity::class.java).setup()
        call("login", id = id)
        // Signs in through the passport platform directly, standing in for the user on the login
        // page; onSuccess passes the account id and sToken to LoginManager.loginResult, which
        // produces the answer on this id.
        PassportOSHelper.passportPlatform()!!.signIn("plain", "secret-1", ArrayList(), object : ISignInCallback {
            // Any outcome other than success fails the test.
            override fun onCancel(code: Int) = fail()
            override fun onBindEmail(bindEmailTicket: String?) = fail()
            override fun onFailure(exception: AccountException) = fail()
            override fun onSuccess(account: Account) =
                LoginManager.getInstance().loginResult(LoginCallbackParams(account.aid, account.sToken!!.tokenStr, false, "US"))
        })
    }

    @Test
    fun passportSignInBecomesTheComboLogin() {
        // Sent to all modules first with its own id 9, so its answer cannot be mistaken for the
        // login answers on ids 1 and 2.
        ComboApplication.invoke("all", "game_init_start", null, 9)
        signIn(1)
        val data = JSONObject(answer(1).getString("data"))
        // The stub account 1001 is expected both as open_id and as the channel uid.
        assertEquals(listOf("1001", "1001"), listOf(data.getString("open_id"), data.getJSONObject("channel").getString("uid")))
        val loginData = JSONObject(get("get_login_data"))
        // get_login_data must return the same open_id and combo_token that the login answered
        // with.
        assertEquals(listOf("1001", data.getString("combo_token")), listOf(loginData.getString("open_id"), loginData.getString("combo_token")))
        call("logout", id = 2)
        assertEquals(0, answer(2).getInt("ret"))
    }

    @Test
    fun loginFailureAndCancelReachTheGame() {
        ComboApplication.invoke("all", "game_init_start", null, 9)
        // With no passport URL on the combo stub, the server-side check of the sign-in fails and
        // the game gets -102.
        combo.passportUrl = null
        signIn(1)
        assertEquals(-102, answer(1).getInt("ret"))
        // Removes the account just signed in, so the next login shows the page instead of signing
        // in automatically.
        TorvoVexNonUI.deleteAllAccounts()
        call("login", id = 2)
        LoginManager.getInstance().loginCancel()
        assertEquals(AccountModule.CODE_CANCEL, answer(2).getInt("ret"))
        // A cloud game login with no combo login stored fails instead of leaving the game waiting.
        ComboLoginManager.setLoginVerifyEntity(null)
        call("cloud_game_login", id = 3)
        LoginManager.getInstance().loginResult(LoginCallbackParams("1001", "st-1001", false, "US"))
        assertEquals(AccountModule.CODE_FAILED, answer(3).getInt("ret"))
    }

    @Test
    fun payIsNeverPaid() {
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // Registers a product in the billing stub; even so, the test expects BILLING_UNAVAILABLE
        // for it, and ITEM_UNAVAILABLE for an unregistered product.
        BillingClient.products["gems_60"] = ProductDetails("gems_60", "USD", "$0.99")
        call("pay", """{"product_id":"gems_60","order_id":"o-1","amount":99}""", id = 1)
        assertEquals(BillingClient.BILLING_UNAVAILABLE, answer(1).getInt("ret"))
        call("pay", """{"product_id":"no_such_product","order_id":"o-2"}""", id = 2)
        assertEquals(BillingClient.ITEM_UNAVAILABLE, answer(2).getInt("ret"))
    }

    @Test
    fun activityLifecycleAndInitStartReachThePlatform() {
        // Reset so that the init start below fetches the AB test again, whatever an earlier test
        // did.
        SDKInfo.hasFetchABTest = false
        Robolectric.buildActivity(GameActivity::class.java).setup().pause().stop().destroy()
        val logs = ShadowLog.getLogs().map { it.msg }
        // Each lifecycle step is expected as a log line ending in "platform: <message>"; mapping
        // both to booleans shows which one is missing when the check fails.
        assertEquals(listOf(true, true), listOf("app forward", "activity destroyed").map { m -> logs.any { it.endsWith("platform: $m") } })
        ComboApplication.invoke("all", "game_init_start", null, 1)
        answer(1)
        // The fetch reaches the combo stub without the looper being run, so the test only watches
        // combo.received for an /abtest request with that scene id.
        val fetched = { combo.received.any { it.path == "/abtest" && it.body.getString("scene_id") == "passportWebV2" } }
        // Waits about 5 s at most; the assertion below reports if the request never arrived.
        repeat(250) { if (!fetched()) Thread.sleep(20) }
        assertEquals(true, fetched())
    }

    @Test
    @Config(qualifiers = "mcc999")
    fun channelPluginSignsInThroughTheComboServer() {
        val plugin = TestChannelPlugin.current
        // Running the activity through its lifecycle should record forward and destroy on the
        // plugin before any login.
        Robolectric.buildActivity(GameActivity::class.java).setup().pause().stop().destroy()
        call("login", id = 1)
        // Completes the channel login with token gt-1001, which the combo server accepts for
        // account 1001.
        plugin.login!!.onSuccess(LoginCallbackParams("1001", "gt-1001", false, "US", false, "1"))
        val data = JSONObject(answer(1).getString("data"))
        assertEquals("1001", data.getString("open_id"))
        call("login", id = 2)
        // The combo server rejects a token it did not issue, and the game gets -100.
        plugin.login!!.onSuccess(LoginCallbackParams("1001", "forged", false, "US", false, "1"))
        assertEquals(-100, answer(2).getInt("ret"))
        call("logout", id = 3)
        // A failed channel logout passes the plugin's own code, -5, straight through as ret.
        plugin.logout!!.onLogoutFailed(LogoutResultEntity(-5, "refused"))
        assertEquals(-5, answer(3).getInt("ret"))
        assertEquals(listOf("forward", "destroy", "login", "login", "logout"), plugin.calls)
        assertEquals("LOGOUT_TYPE_OPEN_DIALOG", get("logout_type"))
        call("pay", """{"product_id":"gems_60","order_id":"o-1"}""", id = 4)
        // assertSame requires pay to hand over the exact GameData instance that SDKData holds.
        assertSame(SDKData.getInstance().gameData, plugin.paidWith)
    }
}
