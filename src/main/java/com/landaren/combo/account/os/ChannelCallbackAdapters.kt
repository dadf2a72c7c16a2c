/*
 * Gives ChannelProxyModule its platform callbacks as aliases of the proxy callbacks, except for
 * login. LoginCallbackAdapter sends the channel's sign-in through the module's combo login verify
 * before the game hears of it.
 */
package com.landaren.combo.account.os

import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

// The channel plugin's callbacks for ChannelProxyModule: the same as MDKOSModule's, except login.

typealias UserCenterCallbackAdapter = UserCenterProxyCallback
typealias InitNotifyCallback = RealInitNotifyCallback
typealias LogoutCallbackAdapter = LogoutProxyCallback
typealias SwitchRoleCallbackAdapter = SwitchRoleProxyCallback
typealias ProductInfoCallbackAdapter = ProductInfosProxyCallback
typealias PromotionalMessageCallbackAdapter = PromotionalMessageProxyCallback
typealias RegisterNotifyCallbackAdapter = MiHoYoSDKNotifyCallback

class BindCallbackAdapter(module: ChannelProxyModule, callback: IAccountModule.IGuestBindCallback) : GuestBindProxyCallback(callback)

/** The channel's sign-in becomes the combo login of [module]; [LoginComboCallback] answers [callback]. */
class LoginCallbackAdapter(private val module: ChannelProxyModule, val callback: IAccountModule.ILoginCallback) : LoginCallback {
    /**
     * In startComboLogin, the request's guest and token become the session's guest flag and
     * channel token; country_code is sent alongside.
     */
    override fun onSuccess(params: LoginCallbackParams) = module.startComboLogin(
        JSONObject().put("uid", params.uid).put("token", params.token).put("guest", params.isGuest)
            .put("country_code", params.country),
        LoginComboCallback(this, params)
    )

    /**
     * A null message becomes an empty one inside the RuntimeException handed on.
     */
    override fun onFailed(code: Int, msg: String?) = callback.onFailed(code, RuntimeException(msg ?: ""))

    override fun onCancel() = callback.onCancel()
}
