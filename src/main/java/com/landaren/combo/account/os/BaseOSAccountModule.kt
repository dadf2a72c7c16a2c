/*
 * Supplies default behaviour for an account channel module that extends BaseAccountModule and
 * implements IOSChannelModule. Every method first reads the shared companion field m__m. When that
 * field is non-null and isRedirect is true for the method's fixed index, the call and its
 * arguments go to invocationDispatch, and the result is cast to the declared return type.
 * Otherwise only a few methods do local work: login data is copied from the SDKData user record,
 * logout without confirmation falls back to logout, the account name comes from the SDK proxy
 * singleton, and game-init start may start a one-time AB test fetch. The rest do nothing or return
 * an empty string or false.
 */
package com.landaren.combo.account.os

import android.app.Application
import com.torvinor.framework.experimental.ABTestManager
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.account.BaseAccountModule
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.MiHoYoSDKProxy

abstract class BaseOSAccountModule : BaseAccountModule(), IOSChannelModule {
    /**
     * Returns null when no user record exists; otherwise each field is copied into a new
     * LoginData. A null heartBeat is passed on as false, so LoginData never gets a null there.
     */
    override fun getLoginData(): IAccountModule.LoginData? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The result is cast to a nullable LoginData, so a null result passes through, but a
            // value of any other type throws ClassCastException.
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as IAccountModule.LoginData?
        } else {
            if (SDKData.getInstance().userData == null) return null
            SDKData.getInstance().userData?.let {
                IAccountModule.LoginData(
                    it.comboId,
                    it.openId,
                    it.token,
                    it.heartBeat ?: false,
                    it.guest,
                    it.isNewAccount,
                    it.accountType,
                    it.channelToken,
                    it.data
                )
            }
        }
    }

    /**
     * No confirmation step happens here: the same callback goes straight to logout, so the outcome
     * follows whatever BaseAccountModule's logout does.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, callback)
        } else {
            logout(callback)
        }
    }

    override fun getAccountName(): String {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            // The cast is to a non-null String, so a null from the dispatcher throws instead of
            // being returned.
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
        } else {
            MiHoYoSDKProxy.getInstance().accountName
        }
    }

    override fun onGameInitStart() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, *ArrayHelper.EMPTY)
        } else {
            // fetch abTest strategy once
            if (!SDKInfo.hasFetchABTest) {
                // A missing config entry gives null, and null.equals("true") is false, so no fetch
                // is made; any value whose text is not exactly "true" is skipped too.
                if (ConfigCenter.prodConfig().config["new_register_page_enable"]?.toString()
                        .equals("true")
                ) {
                    if (SDKInfo.deviceId().isNullOrEmpty()) {
                        LogUtils.i("cannot fetchABTestFromServer, deviceId is empty")
                    } else {
                        // The flag is set before the request is made, so later calls skip the
                        // fetch even if this request fails. When deviceId is empty the flag stays
                        // false, and a later call can try again.
                        SDKInfo.hasFetchABTest = true
                        ABTestManager.fetchABTestFromServer(
                            "passportWebV2",
                            SDKInfo.deviceId()
                        )
                    }
                }
            }
        }
    }

    override fun createRole() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY)
        }
    }

    /**
     * Unless the call is redirected, the callback is neither stored nor called, so a caller
     * waiting on it gets no result from this class.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, callback)
        }
    }

    override fun gameReconnection() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this, *ArrayHelper.EMPTY)
        }
    }

    /**
     * The identity getters return an empty string when not redirected, while a redirected call may
     * still return null through the nullable cast.
     */
    override fun getPassportAppId(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            return runtimeDirector.invocationDispatch(20, this, *ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    override fun getRoleId(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    override fun getRoleLevel(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    override fun getServerId(): String? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String?
        }
        return ""
    }

    /**
     * The feature checks answer false by default, so callers see the feature as unavailable unless
     * the dispatcher answers. A null or non-Boolean dispatcher result throws on the cast.
     */
    override fun hasCustomerService(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            return runtimeDirector.invocationDispatch(17, this, *ArrayHelper.EMPTY) as Boolean
        }
        return false
    }

    override fun hasForum(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            return runtimeDirector.invocationDispatch(15, this, *ArrayHelper.EMPTY) as Boolean
        }
        return false
    }

    override fun hasScanLogin(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return runtimeDirector.invocationDispatch(13, this, *ArrayHelper.EMPTY) as Boolean
        }
        return false
    }

    /**
     * No setup is done here with the Application unless index 4 is redirected.
     */
    override fun init(context: Application) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, context)
        }
    }

    override fun onGameExit() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameInitSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY)
        }
    }

    override fun openCustomerService() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, *ArrayHelper.EMPTY)
        }
    }

    override fun openForum() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, *ArrayHelper.EMPTY)
        }
    }

    override fun openPersonalInfo() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this, *ArrayHelper.EMPTY)
        }
    }

    override fun openScanCode(params: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, params)
        }
    }

    /**
     * The notify callback is kept only if the dispatcher handles it; locally it is dropped.
     */
    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, callback)
        }
    }

    /**
     * All three arguments may be null, and they are forwarded exactly as given.
     */
    override fun setAccount(uid: String?, token: String?, account: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, uid, token, account)
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
