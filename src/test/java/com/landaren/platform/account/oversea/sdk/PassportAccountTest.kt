/*
 * Tests the account SDK, TorvoVexNonUI and its managers, against a local PassportServer whose
 * accounts behave by user name (plain, captcha, geetest, web, realname and others). setUp points
 * TorvoVexInfo at a fresh server, removes any host dialog or web container, initialises the SDK,
 * starts a GameActivity and deletes stored accounts, so each test begins signed out. Results come
 * back through callbacks on the main looper. await idles that looper, passes any shown GTCaptcha
 * to a handler and returns the first answer an Answer collects. Host plays the game's risk dialog
 * and web pages inside the test.
 */
package com.landaren.platform.account.oversea.sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.geetest.captcha.GTCaptcha
import com.landaren.game.GameActivity
import com.landaren.platform.account.oversea.sdk.domain.VerifyTokensUseCase
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.SignInRecord
import com.landaren.platform.account.oversea.sdk.manager.AccountExtensionManager
import com.landaren.platform.account.oversea.sdk.manager.AccountManager
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.TokenManager
import com.landaren.platform.account.oversea.sdk.manager.FeatureSwitchManager
import com.landaren.platform.account.oversea.sdk.manager.isFacebookEnable
import com.landaren.platform.account.oversea.sdk.manager.isGoogleLoginEnable
import com.landaren.platform.account.oversea.sdk.manager.isTwitterLoginEnable
import com.landaren.platform.account.oversea.sdk.internal.report.data.ReportEventRepository
import java.time.Duration
import com.landaren.platform.account.oversea.sdk.manager.callback.*
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import stubs.passport.PassportServer
import stubs.combo.ComboServer
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.utilities.PreferenceUtils
import com.torvinor.module.passport.platform.os.IPassportPlatformOSModuleInternal
import com.torvinor.module.passport.platform.os.PassportOSWebHelper
import com.torvinor.module.passport.platform.os.abtest.ABTestHandler
import com.torvinor.openapi.ComboApplication

@RunWith(RobolectricTestRunner::class)
class PassportAccountTest {
    /**
     * Replaced in setUp before every test and stopped in tearDown; Host uses it to mark web
     * tickets as passed.
     */
    private lateinit var server: PassportServer

    /** Collects the one answer of any callback. */
    private class Answer : ISignInCallback, ITokenSignInCallback, SignOutCallback, VerifyTokenListCallback, ExchangeTokenCallback,
        GetActionTicketBySTokenCallback {
        /**
         * Every callback appends here, and result is the first entry, so await returns on
         * whichever callback fires first; the remaining entries let a test check that only one
         * answer came.
         */
        val all = mutableListOf<Any>()
        val result get() = all.firstOrNull()
        /**
         * Cancel and bind answers are stored as strings with the code or ticket appended, for
         * example cancel -20072 in the captcha test.
         */
        override fun onCancel(code: Int) { all += "cancel $code" }
        override fun onBindEmail(bindEmailTicket: String?) { all += "bind $bindEmailTicket" }
        override fun onSuccess(account: Account) { all += account }
        override fun onSuccess() { all += "ok" }
        override fun onSuccess(ticket: String, userInfo: Map<String, Any?>) { all += ticket to userInfo }
        override fun onFailure(exception: AccountException) { all += exception }
    }

    /** The host's risk dialog and web pages, played by a user who confirms (or cancels) and passes. */
    private inner class Host(private val confirm: Boolean) : ITorvoVexDialog, ITorvoVexRiskWebViewContainer {
        var shown = 0
        override fun showRiskVerifyDialog(
            verifyActionType: RiskVerifyActionType, activity: Activity, title: String, message: String,
            confirmButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener,
            cancelButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener
        ) {
            // shown counts the calls; the chosen listener is clicked synchronously, inside the
            // SDK's own call.
            shown++
            assertEquals("Risk verification", title)
            (if (confirm) confirmButtonClickListener else cancelButtonClickListener).onClick()
        }

        override fun showRiskVerifyWeb(context: Context, actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback) {
            // Marks the ticket as passed on the server before reporting success back to the SDK.
            server.passWebTicket(actionTicket)
            callback.onVerifySuccess()
        }

        override fun showVNRealnameWeb(context: Context, actionTicket: String, callback: IVNRealnameCallback) {
            server.passWebTicket(actionTicket)
            callback.onSuccess()
        }
    }

    @Before
    fun setUp() {
        server = PassportServer().start()
        // Sends the SDK to this test's server and removes any dialog or web container that a
        // previous test left in the shared TorvoVexInfo.
        TorvoVexInfo.hostOverride = server.url
        TorvoVexInfo.torvoVexDialog = null
        TorvoVexInfo.riskWebviewContainer = null
        TorvoVexNonUI.init(RuntimeEnvironment.getApplication(), "app-1", "1.0.0", "game_os", "device-1", "en")
        // Sets up a GameActivity so one exists when the risk dialog asks for an activity;
        // deleteAllAccounts then removes accounts stored by earlier tests.
        Robolectric.buildActivity(GameActivity::class.java).setup()
        AccountManager.deleteAllAccounts()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Tries up to 1000 times with 10 ms sleeps, about ten seconds. Each round idles the main
     * looper, passes any shown GTCaptcha to the captcha lambda and returns the first answer once
     * one exists; fail throws, so the error after it is never reached.
     */
    private fun await(answer: Answer, captcha: ((GTCaptcha) -> Unit)? = null): Any {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            GTCaptcha.shown?.let { captcha?.invoke(it) }
            answer.result?.let { return it }
            Thread.sleep(10)
        }
        fail("no answer")
        error("")
    }

    private fun signIn(name: String, password: String, captcha: ((GTCaptcha) -> Unit)? = null) =
        await(Answer().also { TorvoVexNonUI.signIn(name, password, arrayListOf(), it) }, captcha)

    /**
     * The cast throws when the answer is not an AccountException, which fails the test.
     */
    private fun code(result: Any) = (result as AccountException).code

    @Test
    fun passwordSignInByEmailAndUserName() {
        // The same account 1001 signs in with an address as EMAIL and with a bare name as
        // USERNAME, and it appears in history once.
        val byEmail = signIn("plain@example.com", "secret-1") as Account
        assertEquals("1001" to LoginType.PASSWORD.EMAIL, byEmail.aid to byEmail.loginType)
        assertEquals(byEmail, TorvoVexNonUI.getCurrentAccount())
        assertEquals(LoginType.PASSWORD.USERNAME, (signIn("plain", "secret-1") as Account).loginType)
        assertEquals(listOf("1001"), TorvoVexNonUI.getSignInHistory(false)!!.data.map { it.account.aid })
        AccountManager.deleteAllAccounts()
        // After deletion, a wrong password and an unknown name fail with different codes and leave
        // nobody signed in.
        assertEquals(-3208, code(signIn("plain", "wrong")))
        assertEquals(-3203, code(signIn("nobody", "secret-1")))
        assertNull(TorvoVexNonUI.getCurrentAccount())
    }

    @Test
    fun captchaIsSolvedAndRetriedOrCancelled() {
        // solve passes the captcha and the sign-in goes on to succeed; close ends it with a cancel
        // answer rather than a failure.
        assertEquals("1002", (signIn("captcha", "secret-2") { it.solve() } as Account).aid)
        assertEquals("cancel -20072", signIn("captcha", "secret-2") { it.close() })
    }

    @Test
    fun riskVerificationByGeeTestAndWeb() {
        // The geetest account fails one way without a dialog host and another way when the user
        // cancels, and succeeds once the user confirms and the captcha is solved; the web account
        // fails without a web container and succeeds with one.
        assertEquals(-20704, code(signIn("geetest", "secret-3")))
        TorvoVexInfo.torvoVexDialog = Host(confirm = false)
        assertEquals(-20702, code(signIn("geetest", "secret-3")))
        TorvoVexInfo.torvoVexDialog = Host(confirm = true)
        assertEquals("1003", (signIn("geetest", "secret-3") { it.solve() } as Account).aid)
        assertEquals(-20703, code(signIn("web", "secret-4")))
        TorvoVexInfo.riskWebviewContainer = Host(confirm = true)
        assertEquals("1004", (signIn("web", "secret-4") as Account).aid)
    }

    @Test
    fun realNameBansDeletingAndBindEmail() {
        // realname also needs the web container. The protected, banned and deleting accounts each
        // fail with their own code, and deleting also stores a reactivate action ticket that
        // starts with ra_.
        assertEquals(-20108, code(signIn("realname", "secret-5")))
        TorvoVexInfo.riskWebviewContainer = Host(confirm = true)
        assertEquals("1005", (signIn("realname", "secret-5") as Account).aid)
        assertEquals(-20110, code(signIn("protected", "secret-6")))
        assertEquals(-20112, code(signIn("banned", "secret-7")))
        assertEquals(-20104, code(signIn("deleting", "secret-8")))
        assertTrue(AccountExtensionManager.memoryFields.reactivateActionTicket!!.startsWith("ra_"))
        // bind answers through onBindEmail, yet account 1009 still becomes the current account.
        assertTrue((signIn("bind", "secret-9") as String).startsWith("bind be_"))
        assertEquals("1009", TorvoVexNonUI.getCurrentAccount()!!.aid)
    }

    @Test
    fun tokensIssuedByTheServerAreVerifiedExchangedAndInvalidated() {
        val account = signIn("plain", "secret-1") as Account
        // autoSignInVerify checks the stored current account, and accountListSignInVerify checks
        // the history entry with the given aid.
        assertEquals("1001", (await(Answer().also { TorvoVexNonUI.autoSignInVerify(it) }) as Account).aid)
        assertEquals("1001", (await(Answer().also { TorvoVexNonUI.accountListSignInVerify("1001", it) }) as Account).aid)
        // Exchanging by SToken for types 2 and 4 gives an account whose SToken string is
        // unchanged.
        val exchanged = await(Answer().also { TokenManager.getBySToken(listOf(2, 4), it) }) as Account
        assertEquals(account.sToken!!.tokenStr, exchanged.sToken!!.tokenStr)
        // verify waits for the answer and then idles 20 more rounds so that a late second callback
        // would be caught; single demands exactly one answer.
        val verify = { s: Token.SToken, c: Token.CToken, l: Token.LToken ->
            val answer = Answer().also { VerifyTokensUseCase()(listOf(s), listOf(c), listOf(l), it) }
            await(answer).also { repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
            answer.all.single()
        }
        assertEquals(exchanged, verify(exchanged.sToken!!, exchanged.cToken!!, exchanged.lToken!!))
        assertEquals(-100, code(verify(exchanged.sToken!!, Token.CToken("forged"), exchanged.lToken!!)))
        // Called with no lists, VerifyTokensUseCase answers with the current account, which equals
        // the exchanged one.
        assertEquals(exchanged, await(Answer().also { VerifyTokensUseCase()(callback = it) }))
        val ticket = await(Answer().also { TokenManager.getActionTicket("bind_email", it) }) as Pair<*, *>
        assertEquals("1001", (ticket.second as Map<*, *>)["aid"])

        // Auto sign-in works with only a game token and gets an SToken back.
        TorvoVexNonUI.updateGameTokenAndDeleteSToken("gt-1001")
        val byGameToken = await(Answer().also { TorvoVexNonUI.autoSignInVerify(it) }) as Account
        assertNotNull(byGameToken.sToken)

        assertEquals("ok", await(Answer().also { TorvoVexNonUI.signOut(SignOutStrategy.LOCAL_AND_REMOTE, it) }))
        assertNull(TorvoVexNonUI.getCurrentAccount())
        // Putting the signed-out account back makes auto sign-in fail, because its tokens were
        // invalidated remotely; the failure also clears the current account and the history.
        AccountManager.updateCurrentAccountAndSignInHistory(byGameToken)
        assertEquals(-20352, code(await(Answer().also { TorvoVexNonUI.autoSignInVerify(it) })))
        assertNull(TorvoVexNonUI.getCurrentAccount())
        assertTrue(TorvoVexNonUI.getSignInHistory(false)!!.data.isEmpty())
        // With nothing stored, and again with a bare Account made only from aid and a second
        // string, auto sign-in fails with the same code.
        assertEquals(-20008, code(await(Answer().also { TorvoVexNonUI.autoSignInVerify(it) })))
        AccountManager.updateCurrentAccount(Account("1001", "m1001"))
        assertEquals(-20008, code(await(Answer().also { TorvoVexNonUI.autoSignInVerify(it) })))
        // An invalid token of another account in the list leaves the signed-in account signed in.
        signIn("plain", "secret-1")
        AccountManager.saveSignInHistory(AccountManager.getSignInHistory().data + SignInRecord(Account("1002", "m1002", Token.SToken("forged")), 0L))
        assertEquals(-20352, code(await(Answer().also { TorvoVexNonUI.accountListSignInVerify("1002", it) })))
        assertEquals("1001", TorvoVexNonUI.getCurrentAccount()?.aid)
    }

    @Test
    fun signOutStrategiesHistoryAndLanguage() {
        val account = signIn("plain", "secret-1") as Account
        // MEMORY_ONLY clears only the in-memory account, and the stored one keeps its SToken.
        // MEMORY_AND_LOCAL removes the stored one too, after which a remote sign-out has nobody to
        // sign out and fails.
        TorvoVexNonUI.signOut(SignOutStrategy.MEMORY_ONLY, null)
        assertNull(TorvoVexNonUI.getCurrentAccountInMemory())
        assertEquals(account.sToken!!.tokenStr, TorvoVexNonUI.getCurrentAccount()!!.sToken!!.tokenStr)
        assertEquals("ok", await(Answer().also { TorvoVexNonUI.signOut(SignOutStrategy.MEMORY_AND_LOCAL, it) }))
        assertNull(TorvoVexNonUI.getCurrentAccount())
        assertEquals(-20003, code(await(Answer().also { TorvoVexNonUI.signOut(SignOutStrategy.LOCAL_AND_REMOTE, it) })))

        // Migration makes 2001 current and adds it to history after 1001; getSignInHistory(true)
        // leaves 2001 out, and deleting the current aid signs out.
        TorvoVexNonUI.migrateMDKAccountToCurrentAccount(Account("2001", "m2001", loginType = LoginType.GOOGLE), 1L)
        assertEquals(listOf("1001", "2001"), TorvoVexNonUI.getSignInHistory(false)!!.data.map { it.account.aid })
        assertEquals(listOf("1001"), TorvoVexNonUI.getSignInHistory(true)!!.data.map { it.account.aid })
        assertTrue(TorvoVexNonUI.deleteAccountByAid("2001"))
        assertNull(TorvoVexNonUI.getCurrentAccount())
        assertEquals(listOf("1001"), TorvoVexNonUI.getSignInHistory(false)!!.data.map { it.account.aid })
        assertTrue(TorvoVexNonUI.deleteAllAccounts())
        assertTrue(TorvoVexNonUI.getSignInHistory(false)!!.data.isEmpty())

        // The new language shows up in the x-rpc-language header of requests built afterwards.
        TorvoVexNonUI.updateLanguage("vi")
        assertEquals("vi", com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils.createHeaders()["x-rpc-language"])
    }

    @Test
    fun featureSwitchesFromServerThenStoredCopyThenAsset() {
        // switchMap is the private in-memory switch cache, which is cleared by reflection to force
        // a reload.
        val memory = FeatureSwitchManager::class.java.getDeclaredField("switchMap").apply { isAccessible = true }
        // Polls until Twitter login reads off, as the server sends it; return@repeat only skips to
        // the next round, so rounds after that do nothing.
        repeat(500) { if (!FeatureSwitchManager.get().isTwitterLoginEnable()) return@repeat; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val fromServer = FeatureSwitchManager.get()
        assertEquals(listOf(true, false, false), listOf(fromServer.isGoogleLoginEnable(), fromServer.isTwitterLoginEnable(), fromServer.isFacebookEnable()))
        // With the server stopped, init falls back to the copy stored from the server, which is
        // still off. With the preferences cleared as well, the reload reads the asset default,
        // which is on.
        server.stop()
        memory.set(FeatureSwitchManager, null)
        FeatureSwitchManager.init()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(FeatureSwitchManager.get().isTwitterLoginEnable())
        memory.set(FeatureSwitchManager, null)
        RuntimeEnvironment.getApplication().getSharedPreferences("torvovex_sdk", 0).edit().clear().commit()
        assertTrue(FeatureSwitchManager.get().isTwitterLoginEnable())
    }

    @Test
    fun eventsAreUploadedSignedAndDeleted() {
        // Stores an unparsable row beside the real events; the final check expects every row to be
        // gone, this one included.
        ReportEventRepository.insert("not an event")
        signIn("plain", "secret-1")
        // Waits for at least three stored rows, then moves the clock past 10 s so that an upload
        // starts.
        repeat(500) { if (ReportEventRepository.queryCountEvents(100).size < 3) Thread.sleep(10) }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        repeat(500) { if (server.events.isEmpty()) Thread.sleep(10) }
        // The upload's answer waits on the main thread past the next 10 s: its events are not sent again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        repeat(100) { if (server.events.size <= 2) Thread.sleep(10) }
        repeat(500) {
            ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
            if (server.events.isNotEmpty() && ReportEventRepository.queryCountEvents(1).isEmpty()) {
                // Only the two 1002 events reach the server, so the bad row is dropped and nothing
                // is sent twice.
                return assertEquals(listOf(1002, 1002), server.events.map { it.getInt("event_id") })
            }
            Thread.sleep(10)
        }
        fail("events not uploaded: ${server.events.size} uploaded, ${ReportEventRepository.queryCountEvents(100).size} kept")
    }


    @Test
    fun gameInitStartSetsUpThePassportPlatform() {
        // A separate ComboServer answers the combo requests that game_init_start makes.
        val combo = ComboServer()
        ComboNetClient.hosts.putAll(combo.hostSettings())
        ComboApplication.invoke("all", "game_init_start", null, 1)
        // game_init_start initialises the passport-os module with its app id and key, and installs
        // PassportOSWebHelper as both its web helper and the risk web container.
        val module = ModulesManager.loadModule("passport-os") as IPassportPlatformOSModuleInternal
        assertEquals(listOf(true, "standin-abtest", "standin-authorize-key"), listOf(module.hasInitialized(), module.passportAppId(), module.hoyolabAuthorizeKey()))
        assertTrue(module.getWebHelper() === PassportOSWebHelper && TorvoVexInfo.riskWebviewContainer === PassportOSWebHelper)
        val cached = { PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "passport_os_sp", "standin-abtest_${SDKInfo.deviceId()}") }
        // Waits for the A/B test answer cached under the app id and device id; isEnabled must
        // agree with what ABTestHandler reads from that answer.
        repeat(500) { if (cached() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(ABTestHandler.isPorteLoginOpen(cached()), module.isEnabled())
        ComboApplication.invoke("all", "set_language", "{\"language\":\"vi\"}", 2)
        assertEquals("vi", TorvoVexInfo.languageCode)
        assertEquals("1001", (await(Answer().also { module.signIn("plain", "secret-1", arrayListOf(), it) }) as Account).aid)
        combo.close()
    }
}
