/*
 * Runs passport sign-in for third-party tokens and for an account picked from a saved-account
 * list. Each flow turns the platform callbacks into tracker events, interface switches and the
 * shared PassportLoginManager.afterLogin step. thirdPartyLogin maps the numeric type to a
 * ThirdPartyType, sends a first tracker event and then calls signInByThirdParty. Each of its
 * callbacks hides the progress, calls onComplete, and then branches on success, an email-binding
 * step or the exception code. selectUIVerifyLogin sends type 3 accounts through the guest login
 * HTTP model and all others through accountListSignInVerify. Both flows show
 * Login.OverseaAccountLogin when the passport platform is unavailable, and the object keeps no
 * state of its own.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.ThirdPartyType
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IThirdPartySignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.toRiskVerifyActionType
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.UIEventCoordinator
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.LoginTrackerHelper
import com.dalvivex.sdk.platform.router.MDKOSRouter
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import com.torvovex.ErrorCodeMapping
import rx.Subscriber
import rx.subscriptions.CompositeSubscription

internal object PassportLoginHelper {
    /**
     * Every early return and every callback below calls onComplete, so a caller can use it to
     * release its own waiting state. It runs before the follow-up UI and afterLogin steps, not
     * after them.
     */
    fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean, interfaceId: String, trackType: Int, onComplete: () -> Unit) {
        PassportLogUtil.d("thirdPartyLogin $type $autoLogin")
        // Only 4, 5 and 6 map to a platform. For example, type 4 gives GOOGLE, while any other
        // value gives null and ends the call below.
        val thirdType = when(type) {
            5 -> ThirdPartyType.FACEBOOK
            4 -> ThirdPartyType.GOOGLE
            6 -> ThirdPartyType.TWITTER
            else -> null
        }
        // This event is sent before the type and platform checks, so even a call rejected by those
        // checks leaves a tracker record.
        if(autoLogin) {
            MDKOSTracker.trackAutoLogin(trackType, trackType, 2)
        }else {
            MDKOSTracker.trackLogin(trackType, 2)
        }
        if(thirdType == null) {
            PassportLogUtil.e("thirdPartyLogin platform is null", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
            onComplete()
            return
        }
        // These local functions capture trackType from the outer call, so every result event uses
        // the same tracker type as the start event above.
        fun trackLoginFailure(autoLogin: Boolean) {
            if (autoLogin) {
                MDKOSTracker.trackAutoLogin(trackType, trackType, MDKOSTracker.Result.FAIL.value)
            } else {
                MDKOSTracker.trackLogin(trackType, MDKOSTracker.Result.FAIL.value)
            }
        }
        fun trackLoginSuccess(autoLogin: Boolean) {
            if (autoLogin) {
                MDKOSTracker.trackAutoLogin(trackType, trackType, MDKOSTracker.Result.SUCCESS.value)
            } else {
                MDKOSTracker.trackLogin(trackType, MDKOSTracker.Result.SUCCESS.value)
            }
        }

        val platform = PassportOSHelper.passportPlatform()
        // When the platform is missing, only an auto-login switches to the manual login interface.
        // A manual attempt just completes and leaves the current interface in place.
        if(platform == null) {
            PassportLogUtil.e("thirdPartyLogin passportPlatform is null", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
            // 自动登录 三方登录服务异常 也会弹出选择登录方式UI
            if(autoLogin) {
                handleAutoLoginFailureUI(interfaceId)
            }
            onComplete()
            return
        }
        // A fresh progress helper is made per call, and only the callbacks below hide it, so each
        // of them must do so.
        val progress = PassportProgressHelper()
        progress.showProgressWithLoading(OSTools.getString("login_request"))
        platform.signInByThirdParty(
            thirdType,
            token,
            arrayListOf(),
            object : IThirdPartySignInCallback {
                override fun onFailure(exception: AccountException) {
                    progress.hideProgressWithLoading()
                    onComplete()
                    // 失败
                    trackLoginFailure(autoLogin)
                    // Unlike the missing-platform branch, this clears the current account and
                    // swaps to the login interface whether or not autoLogin is set. It runs before
                    // the code-specific handling below.
                    AccountManager.clearCurrentAccount(false)
                    handleAutoLoginFailureUI(interfaceId)
                    when(exception.code) {
                        InternalErrorCode.SIGN_IN_ACCOUNT_BAN -> {
                            // 账号封禁
                            PassportLogUtil.i("thirdPartyLogin account ban ${exception.code} ${exception.message}", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
                            // TextUtils.isEmpty is true for both null and empty, so the elvis
                            // fallback below only satisfies the nullable type.
                            val content = if(TextUtils.isEmpty(exception.displayMsg)) {
                                OSTools.getString("account_suspended_default_content")
                            } else {
                                exception.displayMsg ?: ""
                            }
                            PassportLoginManager.showDialog(
                                OSTools.getString("account_suspended_title"), content, OSTools.getString(
                                    "tips_confirm"))
                        }
                        InternalErrorCode.SIGN_IN_PROTECTIVE_BAN -> {
                            // 保护封禁
                            PassportLogUtil.i("thirdPartyLogin protective ban ${exception.code} ${exception.message}", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
                            // A protective ban shows no dialog here and hands straight over to the
                            // password-reset flow.
                            PassportLoginManager.forgotPassword()
                        }
                        InternalErrorCode.SIGN_IN_ACCOUNT_DELETE -> {
                            PassportLogUtil.i("thirdPartyLogin reactivate ${exception.code} ${exception.message}", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
                            // The reactivation flow, the risk-verify action type, and the tracker
                            // login type and method are all set before the route call. The route
                            // receives the login activity's class name as a string.
                            UIEventCoordinator.getInstance().registerReactivationUIFlow()
                            PassportOSHelper.setRiskVerifyActionType(thirdType.toRiskVerifyActionType())
                            LoginTrackerHelper.setReactivateLoginType(LoginTrackerHelper.getTrackerType(type, false))
                            LoginTrackerHelper.setReactivateLoginMethod(trackType)
                            MDKOSRouter.gotoReactivateAccount("com.dalvivex.sdk.platform.module.login.AccountLoginActivity")
                        }
                        else -> {
                            PassportLogUtil.e("thirdPartyLogin onFailure ${exception.code} ${exception.message}", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
                            // Toast错误提示
                            onLoginFailureToast(exception)
                        }
                    }
                }

                override fun onBindEmail(bindEmailTicket: String?, isNewRegister: Boolean) {
                    progress.hideProgressWithLoading()
                    onComplete()
                    // If the web helper is null, nothing more happens after progress and
                    // onComplete: no success event and no afterLogin. A null ticket is passed on
                    // as an empty string.
                    PassportOSHelper.getPassportWebHelper()?.showBindEmailWeb(bindEmailTicket
                        ?: "",
                        false,
                        object : IBindEmailCallback {
                            override fun onClose(code: Int) {
                                PassportLogUtil.i("thirdPartyLogin showBindEmailWeb onClose $code", tag = PassportOSLogConst.PATH_LOGIN_THIRD)
                                // Success is counted when the bind-email page closes, whatever its
                                // close code. afterLogin is posted to the main looper, so it runs
                                // on the main thread wherever onClose is delivered.
                                trackLoginSuccess(autoLogin)
                                Handler(Looper.getMainLooper()).post {
                                    PassportLoginManager.afterLogin(
                                        AccountManager.getCurrentAccountEntity(),
                                        interfaceId, "third_bind", isNewRegister, trackType
                                    )
                                }
                            }
                        })
                }

                override fun onSuccess(isNewRegister: Boolean) {
                    progress.hideProgressWithLoading()
                    PassportLogUtil.d("thirdPartyLogin onSuccess")
                    onComplete()
                    trackLoginSuccess(autoLogin)
                    // Plain success passes "third" as the source tag, where the email-binding path
                    // passes "third_bind".
                    PassportLoginManager.afterLogin(
                        AccountManager.getCurrentAccountEntity(),
                        interfaceId, "third", isNewRegister, trackType
                    )
                }
            })
    }

    /**
     * Closes the interface named by interfaceId and opens Login.OverseaAccountLogin. It is used
     * for auto-login failures and for every failed third-party sign-in.
     */
    fun handleAutoLoginFailureUI(interfaceId: String) {
        ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
        //只在海外sdk弹出登录页面时才记录埋点
        if (ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin") is BridgeProxyUIEvent) {
            MDKOSTracker.trackLogin(1, 1)
        }
    }

    /**
     * Posts the toast to the main looper 300 ms later. This lets it be called from any thread, and
     * the toast shows after the interface switch made just before it.
     */
    fun onLoginFailureToast(exception: AccountException) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                PassportErrorToastHandler.onLoginFailureToast(exception)
            },
            300
        )
    }

    /**
     * A null entity only logs. closePage is not called and no interface changes.
     */
    fun selectUIVerifyLogin(accountEntity: AccountEntity?, guestLoginModel: ApiContract.GuestLogin, compositeSubscription: CompositeSubscription, interfaceId: String?, closePage: () -> Unit) {
        if(accountEntity == null) {
            PassportLogUtil.e("selectUi accountEntity is null", tag = PassportOSLogConst.PATH_LOGIN_VERIFY_SELECT_UI)
            return
        }
        // For type 3, closePage runs only on onNext. A failed guest login is logged and toasted,
        // and the page stays open.
        if(accountEntity.type == 3) {
            // Guest accounts sign in again through the guest login API
            val sub = object : Subscriber<Any?>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                    PassportLogUtil.e("selectUi guest login failed: ${e.message}", tag = PassportOSLogConst.PATH_LOGIN_VERIFY_SELECT_UI)
                    ReplaceableUIManager.showToast(OSTools.getString("login_failed"), "negative")
                }

                override fun onNext(t: Any?) {
                    closePage()
                }
            }
            // The client type and device id map is signed by HttpCompleteUtils.completeSign
            // together with the game-version map. The resulting subscription goes into the
            // caller's CompositeSubscription, so unsubscribing that composite cancels the request.
            hashMapOf("client" to SDKInfo.getClientType(), "device" to SdkConfig.getInstance().getGameConfig().deviceId).run {
                compositeSubscription.add(guestLoginModel.guestLogin(HttpCompleteUtils.completeSign(this, mutableMapOf("g_version" to SDKInfo.getCallerInfo().gameVersion))).subscribe(
                    sub))
            }
            return
        }
        val platform = PassportOSHelper.passportPlatform()
        // Without a platform, the login interface is shown but the current page is not closed.
        if(platform == null) {
            PassportLogUtil.e("selectUi passportPlatform is null", tag = PassportOSLogConst.PATH_LOGIN_VERIFY_SELECT_UI)
            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
            return
        }
        val progress = PassportProgressHelper()
        // No message text is passed here, unlike the third-party flow's "login_request" string.
        progress.showProgressWithLoading()
        platform.accountListSignInVerify(
            accountEntity.uid,
            object: ITokenSignInCallback {
                override fun onSuccess(account: Account) {
                    progress.hideProgressWithLoading()
                    MDKOSTracker.trackAccountList(5, accountEntity.uid)
                    // The success path does not call closePage. It passes the "selectUi" source
                    // tag and loginType 2 to afterLogin.
                    PassportLoginManager.afterLogin(AccountManager.getCurrentAccountEntity(), interfaceId, "selectUi", loginType = 2)
                }

                override fun onFailure(exception: AccountException) {
                    progress.hideProgressWithLoading()
                    PassportLogUtil.e("selectUi accountListSignInVerify onFailure. ${exception.code} ${exception.message}", tag = PassportOSLogConst.PATH_LOGIN_VERIFY_SELECT_UI)
                    MDKOSTracker.trackAccountList(6, accountEntity.uid)
                    // Only an invalid s-token closes the page and reopens the login interface. Any
                    // other code keeps the page open and shows a toast only when ErrorCodeMapping
                    // returns a message.
                    if(exception.code == InternalErrorCode.TOKEN_INVALID_S_TOKEN) {
                        ReplaceableUIManager.showToast(OSTools.getString("token_invalid"), "negative")
                        closePage()
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
                    } else {
                        ErrorCodeMapping.exceptionToToastMessage(exception)?.run { ReplaceableUIManager.showToast(this) }
                    }
                }

            }
        )
    }
}
