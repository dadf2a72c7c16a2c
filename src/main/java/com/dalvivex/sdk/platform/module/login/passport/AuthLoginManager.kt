/*
 * Runs an app-to-app sign-in. openHoYoLab marks the flow as in progress, records the login
 * lifecycle id and fires a view intent with an AuthData extra. The other app later calls back with
 * a URI. handleHoYoLabScheme checks that URI against the stored state and id, then decrypts its
 * action ticket and passes it to loginWithAuthTicket. That method shows a progress indicator and
 * routes each platform outcome onto the shared PassportLoginManager flows, tracking a login result
 * for each. Every accessor and method first asks m__m whether its numbered slot is redirected and,
 * if so, forwards the call and skips its own body.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.oversea.sdk.AuthData
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.utilities.AESUtils
import com.landaren.platform.utilities.LifecycleIdHelper
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.UIEventCoordinator
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.LoginTrackerHelper
import com.dalvivex.sdk.platform.router.MDKOSRouter
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import com.torvovex.ErrorCodeMapping

object AuthLoginManager {

    /**
     * When non-null, each accessor and method checks isRedirect with its own fixed index, 0
     * through 10 in this object. On true, it returns or does whatever invocationDispatch does
     * instead of running its own body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * The getter uses slot 0 and the setter slot 1. Methods in this object read and write
     * backingAuthState directly, so a redirected accessor doesn't change what handleHoYoLabScheme
     * checks.
     */
    var authState: AuthState
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as AuthState
            } else backingAuthState
        }
        set(authState) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, authState)
                return
            }
            backingAuthState = authState
        }

    /**
     * Backing value for authState. Only openHoYoLab moves it to Authing.
     */
    private var backingAuthState: AuthState = AuthState.Other

    /**
     * Starts empty. openHoYoLab overwrites it on every call, so afterLogin receives the interface
     * id of the latest openHoYoLab caller.
     */
    private var uiInterfaceId = ""

    /**
     * Copied from LifecycleIdHelper.loginLifecycleId when the intent is built. handleHoYoLabScheme
     * accepts a callback only if its lifecycleId query parameter equals this value, and while this
     * is null every callback is rejected.
     */
    private var authLifecycleId: String? = null

    fun openHoYoLab(interfaceId: String) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, interfaceId)
            return
        }
        // State and interface id are stored before the key check. If the key is empty, the method
        // returns with the state already Authing and without tracking a failure.
        backingAuthState = AuthState.Authing
        uiInterfaceId = interfaceId
        MDKOSTracker.trackLogin(20, 10)

        val authorizedKey = PassportOSHelper.passportPlatform()?.hoyolabAuthorizeKey()
        if (authorizedKey.isNullOrEmpty()) {
            PassportLogUtil.e("AuthLoginManager, authorizedKey is null or empty")
            return
        }

        val uri = Uri.parse("hoyolabauth://signin")
        // The same id goes into AuthData and into authLifecycleId, which lets handleHoYoLabScheme
        // match the reply to this request.
        val loginLifecycleId = LifecycleIdHelper.loginLifecycleId
        authLifecycleId = loginLifecycleId
        // Carries the game biz, lifecycle id, this app's package name, the key and the current
        // time in milliseconds as a string. It travels as a Serializable extra under "authData".
        val authData = AuthData(
            SDKInfo.gameBiz(),
            loginLifecycleId,
            ComboApplication.getContext().packageName,
            authorizedKey,
            System.currentTimeMillis().toString()
        )
        PassportLogUtil.d("AuthLoginManager, openHoYoLab, uri: $uri")
        PassportLogUtil.d("AuthLoginManager, openHoYoLab, authData: $authData")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            putExtras(Bundle().apply {
                putSerializable("authData", authData)
            })
            // CLEAR_TASK only takes effect together with NEW_TASK. Combined, they clear any
            // existing task of the target activity before it starts.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val activity = ComboApplication.getCurrentActivity()
        if (activity != null) {
            // resolveActivity returns null when no installed activity handles the scheme. That
            // case is reported with a toast and a failure track.
            val component = intent.resolveActivity(activity.packageManager)
            if (component != null) {
                PassportLogUtil.i("AuthLoginManager, openHoYoLab start activity")
                activity.startActivity(intent)
            } else {
                PassportLogUtil.i("AuthLoginManager, openHoYoLab, resolveActivity is null")
                ReplaceableUIManager.showToast(OSTools.getString("check_hoyolab_installed"))
                trackLoginFailure()
            }
        } else {
            // Without a current activity there is no package manager to query, so only a failure
            // is tracked and no toast is shown.
            PassportLogUtil.i("AuthLoginManager, openHoYoLab, activity is null")
            trackLoginFailure()
        }
    }

    /**
     * Uses the same scheme lookup as openHoYoLab but starts nothing. With no current activity it
     * answers false, even if a handler is installed.
     */
    fun isHoYoLabInstalled(): Boolean {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(
                5,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        val uri = Uri.parse("hoyolabauth://signin")
        val intent = Intent(Intent.ACTION_VIEW, uri)

        val activity = ComboApplication.getCurrentActivity()
        if (activity != null) {
            intent.resolveActivity(activity.packageManager)?.also {
                PassportLogUtil.i("AuthLoginManager, isHoYoLabInstalled, result: true")
                return true
            }
            PassportLogUtil.i("AuthLoginManager, isHoYoLabInstalled, result: false")
            return false
        } else {
            PassportLogUtil.e("AuthLoginManager, isHoYoLabInstalled, activity is null")
            return false
        }
    }

    /**
     * A plain flag behind redirect slots 2 and 3. Nothing else in this object reads or writes it.
     */
    var isHoYoLabDisplayed: Boolean = false
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as Boolean
            } else field
        }
        set(hoYoLabDisplayed) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, hoYoLabDisplayed)
                return
            }
            field = hoYoLabDisplayed
        }

    /**
     * Each rejection path shows the same game_auth_failed toast, tracks a failure and logs under
     * PATH_LOGIN_AUTH. Only a URI with host auth, an actionTicket parameter and a matching
     * lifecycleId proceeds. Example: a callback whose lifecycleId differs from the one stored by
     * the last openHoYoLab ends in the mismatch branch, even with a valid ticket.
     */
    fun handleHoYoLabScheme(uri: Uri?) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, uri)
            return
        }
        // backingAuthState is set to Authing in this object only by openHoYoLab, and nothing here
        // moves it back. After one openHoYoLab call, later callbacks pass this check and depend on
        // the lifecycle id comparison.
        if (backingAuthState != AuthState.Authing) {
            PassportLogUtil.d("AuthLoginManager, auth state is not authing")
            ReplaceableUIManager.showToast(OSTools.getString("game_auth_failed"))
            trackLoginFailure()
            PassportLogUtil.e("AuthLoginManager, auth state is not authing", path = PassportOSLogConst.PATH_LOGIN_AUTH)
            return
        }

        // A null URI and a URI whose host isn't auth both take this branch. The scheme and path
        // are not compared.
        if (uri == null || uri.host != "auth") {
            PassportLogUtil.d("AuthLoginManager, uri is null")
            ReplaceableUIManager.showToast(OSTools.getString("game_auth_failed"))
            trackLoginFailure()
            PassportLogUtil.e("AuthLoginManager, uri is null", path = PassportOSLogConst.PATH_LOGIN_AUTH)
            return
        }

        val encryptedActionTicket = uri.getQueryParameter("actionTicket")
        if (encryptedActionTicket != null) {
            // Decryption runs before the lifecycle id is compared, so it also happens for
            // callbacks that are then rejected.
            val actionTicket = AESUtils.decrypt(encryptedActionTicket)
            val lifecycleId = uri.getQueryParameter("lifecycleId")
            val expectedLifecycleId = authLifecycleId
            // Both ids must be present and equal. A missing id on either side counts as a
            // mismatch.
            if (lifecycleId != null && expectedLifecycleId != null && lifecycleId == expectedLifecycleId) {
                MDKOSTracker.trackLogin(20, 2)
                loginWithAuthTicket(actionTicket)
            } else {
                PassportLogUtil.d("AuthLoginManager, lifecycleId is null or does not match")
                ReplaceableUIManager.showToast(OSTools.getString("game_auth_failed"))
                trackLoginFailure()
                PassportLogUtil.e("AuthLoginManager, lifecycleId is null or does not match", path = PassportOSLogConst.PATH_LOGIN_AUTH)
            }
        } else {
            PassportLogUtil.d("AuthLoginManager, action ticket is null")
            ReplaceableUIManager.showToast(OSTools.getString("game_auth_failed"))
            trackLoginFailure()
            PassportLogUtil.e("AuthLoginManager, action ticket is null", path = PassportOSLogConst.PATH_LOGIN_AUTH)
        }
    }

    /**
     * Every callback first hides the progress shown here, so the indicator closes on whichever
     * outcome the platform reports. If passportPlatform() is null, no callback runs and the
     * progress stays visible.
     */
    private fun loginWithAuthTicket(authTicket: String) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, authTicket)
            return
        }

        PassportLogUtil.d("AuthLoginManager, loginWithAuthTicket")
        val passportProgressHelper = PassportProgressHelper()
        passportProgressHelper.showProgressWithLoading(OSTools.getString("login_request"))
        // Every outcome except onSuccess calls trackLoginFailure before handing off. Risk and
        // real-name checks pass the platform's fail and success callbacks through to
        // PassportLoginManager. A protective ban opens forgotPassword. An account ban shows a
        // dialog with the server tips, or default text when they are empty. Reactivation clears
        // the current account without the flag and routes to the reactivation screen. Email
        // binding opens a web page. onFailure also turns the exception into a toast via
        // onLoginFailure.
        PassportOSHelper.passportPlatform()?.loginByAuthTicket(
            authTicket,
            onSuccess = {
                passportProgressHelper.hideProgressWithLoading()
                onLoginSuccess()
                PassportLogUtil.i("AuthLoginManager onSuccess", path = PassportOSLogConst.PATH_LOGIN_AUTH)
            },
            onFailure = { exception ->
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.e(
                    "AuthLoginManager onFailure ${exception.code} ${exception.message}",
                    path = PassportOSLogConst.PATH_LOGIN_AUTH
                )
                onLoginFailure(
                    exception
                )
            },
            onNeedRiskVerify = { securityTicket, _, successCallback, failCallback ->
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedRiskVerify", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                PassportLoginManager.riskyVerify(
                    securityTicket,
                    RiskVerifyActionType.TYPE_AUTH_TICKET,
                    { failCallback() },
                    { successCallback() }
                )
            },
            onNeedProtectiveBan = {
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedProtectiveBan", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                PassportLoginManager.forgotPassword()
            },
            onNeedAccountBan = { refuseToPlayTips ->
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedAccountBan", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                PassportLoginManager.showDialog(
                    OSTools.getString("account_suspended_title"),
                    if (TextUtils.isEmpty(refuseToPlayTips))
                        OSTools.getString("account_suspended_default_content")
                    else
                        refuseToPlayTips,
                    OSTools.getString("tips_confirm")
                )
            },
            onNeedVietnamRealName = { securityTicket, successCallback, failCallback ->
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedVietnamRealName", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                PassportLoginManager.vietnamRealName(
                    securityTicket,
                    RiskVerifyActionType.TYPE_AUTH_TICKET,
                    { failCallback() },
                    { successCallback() })
            },
            onNeedReactive = {
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedReactive", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                UIEventCoordinator.getInstance().registerReactivationUIFlow()
                AccountManager.clearCurrentAccount(false)
                PassportOSHelper.setRiskVerifyActionType(RiskVerifyActionType.TYPE_PWD_ACCOUNT)
                LoginTrackerHelper.setReactivateLoginType(1)
                LoginTrackerHelper.setReactivateLoginMethod(20)
                MDKOSRouter.gotoReactivateAccount("com.dalvivex.sdk.platform.module.login.AccountLoginActivity")
            },
            onNeedBindEmail = { bindEmailTicket ->
                passportProgressHelper.hideProgressWithLoading()
                trackLoginFailure()
                PassportLogUtil.i("AuthLoginManager onNeedBindEmail", path = PassportOSLogConst.PATH_LOGIN_AUTH)
                PassportOSHelper.getPassportWebHelper()?.showBindEmailWeb(
                    bindEmailTicket,
                    true,
                    object : IBindEmailCallback {
                        // Any close code leads to onLoginSuccess. This path therefore records a
                        // failure track first and a success track once the page closes.
                        override fun onClose(code: Int) {
                            PassportLogUtil.i(
                                "AuthLoginManager showBindEmailWeb onClose $code",
                                path = PassportOSLogConst.PATH_LOGIN_AUTH
                            )
                            // Posting to the main looper makes afterLogin run on the main thread
                            // after onClose returns, whatever thread onClose is called on.
                            Handler(Looper.getMainLooper()).post {
                                onLoginSuccess()
                            }
                        }
                    }
                )
            }
        )
    }

    /**
     * Records a success track and passes three things to PassportLoginManager.afterLogin: the
     * current account entity, the stored interface id and the source tag "auth". The loginType
     * matches the value used in every tracking call in this object.
     */
    private fun onLoginSuccess() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            return
        }

        MDKOSTracker.trackLogin(20, MDKOSTracker.Result.SUCCESS.value)
        PassportLoginManager.afterLogin(
            AccountManager.getCurrentAccountEntity(),
            uiInterfaceId,
            "auth",
            loginType = 20
        )
    }

    /**
     * Shared by every failure branch in this object. It only records the tracker event and shows
     * nothing to the user.
     */
    private fun trackLoginFailure() {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }

        MDKOSTracker.trackLogin(20, MDKOSTracker.Result.FAIL.value)
    }

    private fun onLoginFailure(exception: AccountException) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, exception)
            return
        }

        // When the mapping yields null no toast appears, so such failures show nothing beyond the
        // failure track the caller already recorded.
        val message = ErrorCodeMapping.exceptionToToastMessage(exception)
        if (message != null) {
            ReplaceableUIManager.showToast(message)
        }
    }
}
