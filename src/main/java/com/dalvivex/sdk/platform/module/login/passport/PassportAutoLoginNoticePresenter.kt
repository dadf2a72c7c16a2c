/*
 * Runs the auto-login notice step: it gets the first stored account and verifies it, then closes
 * this notice and either reports the login or opens an account screen. Guest accounts go through a
 * signed guest-login request on the model. Other accounts use the passport platform's token
 * sign-in. Third-party logins go to PassportLoginHelper along with a tracker type. Each override
 * first asks m__m whether its index (0, 1 or 2) is redirected. If so, the call and its arguments
 * go to invocationDispatch and the method's own body is skipped.
 */
package com.dalvivex.sdk.platform.module.login.passport

import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.module.login.AutoLoginNoticeModel
import com.dalvivex.sdk.platform.module.login.AutoLoginNoticePresenter
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.login.LoginTrackerHelper
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import com.torvovex.AccountManager
import com.torvovex.ErrorCodeMapping

class PassportAutoLoginNoticePresenter : AutoLoginNoticePresenter() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun getFirstAccountEntity(): AccountEntity? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The dispatched result is cast with as AccountEntity?, so a null result is accepted
            // but a value of any other type throws ClassCastException.
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as AccountEntity?
        } else AccountManager.getFirstAccountEntity(false)
    }

    override fun startVerify(accountEntity: AccountEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, accountEntity)
            // Returning here keeps the local verification from running again after the dispatched
            // call has handled it.
            return
        }
        // type 3: guest account
        if (accountEntity.type == 3) {
            // completeSign builds the request body from both the header and body maps, so both
            // must be filled before that call.
            val header = HashMap<String, Any>().apply {
                put("client", SDKInfo.getClientType())
                put("device", SdkConfig.getInstance().gameConfig.deviceId)
            }
            val body = HashMap<String, Any>().apply {
                put("g_version", SDKInfo.getCallerInfo().gameVersion)
            }
            val requestBody = HttpCompleteUtils.completeSign(header, body)
            // The subscription is kept in the inherited compositeSubscription together with the
            // presenter's other subscriptions.
            compositeSubscription.add(
                (mModel as AutoLoginNoticeModel).guestLogin(requestBody)
                    .subscribe(object : SimpleSubscriber<GuestLoginEntity>() {
                        override fun call(guestLoginEntity: GuestLoginEntity) {
                            val guestAccount = guestLoginEntity.obtainGuest()
                            // The guest account is stored before the loading UI closes and before
                            // loginResult runs, so the saved account already exists when the
                            // result is reported.
                            AccountManager.saveGuestAccount(AccountManager.toGuestAccountEntity(guestAccount))
                            ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
                            PassportLogUtil.i("login success. source: guest verify", path = PassportOSLogConst.PATH_LOGIN_GUEST)
                            LoginManager.getInstance()
                                .loginResult(guestAccount.uid, guestAccount.token, true, guestAccount.country)
                        }

                        // A failed guest login clears the current account (the false argument is
                        // passed through) and sends the user from this notice to the account list
                        // screen. No retry is made.
                        override fun handleOnError(e: Throwable) {
                            PassportLogUtil.e("guest auto login error: ${e.message}", path = PassportOSLogConst.PATH_LOGIN_GUEST)
                            AccountManager.clearCurrentAccount(false)
                            ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                            ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin").showUI()
                        }
                    })
            )
        } else {
            val type = getAutoLoginEventType(accountEntity.type)
            // The attempt is tracked with 2 as the third argument before verifying. Each callback
            // then tracks again with SUCCESS or FAIL.
            MDKOSTracker.trackAutoLogin(2, type, 2)
            // With no passport platform the failure UI is shown and the method returns. No SUCCESS
            // or FAIL tracking is recorded for this attempt.
            if (PassportOSHelper.passportPlatform() == null) {
                PassportLogUtil.e("auto login passportPlatform is null", path = PassportOSLogConst.PATH_LOGIN_VERIFY_AUTO)
                PassportLoginHelper.handleAutoLoginFailureUI(interfaceId)
                return
            }
            PassportOSHelper.passportPlatform()?.autoSignInVerify(object : ITokenSignInCallback {
                override fun onSuccess(account: Account) {
                    MDKOSTracker.trackAutoLogin(2, type, MDKOSTracker.Result.SUCCESS.value)
                    // The entity is read from AccountManager's current account, not from the
                    // callback's account argument.
                    val accountEntity = AccountManager.getCurrentAccountEntity()
                    PassportLoginManager.afterLogin(accountEntity, interfaceId, "verify", loginType = type)
                }

                override fun onFailure(exception: AccountException) {
                    MDKOSTracker.trackAutoLogin(2, type, MDKOSTracker.Result.FAIL.value)
                    PassportLogUtil.e(
                        "autoSignInVerify onFailure: ${exception.code} ${exception.message}",
                        path = PassportOSLogConst.PATH_LOGIN_VERIFY_AUTO
                    )
                    // An invalid token gets its own string resource. Other codes are mapped by
                    // ErrorCodeMapping, and a toast appears only when that mapping returns a
                    // message.
                    if (exception.code == InternalErrorCode.TOKEN_INVALID_S_TOKEN) {
                        ReplaceableUIManager.showToast(OSTools.getString("token_invalid"))
                    } else {
                        val message = ErrorCodeMapping.exceptionToToastMessage(exception)
                        if (message != null) {
                            ReplaceableUIManager.showToast(message)
                        }
                    }
                    ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()
                    // The same interface event is looked up again. The login is tracked only when
                    // that event is a BridgeProxyUIEvent.
                    val loginUIEvent =
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                    if (loginUIEvent is BridgeProxyUIEvent) {
                        MDKOSTracker.trackLogin(1, 1)
                    }
                }
            })
        }
    }

    override fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            // Index 2 receives all three arguments in their declared order.
            runtimeDirector.invocationDispatch(
                2,
                this,
                type,
                token,
                autoLogin
            )
            return
        }
        // The tracker type is derived from both the login type and the autoLogin flag. The
        // trailing lambda calls setClickable(true), and PassportLoginHelper decides when that
        // lambda runs.
        PassportLoginHelper.thirdPartyLogin(
            type,
            token,
            autoLogin,
            interfaceId,
            LoginTrackerHelper.getTrackerType(type, autoLogin)
        ) {
            setClickable(true)
        }
    }
}
