/*
 * Implements the account interface by forwarding each call to the SDK proxy singleton, or to the
 * login manager singleton for notify callbacks, and holds no state of its own. Login, logout,
 * binding, role switching and the user center report results only through the callbacks the caller
 * passes in. A few queries return fixed values without asking the SDK.
 */
package com.torvinor.forMDKOS.module.implementation

import com.torvinor.forMDKOS.module.abstraction.IAccountModule
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.LogoutCallback
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.entity.LogoutResultEntity
import com.dalvivex.sdk.platform.module.login.LoginManager

/**
 * Note: 版本模块：账号系统模块
 */
class CommonAccountModule : IAccountModule {

    override fun login(callback: LoginCallback) {
        MiHoYoSDKProxy.getInstance().login(callback)
    }

    override fun logout(callback: LogoutCallback) {
        MiHoYoSDKProxy.getInstance().logout(callback)
    }

    override fun getAsteriskName(): String {
        return MiHoYoSDKProxy.getInstance().desenAccountName
    }

    override fun bindGuest(callback: BindCallback) {
        MiHoYoSDKProxy.getInstance().bind(callback)
    }

    override fun switchRole(callback: LogoutCallback) {
        // The caller's callback is wrapped in a new LogoutCallback that relays success and failure
        // with the same entity, rather than being passed straight through as logout does.
        MiHoYoSDKProxy.getInstance().switchRole(object : LogoutCallback {
            override fun onLogoutSuccess(logoutResultEntity: LogoutResultEntity) {
                callback.onLogoutSuccess(logoutResultEntity)
            }

            override fun onLogoutFailed(logoutResultEntity: LogoutResultEntity) {
                callback.onLogoutFailed(logoutResultEntity)
            }
        })
    }

    override fun doRealName() {
        MiHoYoSDKProxy.getInstance().realName()
    }

    override fun doGuardian() {
        MiHoYoSDKProxy.getInstance().guardian()
    }

    override fun openUserCenter(callback: UserCenterCallback) {
        MiHoYoSDKProxy.getInstance().openUserCenter(callback)
    }

    /**
     * Fixed to true, not read from the SDK.
     */
    override fun hasUserCenter(): Boolean = true

    /**
     * Fixed code; the SDK is not consulted.
     */
    override fun getExitType(): Int = 201

    override fun getLogoutType(): Int = 103

    override fun exit() {
        // Not Supported
    }

    override fun getNotifyCallbacks(): List<IMiHoYoSDKNotifyCallback> {
        return LoginManager.getInstance().notifyCallbacks
    }

    /**
     * The nullable argument is passed on unchecked, so any null handling is left to the login
     * manager.
     */
    override fun registerNotifyCallbacks(notifyCallback: IMiHoYoSDKNotifyCallback?) {
        LoginManager.getInstance().registerMiHoYoSDKNotifyCallback(notifyCallback)
    }
}
