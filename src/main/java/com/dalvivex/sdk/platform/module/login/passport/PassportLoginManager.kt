/*
 * Drives the passport account flows of the overseas login UI: starting login after account-list
 * migration, email registration, password recovery, real-name and risk verification web pages,
 * finishing a successful login, reporting the current user's state as JSON, and showing a
 * one-button notice dialog. The web flows end in callbacks. Registration and password recovery
 * pass the returned account name to back2AccountLogin, which reopens "Login.OverseaAccountLogin"
 * with that name filled in. afterLogin hands the result to LoginManager and then closes the UI, so
 * it has effect only while LoginManager is in its logining state. Every public method first offers
 * its call to m__m, keyed by its own index from 0 to 8.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.dialog.OneButtonTitleDialog
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.utils.JSONHelper
import com.landaren.combo.views.OneButtonTitleDialogLayout
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.constant.RetErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameCallback
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.coordinator.AccountLoginComboUIEvent
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import org.json.JSONObject

object PassportLoginManager {
    /**
     * Shared by every public method. When it is non-null and isRedirect(n) returns true for the
     * method's index, the call and its arguments go to invocationDispatch and the method's own
     * body is skipped. The private callback builders have no such check.
     */
    @JvmField
    var m__m: RuntimeDirector? = null


    fun afterLogin(
        accountEntity: AccountEntity?,
        uiInterfaceId: String?,
        source: String,
        isNewRegister: Boolean = false,
        loginType: Int
    ): Boolean {
        // The dispatched result is cast to Boolean, so whatever invocationDispatch returns for
        // index 0 must be a Boolean.
        if (m__m?.isRedirect(0)==true) {
            return m__m?.invocationDispatch(
                0,this,
                accountEntity,uiInterfaceId,source,isNewRegister,loginType)as Boolean
        }

        // Proceeds only while LoginManager reports logining as true. Otherwise the call is logged
        // as a repeated one and rejected with false, leaving the UI untouched.
        if (!LoginManager.getInstance().logining) {
            PassportLogUtil.e(
                "afterLogin login is reentrancy",
                tag = PassportOSLogConst.PATH_AFTER_LOGIN
            )
            return false
        }

        // A null entity also returns false before any result is delivered, so no login result is
        // sent and the UI stays open.
        if (accountEntity == null) {
            PassportLogUtil.e(
                "afterLogin accountEntity is null",
                tag = PassportOSLogConst.PATH_AFTER_LOGIN
            )
            return false
        }
        PassportLogUtil.i(
            "login success. source: $source",
            tag = PassportOSLogConst.PATH_AFTER_LOGIN
        )

        // The login result is delivered before the UI closes. The third argument is true only when
        // accountEntity.type equals 3, and loginType is passed as its decimal string, e.g. 2
        // becomes "2".
        LoginManager.getInstance().loginResult(
            LoginCallbackParams(
                accountEntity.uid,
                accountEntity.token,
                accountEntity.type == 3,
                accountEntity.country,
                isNewRegister,
                loginType.toString()
            )
        )

        // Without an interface id the current SDK activity is finished; with one, only that
        // replaceable interface is closed.
        if (uiInterfaceId == null) {
            ComboApplication.finishCurrentSDKActivity()
        } else {
            ReplaceableUIManager.getInterfaceEvent(uiInterfaceId).closeUI()
        }
        // Set after every successful login, so the auth state left behind is Other whichever flow
        // logged in.
        AuthLoginManager.authState = AuthState.Other
        return true
    }

    /**
     * 登录
     */
    fun login() {
        if (m__m?.isRedirect(1)==true) {
            m__m?.invocationDispatch(1,this, *ArrayHelper.EMPTY)
            return
        }

        PassportLogUtil.i("start passport sdk login", tag = PassportOSLogConst.PATH_LOGIN)
        // Account-list migration runs first. loginCallback, given as its completion, then chooses
        // between verifying the first stored account and opening the manual login screen.
        AccountManager.migrateAccountList(loginCallback)
    }

    /**
     * 邮箱注册
     */
    fun emailRegister() {
        if (m__m?.isRedirect(2)==true) {
            m__m?.invocationDispatch(2,this, *ArrayHelper.EMPTY)
            return
        }

        PassportLogUtil.i("start emailRegister", tag = PassportOSLogConst.PATH_REGISTER)
        // Tracked as (1, 1) when the flow starts, even if getPassportWebHelper returns null and no
        // page opens. Success is tracked separately as (1, 6).
        MDKOSTracker.trackRegister(1, 1, "account_platform")
        PassportOSHelper.getPassportWebHelper()?.showEmailRegisterWeb(object : IEmailRegisterCallback {
            override fun onSuccess(account: String) {
                PassportLogUtil.i(
                    "emailRegister callback onSuccess account: $account",
                    tag = PassportOSLogConst.PATH_REGISTER
                )
                MDKOSTracker.trackRegister(1, 6, "account_platform")
                // The registered account name goes to the login screen so the user can sign in
                // with it straight away.
                back2AccountLogin(account)
            }

            // Closing the registration page only logs the code; no caller is notified.
            override fun onClose(code: Int) {
                PassportLogUtil.d(
                    "emailRegister callback onClose code: $code",
                )

            }
        })
    }

    /**
     * 忘记密码
     *
     * @param account String 账户名
     * @param onSuccessCallback 成功回调
     */
    fun forgotPassword(
        account: String = "",
        onCloseCallback: ((Int) -> Unit)? = null,
        onSuccessCallback: (() -> Unit)? = null
    ) {
        if (m__m?.isRedirect(3)==true) {
            m__m?.invocationDispatch(3,this, account,onCloseCallback,onSuccessCallback)
            return
        }

        PassportLogUtil.i("start forgotPassword", tag = PassportOSLogConst.PATH_FORGOT)
        // Both caller lambdas are optional. If the helper is null, the page does not open and
        // neither lambda ever runs.
        PassportOSHelper.getPassportWebHelper()
            ?.showForgotPasswordWeb(account, object : IForgotPasswordCallback {
                override fun onSuccess(account: String) {
                    PassportLogUtil.i(
                        "forgotPassword callback onSuccess account: $account",
                        tag = PassportOSLogConst.PATH_FORGOT
                    )
                    MDKOSTracker.trackLogin(0, 18)
                    // Order on success: tracking, the caller's lambda, the success toast, then the
                    // login screen reopened with the recovered account name and an empty password.
                    onSuccessCallback?.invoke()
                    ReplaceableUIManager.showToast(
                        OSTools.getString("change_password_success"),
                        "positive"
                    )
                    back2AccountLogin(account)
                }

                override fun onClose(code: Int) {
                    PassportLogUtil.d(
                        "forgotPassword callback onClose code: $code",
                    )
                    // The close code reaches the caller unchanged.
                    onCloseCallback?.invoke(code)
                }
            })
    }

    /**
     * 越南实名认证
     *
     * @param actionTicket String actionTicket
     * @param actionType RiskVerifyActionType 风险验证类型
     */
    fun vietnamRealName(
        actionTicket: String,
        actionType: RiskVerifyActionType,
        onCloseCallback: ((Int) -> Unit)? = null,
        onSuccessCallback: (() -> Unit)? = null
    ) {
        if (m__m?.isRedirect(4)==true) {
            m__m?.invocationDispatch(4,this, actionTicket,actionType,onCloseCallback,onSuccessCallback)
            return
        }

        PassportLogUtil.i("start vietnamRealName", tag = PassportOSLogConst.PATH_VN_REAL_NAME)
        // Success and close are forwarded through vietnamRealNameCallback to the caller's lambdas.
        PassportOSHelper.getPassportWebHelper()?.showVNRealnameWeb(
            actionTicket,
            vietnamRealNameCallback(onSuccessCallback, onCloseCallback)
        )
    }

    fun riskyVerify(
        actionTicket: String, actionType: RiskVerifyActionType,
        onCloseCallback: ((Int) -> Unit)? = null,
        onSuccessCallback: (() -> Unit)? = null
    ) {
        if (m__m?.isRedirect(5)==true) {
            m__m?.invocationDispatch(5,this, actionTicket,actionType,onCloseCallback,onSuccessCallback)
            return
        }

        // The open event is reported before the helper is checked, so it is reported even when no
        // page is shown.
        ReportUtils.reportRiskVerifyWebOpen(actionType.rawType)
        PassportOSHelper.getPassportWebHelper()?.showRiskVerifyWeb(
            actionTicket, actionType,
            riskyVerifyCallback(actionType, onSuccessCallback, onCloseCallback)
        )
    }

    /** After the migration of the account list: the last account signs in again, or the login screen opens. */
    private val loginCallback = {
        val autoLogin = PassportAutoLoginNoticePresenter()
        autoLogin.getFirstAccountEntity()?.let { autoLogin.startVerify(it) }
            ?: ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
    }

    /**
     * Reports every outcome with actionType.rawType and maps three outcomes onto two caller
     * lambdas. Success goes to onSuccess, while failure and close both reach onClose with their
     * code, so the caller cannot tell them apart by lambda alone. A failure's msg is not passed
     * on.
     */
    private fun riskyVerifyCallback(
        actionType: RiskVerifyActionType,
        onSuccess: (() -> Unit)?,
        onClose: ((Int) -> Unit)?
    ) = object : IRiskVerifyCallback {
        override fun onVerifySuccess() {
            ReportUtils.reportRiskVerifySuccess(actionType.rawType)
            onSuccess?.invoke()
        }

        override fun onFailed(code: Int, msg: String) {
            ReportUtils.reportRiskVerifyFailure(actionType.rawType)
            onClose?.invoke(code)
        }

        override fun onClose(code: Int) {
            ReportUtils.reportRiskVerifyClose(actionType.rawType)
            onClose?.invoke(code)
        }
    }

    /**
     * Forwards success and close to the optional caller lambdas, with no reporting or logging.
     */
    private fun vietnamRealNameCallback(onSuccess: (() -> Unit)?, onClose: ((Int) -> Unit)?) = object : IVNRealnameCallback {
        override fun onSuccess() {
            onSuccess?.invoke()
        }

        override fun onClose(code: Int) {
            onClose?.invoke(code)
        }
    }

    fun back2AccountLogin(account: String) {
        if (m__m?.isRedirect(6)==true) {
            m__m?.invocationDispatch(6,this, account)
            return
        }
        // How the account is shown depends on the concrete type of this interface event.
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
        // For a bridge proxy the existing input elements are edited in place: the account text is
        // set and the password cleared. The UI is updated before it is shown, then tracked as
        // login (1, 1).
        if (interfaceEvent is BridgeProxyUIEvent) {
            val accountElement = interfaceEvent.elementsManager()
                .getElement("Login.OverseaAccountLogin.AccountInput")
                .apply { text = account }
            val passwordElement = interfaceEvent.elementsManager()
                .getElement("Login.OverseaAccountLogin.PasswordInput")
                .apply { text = "" }
            val elements =
                arrayListOf<ComboElement>(accountElement, passwordElement)
            interfaceEvent.updateUI(elements)
            interfaceEvent.showUI()
            MDKOSTracker.trackLogin(1, 1)
        } else {
            // Otherwise the interface is closed and reopened. The account travels as "username" in
            // a pending bundle, set before showUI so it is in place when the interface opens.
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").closeUI()
            val bundle = Bundle().apply {
                putString("username", account)
            }
            AccountLoginComboUIEvent.setPendingBundle(bundle)
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
        }
    }

    fun checkUserState(): String {
        if (m__m?.isRedirect(7)==true) {
            return m__m?.invocationDispatch(7,this, *ArrayHelper.EMPTY)as String
        }

        // All four keys start as empty strings, so the JSON always carries them. They are filled
        // only when a current account exists and its type is not 3; with no current account every
        // value stays empty.
        return HashMap<String, String>().apply {
            put("email", "")
            put("mobile", "")
            put("idcard", "")
            put("is_email_verify", "")
            AccountManager.getCurrentAccountEntity(true)?.run {
                if (type != 3) {
                    put("email", notNullEmail)
                    put("mobile", notNullMobile)
                    put("idcard", notNullIdentityCard)
                    put("is_email_verify", notNullEmailVerify)
                    // The sign-in check does not change the returned JSON. Its result is only
                    // logged, and a token-invalid code passes the current activity and message to
                    // TokenInvalidAction.
                    PassportOSHelper.passportPlatform()?.autoSignInVerify(object :
                        ITokenSignInCallback {
                        override fun onSuccess(account: Account) {
                            PassportLogUtil.d(
                                "checkUserState autoSignInVerify onSuccess $account",
                            )
                        }

                        override fun onFailure(exception: AccountException) {
                            PassportLogUtil.e(
                                "checkUserState autoSignInVerify onFailure ${exception.code} ${exception.message}",
                                tag = PassportOSLogConst.PATH_LOGIN_VERIFY_CHECK_STATE
                            )
                            if (exception.code == RetErrorCode.RET_TOKEN_INVALID) {
                                TokenInvalidAction.invoke(
                                    ComboApplication.getCurrentActivity(),
                                    exception.message ?: "",
                                    null
                                )
                            }
                        }
                    })
                }
            }
        }.run { JSONHelper.toJSONString(this) }
    }

    fun showDialog(title: String, displayMsg: String, confirmMsg: String) {
        if (m__m?.isRedirect(8)==true) {
            m__m?.invocationDispatch(8,this, title,displayMsg,confirmMsg)
            return
        }

        // Posted to the main looper with a 300 ms delay, so the method can be called from any
        // thread and returns before anything is shown.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // When isNap is true the shared confirm UI is used and title is not displayed. The
            // cancel string labels the left button.
            if (SDKInfo.isNap()) {
                CommonUIManager.showDefaultConfirm(
                    displayMsg,
                    OSTools.getString("cancel"),
                    confirmMsg,
                    object : CommonUIManager.IConfirmAction {
                        // Both buttons close the same "Common.Confirm" interface and track (2);
                        // back presses are ignored.
                        override fun onLeftButtonClick(
                            preCheckData: JSONObject?,
                            callback: INormalCallback?
                        ) {
                            ReplaceableUIManager.closeUserInterface("Common.Confirm")
                            MDKOSTracker.trackAccountBan(2)
                        }

                        override fun onRightButtonClick(
                            preCheckData: JSONObject?,
                            callback: INormalCallback?
                        ) {
                            ReplaceableUIManager.closeUserInterface("Common.Confirm")
                            MDKOSTracker.trackAccountBan(2)
                        }

                        override fun onBackPressed() {
                        }
                    }
                )
                // (1) is tracked whichever kind of dialog is shown.
                MDKOSTracker.trackAccountBan(1)
            } else {
                // Declared before it is assigned so the click listener can reach the dialog and
                // dismiss it.
                var dialog: Dialog?=null
                dialog = OneButtonTitleDialog(
                    ComboApplication.getCurrentActivity(),
                    title,
                    displayMsg,
                    confirmMsg,
                    object : OneButtonTitleDialogLayout.OnClickListener {
                        override fun onClick() {
                            dialog?.dismiss()
                            MDKOSTracker.trackAccountBan(2)
                        }
                    }
                )
                dialog.show()
                // With both settings off, the user can leave the dialog only through its button.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                MDKOSTracker.trackAccountBan(1)
            }
        }, 300)
    }
}
