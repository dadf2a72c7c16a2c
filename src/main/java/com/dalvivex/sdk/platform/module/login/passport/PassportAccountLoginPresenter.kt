/*
 * Runs password login for a passport account and maps each sign-in outcome to its next screen.
 * check validates the input, shows a loading indicator and calls the platform signIn. The callback
 * hides the indicator and then routes the outcome: success goes to afterLogin, a ban shows a
 * dialog, a protective lock goes to forgot-password, a pending deletion starts reactivation, and
 * email binding opens a web page that then continues as a success. Tracking records the attempt
 * and then its result. Third-party login is delegated to PassportLoginHelper, and guest accounts
 * are stored through AccountManager.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.RetErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.UIEventCoordinator
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.AccountLoginActivity
import com.dalvivex.sdk.platform.module.login.AccountLoginPresenter
import com.dalvivex.sdk.platform.module.login.LoginTrackerHelper
import com.dalvivex.sdk.platform.router.MDKOSRouter
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import com.torvovex.ErrorCodeMapping

class PassportAccountLoginPresenter : AccountLoginPresenter() {

    override fun login(
        username: String?,
        password: String?,
        id: String?,
        challenge: String?,
        seccode: String?,
        validate: String?
    ) {

    }

    override fun check(username: String?, password: String?) {
        PassportLogUtil.d("PassportAccountLoginPresenter check")
        // The attempt is recorded before validation, so an empty field still logs this event but
        // never a FAIL or SUCCESS result.
        MDKOSTracker.trackLogin(1, 2)

        // isNullOrEmpty treats null and "" alike, while whitespace-only input passes and is sent
        // to signIn. Past both checks, username and password are smart-cast to non-null.
        if (username.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(OSTools.getString("username_empty"), "negative")
            return
        }

        if (password.isNullOrEmpty()) {
            ReplaceableUIManager.showToast(OSTools.getString("password_empty"), "negative")
            return
        }

        //登录被中止，比如输入密码账号被封禁
        val onLoginAborted = fun() {
            MDKOSTracker.trackLogin(1, MDKOSTracker.Result.FAIL.value)
        }

        //登录成功
        val onLoginSucceeded = fun() {
            MDKOSTracker.trackLogin(1, MDKOSTracker.Result.SUCCESS.value)
            PassportLoginManager.afterLogin(AccountManager.getCurrentAccountEntity(), "Login.OverseaAccountLogin", "password", loginType = 1)
        }

        // Each of the four callbacks below hides this indicator as its first step.
        val progressHelper = PassportProgressHelper()
        progressHelper.showProgressWithLoading(OSTools.getString("login_request"))

        PassportOSHelper.passportPlatform()?.signIn(username, password, ArrayList(), object : ISignInCallback {

            override fun onCancel(code: Int) {
                progressHelper.hideProgressWithLoading()
                PassportLogUtil.i("PassportAccountLoginPresenter onCancel $code", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)
                onLoginAborted.invoke()
            }

            override fun onFailure(exception: AccountException) {
                progressHelper.hideProgressWithLoading()
                onLoginAborted.invoke()

                when (exception.code) {
                    InternalErrorCode.SIGN_IN_ACCOUNT_BAN -> { //账号被封
                        PassportLogUtil.i("PassportAccountLoginPresenter account ban ${exception.code} ${exception.message}", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)

                        // The default suspension text is used when displayMsg is null or empty.
                        // The trailing ?: "" only satisfies the nullable type, because the empty
                        // case is already taken by the first branch.
                        val dialogMsg = if (TextUtils.isEmpty(exception.displayMsg)) {
                            OSTools.getString("account_suspended_default_content")
                        } else {
                            exception.displayMsg ?: ""
                        }

                        PassportLoginManager.showDialog(OSTools.getString("account_suspended_title"), dialogMsg, OSTools.getString("tips_confirm"))
                    }
                    // A protective lock and an account with no password set both send the same
                    // username into the forgot-password flow.
                    InternalErrorCode.SIGN_IN_PROTECTIVE_BAN, RetErrorCode.RET_PASSWORD_NOT_SET -> {//账号被锁定 重置密码
                        PassportLogUtil.i("PassportAccountLoginPresenter protective ban ${exception.code} ${exception.message}", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)
                        PassportLoginManager.forgotPassword(username)
                    }
                    InternalErrorCode.SIGN_IN_ACCOUNT_DELETE -> { //申请注销，提示取消注销
                        PassportLogUtil.i("PassportAccountLoginPresenter gotoReactivateAccount ${exception.code} ${exception.message}", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)

                        // The reactivation UI flow is registered and the current account cleared
                        // first. The risk type, username and tracker values are then stored, and
                        // only after that does routing pass AccountLoginActivity's class name.
                        UIEventCoordinator.getInstance().registerReactivationUIFlow()
                        AccountManager.clearCurrentAccount(false)

                        PassportOSHelper.setRiskVerifyActionType(RiskVerifyActionType.TYPE_PWD_ACCOUNT)
                        PassportOSHelper.reactivateAccountName = username
                        LoginTrackerHelper.setReactivateLoginType(1)
                        LoginTrackerHelper.setReactivateLoginMethod(1)
                        MDKOSRouter.gotoReactivateAccount(
                            AccountLoginActivity::class.java.name,
                            )
                    }
                    else -> {
                        // Any other code is logged as an error. A toast appears only when
                        // ErrorCodeMapping yields a non-null message.
                        PassportLogUtil.e("PassportAccountLoginPresenter onFailure ${exception.code} ${exception.message}", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)
                        onLoginFailure(exception)
                    }
                }
            }

            override fun onSuccess(account: Account) {
                progressHelper.hideProgressWithLoading()
                PassportLogUtil.d("PassportAccountLoginPresenter onSuccess")
                onLoginSucceeded.invoke()
            }

            override fun onBindEmail(bindEmailTicket: String?) {//绑定邮箱
                progressHelper.hideProgressWithLoading()
                val iWebHelper = PassportOSHelper.getPassportWebHelper()
                // A null ticket is passed on as an empty string.
                iWebHelper?.showBindEmailWeb(bindEmailTicket ?: "", true, object : IBindEmailCallback {
                    override fun onClose(code: Int) {
                        PassportLogUtil.i("PassportAccountLoginPresenter showBindEmailWeb onClose $code", null, null, PassportOSLogConst.PATH_LOGIN_PWD, null)
                        //切到主线程继续登录流程
                        Handler(Looper.getMainLooper()).post {
                            onLoginSucceeded.invoke()
                        }
                    }
                })
            }
        })
    }

    override fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean) {
        // The trailing lambda sets clickable back to true whenever PassportLoginHelper invokes it.
        PassportLoginHelper.thirdPartyLogin(
            type,
            token,
            autoLogin,
            interfaceId,
            LoginTrackerHelper.getTrackerType(type, autoLogin)
        ) {
            clickable = true
        }
    }

    private fun onLoginFailure(exception: AccountException) {
        // A null mapping result shows nothing, so the failure then appears only in the log.
        ErrorCodeMapping.exceptionToToastMessage(exception)?.let {
            ReplaceableUIManager.showToast(it)
        }
    }

    override fun onSuccess(result: String?) {

    }

    override fun saveGuestAccountEntity(account: AccountEntity) {
        // The entity is converted with toGuestAccountEntity before it is saved as the guest
        // account.
        AccountManager.saveGuestAccount(AccountManager.toGuestAccountEntity(account))
    }
}
