/*
 * Builds the passport login pages that SdkActivity hosts: account login, the saved account list
 * and account reactivation. The first two lay out plain views through show and pass clicks to
 * their presenters or to PassportLoginManager. Back on either page cancels the pending game login
 * through LoginManager before the host closes. The reactivation page reopens the page named by
 * back_model only when UIEventCoordinator says a login flow led there.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.UIEventCoordinator
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.adapter.PassportTwitterLoginAgentAdapter
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager
import com.dalvivex.sdk.platform.module.login.passport.PassportAccountLoginPresenter
import com.dalvivex.sdk.platform.module.login.passport.PassportLoginManager
import com.dalvivex.sdk.platform.module.login.passport.PassportReactivateAccountPresenter
import com.dalvivex.sdk.platform.module.login.passport.PassportSelectUiPresenter
import com.dalvivex.sdk.platform.module.login.view.ReactivateAccountLayout
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvovex.AccountManager
import rx.subjects.PublishSubject

/**
 * Replaces the host's whole content with a scrolling vertical list of the views, in argument
 * order.
 */
private fun BaseActivity.show(vararg views: android.view.View) = sdkActivity.setContentView(
    ScrollView(sdkActivity).apply { addView(LinearLayout(sdkActivity).apply { orientation = LinearLayout.VERTICAL; views.forEach { addView(it) } }) }
)

/**
 * E-mail/password login ("Login.OverseaAccountLogin"); a pending "username" (else the AccountInput element) fills the account in.
 * Below it: register, forgot password, Twitter and companion-app sign-in. Back cancels the login.
 */
class AccountLoginActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    private val presenter = PassportAccountLoginPresenter()

    override fun onCreate() {
        val name = EditText(sdkActivity).apply {
            // The pending bundle is taken, so only the first opening after it was set uses its
            // username; later openings fall back to the UI element's text.
            setText(AccountLoginComboUIEvent.takePendingBundle()?.getString("username") ?: ReplaceableUIManager.getInterfaceEvent(
                "Login.OverseaAccountLogin").elementsManager().getElement("Login.OverseaAccountLogin.AccountInput").text)
        }
        // The text class combined with the password variation, so the input is masked.
        val password = EditText(sdkActivity).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        val login = Button(sdkActivity).apply {
            text = OSTools.getString("login")
            setOnClickListener { presenter.check(name.text.toString(), password.text.toString()) }
        }
        // mapOf keeps insertion order, so these buttons follow the login button in this order,
        // each labelled by its key's text.
        val entries = mapOf<String, () -> Unit>(
            "register" to { PassportLoginManager.emailRegister() },
            "forgot_password" to { PassportLoginManager.forgotPassword(name.text.toString()) },
            "login_twitter" to {
                // A new subject is made each time; its only subscriber shows a toast when it fails
                // and ignores tokens.
                TwitterLoginAgent.instance.token = PublishSubject.create<String>().apply {
                    subscribe({}, { ReplaceableUIManager.showToast(it.message ?: "") })
                }
                PassportTwitterLoginAgentAdapter(TwitterLoginAgent.instance).launchLogin(sdkActivity, AccountLoginActivity::class.java.name)
            },
            "login_companion_app" to { AuthLoginManager.openHoYoLab("Login.OverseaAccountLogin") },
        ).map { (key, action) -> Button(sdkActivity).apply { text = OSTools.getString(key); setOnClickListener { action() } } }
        show(name, password, login, *entries.toTypedArray())
    }

    /** Back from the Twitter page: its token (empty when it failed or closed) signs in once. */
    override fun onResume() {
        // This also runs on the first showing; with no pending intent or no token extra, nothing
        // happens.
        val token = TwitterLoginAgent.instance.pendingIntent?.getStringExtra("twitter_token") ?: return
        // Cleared before use, so a later resume cannot sign in with the same token again.
        TwitterLoginAgent.instance.pendingIntent = null
        // Type 6 is Twitter in AccountEntity's list of types.
        if (token.isNotEmpty()) presenter.thirdPartyLogin(6, token, false)
    }

    override fun onBackPressed(clearTop: Boolean) {
        // The cancel comes first, so the game hears it before the host finishes.
        LoginManager.getInstance().loginCancel()
        super.onBackPressed(clearTop)
    }
}

/** The account list ("Login.OverseaAccountListLogin"): a picked account signs in again; the last row opens the login. */
class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    private val presenter = PassportSelectUiPresenter(this)

    override fun onCreate() {
        // A null list shows no rows, only the other-account button; each row shows the login
        // account, or the uid when there is none.
        val rows = AccountManager.getAccountList(false).orEmpty().map { entity ->
            TextView(sdkActivity).apply {
                text = entity.loginAccount ?: entity.uid
                setOnClickListener { presenter.startVerify(entity) }
            }
        }
        val other = Button(sdkActivity).apply {
            text = OSTools.getString("login_other_account")
            setOnClickListener {
                sdkActivity.finish()
                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
            }
        }
        show(*rows.toTypedArray(), other)
    }

    override fun onBackPressed(clearTop: Boolean) {
        // As on the login page, back cancels the game's login before the host closes.
        LoginManager.getInstance().loginCancel()
        super.onBackPressed(clearTop)
    }
}

/** Reactivating an account marked for deletion; leaving it goes back to the login page ("back_model") that led here. */
class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    override fun onCreate() {
        val layout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(layout.build())
        // Each press builds a new presenter for this page.
        layout.setMainStyleListener { PassportReactivateAccountPresenter(this).reactivate() }
        // Cancel behaves exactly as back does.
        layout.setCancelListener { onBackPressed(false) }
    }

    override fun onBackPressed(clearTop: Boolean) {
        // The host finishes first; the login page, if there is one, then starts as a new
        // SdkActivity.
        super.onBackPressed(clearTop)
        val back = intent.getStringExtra("back_model")
        // takeReactivationUIFlow is evaluated first, so the flag is cleared even when back_model
        // is missing; without the flag, nothing reopens.
        if (UIEventCoordinator.getInstance().takeReactivationUIFlow() && back != null) {
            sdkActivity.startActivity(Intent(sdkActivity, SdkActivity::class.java).putExtra("model", back))
        }
    }
}
