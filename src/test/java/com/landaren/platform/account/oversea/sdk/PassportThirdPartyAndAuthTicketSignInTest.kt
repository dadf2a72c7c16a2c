/*
 * Drives TorvoVexNonUI's third-party sign-in, auth-ticket sign-in and account reactivation against
 * a local PassportServer, and checks the code or value that each callback delivers. Every callback
 * writes its outcome into the shared result field. answer clears that field, runs the job, then
 * pumps the main looper until the field is set, so jobs must run one at a time. setUp starts a
 * fresh server, points TorvoVexInfo at it, removes the risk dialog and web container, initialises
 * the SDK over a game activity and clears stored accounts. Each test therefore starts signed out
 * with no host UI, and installs Host only where it wants to show how an outcome changes.
 */
package com.landaren.platform.account.oversea.sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.geetest.captcha.GTCaptcha
import com.landaren.game.GameActivity
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.manager.AccountExtensionManager
import com.landaren.platform.account.oversea.sdk.manager.AccountManager
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.ThirdPartyType
import com.landaren.platform.account.oversea.sdk.manager.callback.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.passport.PassportServer
import java.net.ServerSocket

/** Third-party sign-in, sign-in with an auth ticket and reactivation, against the passport stand-in. */
@RunWith(RobolectricTestRunner::class)
class PassportThirdPartyAndAuthTicketSignInTest {
    private lateinit var server: PassportServer
    /**
     * Holds the one outcome of the running job: a status string, an Account or an Int error code.
     * answer polls it and returns it as soon as it is non-null.
     */
    private var result: Any? = null

    /** The host's risk dialog (confirmed) and web pages, which the user passes. */
    private inner class Host : ITorvoVexDialog, ITorvoVexRiskWebViewContainer {
        /**
         * Confirms every risk dialog at once through the confirm listener, so flows that ask for
         * the user's consent go on without any UI.
         */
        override fun showRiskVerifyDialog(
            verifyActionType: RiskVerifyActionType, activity: Activity, title: String, message: String,
            confirmButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener,
            cancelButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener
        ) = confirmButtonClickListener.onClick()

        /**
         * Marks the ticket as passed on the server before reporting success, as a user finishing
         * the page would.
         */
        override fun showRiskVerifyWeb(context: Context, actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback) {
            server.passWebTicket(actionTicket)
            callback.onVerifySuccess()
        }

        override fun showVNRealnameWeb(context: Context, actionTicket: String, callback: IVNRealnameCallback) {
            server.passWebTicket(actionTicket)
            callback.onSuccess()
        }
    }

    private val thirdPartyCallback = object : IThirdPartySignInCallback {
        override fun onSuccess(isNewRegister: Boolean) { result = "new $isNewRegister" }
        // Keeps only the first three characters of the ticket, so a test can compare them with a
        // fixed prefix. The ticket is assumed non-null here.
        override fun onBindEmail(bindEmailTicket: String?, isNewRegister: Boolean) { result = "bind ${bindEmailTicket!!.take(3)} new $isNewRegister" }
        override fun onFailure(exception: AccountException) { result = exception.code }
    }

    private val reactivate = object : IReactivateCallback {
        override fun onSuccess(account: Account) { result = account }
        override fun onFailure(exception: AccountException) { result = exception.code }
    }

    @Before
    fun setUp() {
        // A fresh server for each test, stopped in tearDown. Its url becomes the SDK host on the
        // next line.
        server = PassportServer().start()
        TorvoVexInfo.hostOverride = server.url
        // Cleared so that the captcha and web-risk sign-ins fail until a test sets Host, whatever
        // an earlier test left here.
        TorvoVexInfo.torvoVexDialog = null
        TorvoVexInfo.riskWebviewContainer = null
        TorvoVexNonUI.init(RuntimeEnvironment.getApplication(), "app-1", "1.0.0", "game_os", "device-1", "en")
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The managers are shared objects, so accounts and cached extension fields from earlier
        // tests are cleared here.
        AccountManager.deleteAllAccounts()
        AccountExtensionManager.memoryFields = null
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the job and waits for its one answer, solving any GeeTest puzzle shown on the way. */
    private fun answer(job: () -> Unit): Any {
        result = null
        job()
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds in all. The answer can come
        // only after main-looper tasks run and the network work completes.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Solves any captcha shown in the meantime, so a sign-in that requires one can finish.
            GTCaptcha.shown?.solve()
            result?.let { return it }
            Thread.sleep(10)
        }
        fail("no answer")
        // fail always throws, but it is not typed as Nothing, so this line lets the function
        // type-check as returning Any.
        error("")
    }

    /**
     * user defaults to the email text, so a null email would give the user "null" unless one is
     * passed. The server builds the token from the type code, the user and the email.
     */
    private fun signInBy(email: String?, type: ThirdPartyType = ThirdPartyType.GOOGLE, user: String = "$email") = answer {
        TorvoVexNonUI.signInByThirdParty(type, server.thirdPartyToken(type.typeCode, user, email), arrayListOf(), thirdPartyCallback)
    }

    private fun reactivate(type: RiskVerifyActionType) = answer { TorvoVexNonUI.reactivateAccount(arrayListOf(), 0, type, reactivate) }

    @Test
    fun thirdPartySignInWithGoogleFacebookAndTwitter() {
        // A plain address signs in as existing account 1001 with the Google login type and keeps a
        // third-party token. A new Facebook address registers only on its first call.
        assertEquals("new false", signInBy("plain@example.com"))
        val account = TorvoVexNonUI.getCurrentAccount()!!
        assertEquals(listOf("1001", LoginType.GOOGLE), listOf(account.aid, account.loginType))
        assertNotNull(account.thirdPartyToken)
        assertEquals("new true", signInBy("fan@example.com", ThirdPartyType.FACEBOOK))
        assertEquals(LoginType.FACEBOOK, TorvoVexNonUI.getCurrentAccount()!!.loginType)
        assertEquals("new false", signInBy("fan@example.com", ThirdPartyType.FACEBOOK))
        // Twitter without an email asks to bind one: the ticket starts with be_, and the first
        // call still counts as a new registration.
        assertEquals("bind be_ new true", signInBy(null, ThirdPartyType.TWITTER, "tw-user"))
        assertEquals("bind be_ new false", signInBy(null, ThirdPartyType.TWITTER, "tw-user"))
        assertEquals(LoginType.TWITTER, TorvoVexNonUI.getCurrentAccount()!!.loginType)
        // A token the server never issued gives -100.
        assertEquals(-100, answer { TorvoVexNonUI.signInByThirdParty(ThirdPartyType.GOOGLE, "forged", arrayListOf(), thirdPartyCallback) })
    }

    @Test
    fun thirdPartyRiskRealNameBansAndDeletingThenReactivate() {
        // Without a risk dialog the captcha case fails with -20704. Once Host confirms the dialog,
        // answer solves the puzzle and the sign-in succeeds. The web-risk case behaves the same
        // way with -20703 and the web container.
        assertEquals(-20704, signInBy("geetest@example.com"))
        TorvoVexInfo.torvoVexDialog = Host()
        assertEquals("new false", signInBy("geetest@example.com"))
        assertEquals(-20703, signInBy("web@example.com"))
        TorvoVexInfo.riskWebviewContainer = Host()
        assertEquals("new false", signInBy("web@example.com"))
        // The real-name case passes because Host, already set as the web container, also handles
        // showVNRealnameWeb.
        assertEquals("new false", signInBy("realname@example.com"))
        assertEquals(-20110, signInBy("protected@example.com"))
        assertEquals(-20112, signInBy("banned@example.com"))
        assertEquals(-20104, signInBy("deleting@example.com"))
        // After the deleting account's sign-in fails with -20104, reactivating with the Google
        // type restores account 1008 and makes it current.
        val account = reactivate(RiskVerifyActionType.TYPE_GOOGLE) as Account
        assertEquals(listOf("1008", LoginType.GOOGLE), listOf(account.aid, account.loginType))
        assertNotNull(account.thirdPartyToken)
        assertEquals(account, TorvoVexNonUI.getCurrentAccount())
        // Nothing is pending any more, so a second reactivation gives -20401.
        assertEquals(-20401, reactivate(RiskVerifyActionType.TYPE_GOOGLE))
    }

    @Test
    fun authTicketOutcomes() {
        val signIn = { aid: String ->
            answer {
                TorvoVexNonUI.loginByAuthTicket(
                    if (aid == "forged") aid else server.authTicket(aid), null, null, null,
                    { result = it.aid }, { result = it.code },
                    { ticket, _, ok, _ -> server.passWebTicket(ticket); ok() },
                    { result = "protective ban" }, { result = "ban" },
                    { ticket, ok, _ -> server.passWebTicket(ticket); ok() },
                    { result = "reactivate ${it.take(3)}" }, { result = "bind ${it.take(3)}" }
                )
            }
        }
        // Tickets for 1001 to 1005 all sign in and return their own aid. 1006 to 1009 each reach a
        // different handler lambda, and a forged ticket fails with -100.
        assertEquals("1001", signIn("1001"))
        assertEquals(LoginType.AUTHTICKET, TorvoVexNonUI.getCurrentAccount()!!.loginType)
        assertEquals(listOf("1002", "1003", "1004", "1005"), listOf("1002", "1003", "1004", "1005").map(signIn))
        assertEquals(listOf("protective ban", "ban", "reactivate ra_", "bind be_", -100), listOf("1006", "1007", "1008", "1009", "forged").map(signIn))
    }

    @Test
    fun reactivateAfterPasswordAndAuthTicketSignIn() {
        val signIn = { name: String, password: String ->
            answer { TorvoVexNonUI.signIn(name, password, arrayListOf(), object : ISignInCallback {
                override fun onCancel(code: Int) = Unit
                override fun onBindEmail(bindEmailTicket: String?) = Unit
                override fun onSuccess(account: Account) = Unit
                override fun onFailure(exception: AccountException) { result = exception.code }
            }) }
        }
        // With no earlier sign-in there is nothing to reactivate, which gives -20401. An
        // unreachable host then gives -20402.
        assertEquals(-20401, reactivate(RiskVerifyActionType.TYPE_PWD_ACCOUNT))
        assertEquals(-20104, signIn("deleting", "secret-8"))
        // Binds a free local port and closes it again, so the SDK gets an address with nothing
        // listening.
        TorvoVexInfo.hostOverride = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        assertEquals(-20402, reactivate(RiskVerifyActionType.TYPE_PWD_ACCOUNT))
        TorvoVexInfo.hostOverride = server.url
        // Password reactivation of the deleting account restores 1008 with the username login
        // type, and only once.
        assertEquals(listOf("1008", LoginType.PASSWORD.USERNAME), (reactivate(RiskVerifyActionType.TYPE_PWD_ACCOUNT) as Account).let { listOf(it.aid, it.loginType) })
        assertEquals(-20401, reactivate(RiskVerifyActionType.TYPE_PWD_ACCOUNT))

        // an account being deleted that asks for GeeTest risk verification and real name, on sign-in and again on reactivation
        TorvoVexInfo.torvoVexDialog = Host()
        TorvoVexInfo.riskWebviewContainer = Host()
        // The reactivation lambda records the ticket's ra_ prefix. Reactivating with the
        // auth-ticket type then restores 1010 as the current account, with the captcha and
        // real-name steps passed by Host.
        assertEquals("ra_", answer {
            TorvoVexNonUI.loginByAuthTicket(server.authTicket("1010"), null, null, null, {}, { result = it.code }, { _, _, _, _ -> }, {}, {},
                { ticket, ok, _ -> server.passWebTicket(ticket); ok() }, { result = it.take(3) }, {})
        })
        val account = reactivate(RiskVerifyActionType.TYPE_AUTH_TICKET) as Account
        assertEquals(listOf("1010", LoginType.AUTHTICKET), listOf(account.aid, account.loginType))
        assertEquals(account, TorvoVexNonUI.getCurrentAccount())
    }
}
