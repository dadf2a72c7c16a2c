/*
 * Each show method assigns the caller's callback to its own slot in PassportWebCallbackHelper. It
 * then starts SdkActivity with a web_page key naming the page, plus that page's extras.
 * openWebPage touches no slot. The Context overloads route to the plain ones, so every page starts
 * from the current activity or the app context, never the context passed in.
 */
package com.torvinor.module.passport.platform.os

import android.content.Context
import android.content.Intent
import com.dalvivex.sdk.platform.SdkActivity
import com.landaren.platform.account.oversea.sdk.ITorvoVexRiskWebViewContainer
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInWebCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback
import com.torvinor.openapi.ComboApplication
import com.torvovex.ui.custom.PassportWebActivity
import com.torvovex.ui.custom.PassportWebCallbackHelper

/**
 * Opens the passport web pages: keeps the caller's callback in [PassportWebCallbackHelper] and
 * starts [PassportWebActivity] in [SdkActivity]. It is also the account SDK's risk web container.
 */
object PassportOSWebHelper : IPassportOSWebHelper, ITorvoVexRiskWebViewContainer {
    override fun showEmailRegisterWeb(callback: IEmailRegisterCallback?) {
        // The callback may be null; it is assigned as given.
        PassportWebCallbackHelper.emailRegisterCallback = callback
        open("register")
    }

    override fun showBindEmailWeb(bindEmailTicket: String, isAccountPwd: Boolean, callback: IBindEmailCallback) {
        PassportWebCallbackHelper.bindEmailCallback = callback
        // Example: ticket t and true add bind_email_ticket=t and bind_email_is_pwd=true next to
        // web_page=bind_email.
        open("bind_email") { putExtra("bind_email_ticket", bindEmailTicket).putExtra("bind_email_is_pwd", isAccountPwd) }
    }

    override fun showForgotPasswordWeb(accountName: String, callback: IForgotPasswordCallback?) {
        PassportWebCallbackHelper.forgotPasswordCallback = callback
        open("forgot_password") { putExtra("account_name", accountName) }
    }

    override fun showTwitterSignInWeb(callback: ITwitterSignInWebCallback?) {
        PassportWebCallbackHelper.twitterSignInWebCallback = callback
        open("twitter_sign_in")
    }

    override fun openWebPage(url: String, isOpenNewWindow: Boolean) =
        open("page_url") { putExtra("url", url).putExtra("is_open_new_window", isOpenNewWindow) }

    override fun showRiskVerifyWeb(actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback) {
        PassportWebCallbackHelper.riskyVerifyCallback = callback
        // actionType goes in through putExtra's Serializable overload, since enum classes are
        // Serializable.
        open("risky_verify") { putExtra("action_ticket", actionTicket).putExtra("action_type", actionType) }
    }

    override fun showVNRealnameWeb(actionTicket: String, callback: IVNRealnameCallback) {
        PassportWebCallbackHelper.vnRealNameCallback = callback
        open("vn_real_name") { putExtra("action_ticket", actionTicket) }
    }

    override fun showRiskVerifyWeb(context: Context, actionTicket: String, actionType: RiskVerifyActionType, callback: IRiskVerifyCallback) =
        showRiskVerifyWeb(actionTicket, actionType, callback)

    override fun showVNRealnameWeb(context: Context, actionTicket: String, callback: IVNRealnameCallback) =
        showVNRealnameWeb(actionTicket, callback)

    /**
     * extras runs after the fixed keys are set; the default adds nothing.
     */
    private fun open(page: String, extras: Intent.() -> Unit = {}) {
        // Falls back to the application context when no activity is current. Starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which every launch here adds.
        val from = ComboApplication.getCurrentActivity() ?: ComboApplication.getContext()
        // model holds PassportWebActivity's class name and web_page the page key; SdkActivity is
        // the launched component for every page.
        from.startActivity(
            Intent(from, SdkActivity::class.java).putExtra("model", PassportWebActivity::class.java.name)
                .putExtra("web_page", page).apply(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
