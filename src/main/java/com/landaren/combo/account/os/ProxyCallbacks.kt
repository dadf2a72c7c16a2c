/*
 * Adapts the platform's callbacks to the game's account callbacks. Most turn a platform event into
 * onResult with a code, 0 for success. Login, cloud game login and product list successes go
 * through MDKOSModule first. The two account switch classes chain the platform's notice to the
 * game as the account_switch notify.
 */
package com.landaren.combo.account.os

import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.LogoutCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.entity.LogoutResultEntity
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAInternal
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.view.ProgressViewUtils

// The platform's callbacks, each handing its result to the game's callback of the account module.

open class LogoutProxyCallback(private val callback: IAccountModule.IResultCallback?) : LogoutCallback {
    /**
     * Success always answers 0 with the platform's message; a null callback drops both results.
     */
    override fun onLogoutSuccess(logoutResultEntity: LogoutResultEntity) {
        callback?.onResult(0, logoutResultEntity.message)
    }

    /**
     * The entity's code goes on unchanged.
     */
    override fun onLogoutFailed(logoutResultEntity: LogoutResultEntity) {
        callback?.onResult(logoutResultEntity.code, logoutResultEntity.message)
    }
}

/**
 * Switch role reports the platform's logout result in the same way.
 */
class SwitchRoleProxyCallback(callback: IAccountModule.ISwitchRoleCallback) : LogoutProxyCallback(callback)

class UserCenterProxyCallback(private val callback: IAccountModule.IUserCenterCallback) : UserCenterCallback {
    /**
     * Closing is the only event, answered as 0 with "close".
     */
    override fun onClose() = callback.onResult(0, "close")
}

open class GuestBindProxyCallback(private val callback: IAccountModule.IGuestBindCallback) : BindCallback {
    /**
     * Bind answers 0 on success, the platform's code on failure and -2 on cancel; a null failure
     * message is sent empty.
     */
    override fun onSuccess() = callback.onResult(0, "bind success")

    override fun onFailed(code: Int, msg: String?) = callback.onResult(code, msg ?: "")

    override fun onCancel() = callback.onResult(AccountModule.CODE_CANCEL, "cancel")
}

class LoginProxyCallback(private val callback: IAccountModule.ILoginCallback) : LoginCallback {
    /**
     * Success is handed to MDKOSModule.onLoginSuccess together with the game's callback.
     */
    override fun onSuccess(params: LoginCallbackParams) = MDKOSModule.onLoginSuccess(callback, params)

    /**
     * Failure and cancel reach the game directly, with the message wrapped in a RuntimeException.
     */
    override fun onFailed(code: Int, msg: String?) = callback.onFailed(code, RuntimeException(msg ?: ""))

    override fun onCancel() = callback.onCancel()
}

class CloudGameLoginCallback(private val callback: IAccountModule.ILoginCallback) : LoginCallback {
    /**
     * Success goes through MDKOSModule.onCloudGameAlreadyLogin instead of the normal login path.
     */
    override fun onSuccess(params: LoginCallbackParams) = MDKOSModule.onCloudGameAlreadyLogin(callback, params)

    override fun onFailed(code: Int, msg: String?) = callback.onFailed(code, RuntimeException(msg ?: ""))

    override fun onCancel() = callback.onCancel()
}

/** The user agreement's answer after a cloud game login: the game hears of the login once it is agreed. */
class CloudGameAlreadyLoginCallback(
    private val callback: IAccountModule.ILoginCallback,
    private val entity: IAccountModule.ComboLoginResponseEntity,
) : IUAInternal.IShowCallback {
    /**
     * The game hears of the success before the progress view on SDKConfig's activity is hidden.
     */
    override fun onAgree() {
        callback.onSuccess("login success after cloud game login", entity)
        ProgressViewUtils.hide(SDKConfig.getInstance().activity)
    }

    /**
     * Refusal reaches the game as a failure with the agreement's code; through AccountModule's
     * Answer, a code 0 would be sent as -1.
     */
    override fun onRefuse(code: Int, msg: String) {
        callback.onFailed(code, RuntimeException(msg))
        ProgressViewUtils.hide(SDKConfig.getInstance().activity)
    }
}

class ProductListProxyCallback(
    private val data: String?,
    private val callback: IOSChannelModule.IProductListCallback,
) : ProductPriceCallback {
    /**
     * Keeps the request's data and hands it, with the entities, to
     * MDKOSModule.onGetProductListSuccess; whether the answer came from cache is not used.
     */
    override fun onSuccess(entities: MutableList<ProductPriceEntity>, isCacheHit: Boolean) =
        MDKOSModule.onGetProductListSuccess(data, entities, callback)

    override fun onFailed(desc: String?) = callback.onFailure(desc ?: "")
}

/** Products as the platform lists them (goods plat, or the products set), each entity's map. */
open class ProductInfosProxyCallback(private val callback: IOSChannelModule.IProductListCallback) : ProductPriceCallback {
    /**
     * Each entity becomes its own map, and isCacheHit is not used.
     */
    override fun onSuccess(entities: MutableList<ProductPriceEntity>, isCacheHit: Boolean) =
        callback.onSuccess(entities.map { it.toMap() })

    override fun onFailed(desc: String?) = callback.onFailure(desc ?: "")
}

/**
 * Goods plat lookups use the same mapping.
 */
class GoodsListProxyCallback(callback: IOSChannelModule.IGoodsListCallback) : ProductInfosProxyCallback(callback)

class PromotionalMessageProxyCallback(private val callback: IOSChannelModule.IPromotionalMessageCallback) :
    IPayModule.PromotionalMessageCallback {
    /**
     * A null message is sent as an empty string.
     */
    override fun onResult(code: Int, msg: String?) = callback.onResult(code, msg ?: "")
}

/** Tells the game, as the notify `account_switch`, that the platform's account changed. */
class RealInitNotifyCallback : IAccountModule.IMiHoYoSDKNotifyCallback {
    /**
     * The notify carries an empty payload, so the game only learns that the switch happened.
     */
    override fun onAccountSwitch() = InvokeNotify.notify("account_switch", "")
}

class MiHoYoSDKNotifyCallback(private val callback: IAccountModule.IMiHoYoSDKNotifyCallback) :
    com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback {
    /**
     * Forwards the platform's account switch to the given callback; a RealInitNotifyCallback, for
     * example, turns it into the notify.
     */
    override fun onAccountSwitch() = callback.onAccountSwitch()
}
