/*
 * Adapts a channel plugin, located by class name at construction, to the account and OS channel
 * module interfaces. The constructor reflectively calls the class's static getInstance and keeps
 * the result, then forwards activity start and destroy events to it. Most operations install an
 * adapter on the plugin before calling the matching plugin method, so the result reaches the
 * caller's callback. When the plugin instance is null, plugin calls are skipped and the
 * plugin-backed queries return defaults such as false, "" or the NOT_DIALOG types. Payment keeps
 * the caller's callback in CallbackManager, and a product price lookup merges the plugin's prices
 * into the caller's JSON product list.
 */
package com.landaren.combo.account.os

import android.text.TextUtils
import com.torvinor.forMDKOS.PluginImpl
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import org.json.JSONArray

class ChannelProxyModule(@JvmField val className: String) : BaseOSAccountModule() {

    @JvmField
    val channelImpl : PluginImpl?

    init {
        // Reflection failures propagate out of the constructor: a missing class or a missing
        // no-argument getInstance throws. Because invoke receives null as the receiver,
        // getInstance must be static.
        val clazz = Class.forName(className)
        // A null return leaves channelImpl null, and every later call becomes a no-op. A non-null
        // object of another type throws ClassCastException here.
        channelImpl = clazz.getMethod("getInstance").invoke(null) as PluginImpl?

        LifecycleManager.registerActivityObserver { _, arg ->
            if (arg == ActivityStatus.ON_START) {
                channelImpl?.onAppForward()
            } else if (arg == ActivityStatus.ON_DESTROY) {
                channelImpl?.onDestroy()
            }
        }
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Channel plugins report the logout type as a numeric code
        return when (channelImpl?.logoutType) {
            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            else -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
        }
    }

    override fun exitType(): IChannelModule.ExitType {
        // Channel plugins report the exit type as a numeric code
        return when (channelImpl?.exitType) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
        }
    }

    override fun hasUserCenter(): Boolean {
        return channelImpl?.hasUserCenter() ?: false
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        // The callback is set before openUserCenter so the plugin has it when it reports.
        channelImpl?.setUserCenterCallback(UserCenterCallbackAdapter(callback))
        channelImpl?.openUserCenter()
    }

    override fun closeUserCenter() {
    }

    override fun isAccountBindMobile(): Boolean {
        return false
    }

    override fun isAccountRealName(): Boolean {
        return false
    }

    override fun getBindState(): String {
        return channelImpl?.bindState ?: ""
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {

    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {

    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun getAsteriskAccountName(): String {
        return channelImpl?.getAsteriskName(hashMapOf()) ?: ""
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    /**
     * The current account entity is cleared first, so every registered notify callback sees no
     * current account when onAccountSwitch fires.
     */
    override fun invalidLoginState() {
        SdkConfig.getInstance().clearCurrentAccountEntity()
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }

    override fun getAccountId(): String {
        return ""
    }

    override fun getAccountType(): String {
        return ""
    }

    override fun getPassportAppId(): String {
        return ""
    }

    /**
     * The init start is recorded and the notify callback registered before the plugin's init runs,
     * so notifications raised during init are delivered.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        ComboLoginManager.gameInitStart()
        registerNotifyCallback(InitNotifyCallback())
        channelImpl?.setInitCallback(InitCallbackAdapter(callback))
        channelImpl?.init()
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        TODO("Not yet implemented")
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        // The adapter receives this module as well as the caller's callback.
        channelImpl?.setLoginCallback(LoginCallbackAdapter(this, callback))
        channelImpl?.login()
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        channelImpl?.setLogoutCallback(LogoutCallbackAdapter(callback))
        channelImpl?.logout()
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl?.setSwitchRoleCallback(SwitchRoleCallbackAdapter(callback))
        channelImpl?.switchRole(hashMapOf())
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        channelImpl?.setBindCallback(BindCallbackAdapter(this, callback))
        channelImpl?.bind()
    }

    override fun levelUp() {
        channelImpl?.onLevelUp(SDKData.getInstance().gameData)
    }

    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IAccountModule.IPayCallback
    ) {
        // The caller's callback is not given to the plugin; the plugin gets a ProxyPayCallback,
        // and the caller's callback is stored in CallbackManager.
        CallbackManager.setPayCallback(callback)
        channelImpl?.setPayCallback(ProxyPayCallback())
        // All nullable order fields pass through unchanged, and the current game data is appended.
        channelImpl?.pay(amount, gameProductId, productName, productDesc, expend, orderId, currency, foreignSerial, encodeOrder, goodsPlat, bizMeta, SDKData.getInstance().gameData)
    }

    override fun gameReconnection() {
        ComboLoginManager.gameReconnection()
    }

    override fun needGuardian() {
        channelImpl?.guardian()
    }

    override fun needRealName() {
        channelImpl?.realName()
    }

    override fun getProductListFromGoodsPlat(data: String?, callback: IOSChannelModule.IGoodsListCallback) {

    }

    override fun getProductList(
        currency: String?,
        data: String?,
        callback: IOSChannelModule.IProductListCallback
    ) {
        // A new price callback is built on every call, capturing this call's data and callback.
        channelImpl?.setProductPriceCallback(object : ProductPriceCallback{
            override fun onSuccess(entities: MutableList<ProductPriceEntity>, isCacheHit: Boolean) {
                onGetProductListSuccess(data, entities, callback)
            }

            override fun onFailed(desc: String) {
                callback.onFailure(desc)
            }
        })
        channelImpl?.getProductList(currency, data)
    }

    private fun onGetProductListSuccess(data: String?, entities: MutableList<ProductPriceEntity>, callback: IOSChannelModule.IProductListCallback) {
        // data must be JSON array text, otherwise the constructor throws inside the plugin's
        // success callback. Result order follows data, not entities. For example,
        // [{"product_id":"a","price_tier":"t1"},{"product_id":"b"}] with only "a" priced yields
        // one map: a's fields plus priceTier "t1". "b" is dropped.
        val jsonArray = JSONArray(data)
        val ret = ArrayList<Map<String, Any?>>()
        for (i in 0 until jsonArray.length()) {
            // Non-object elements are skipped. A missing product_id or price_tier reads as ""
            // through optString.
            val jsonObject = jsonArray.optJSONObject(i)
            if (jsonObject != null) {
                val productId = jsonObject.optString("product_id")
                val priceTier = jsonObject.optString("price_tier")
                val res = entities.find {
                    TextUtils.equals(it.productId, productId)
                }
                if (!TextUtils.isEmpty(productId)) {
                    // A product with no matching entity yields null here and is left out. plus
                    // returns a new map in which the added key overrides one of the same name.
                    val curr = res?.toMap()?.plus("priceTier" to priceTier)
                    var cur  = curr
                    // currencySymbol is added only when it is non-empty.
                    res?.currencySymbol?.let {
                        if (!TextUtils.isEmpty(it))
                            cur = curr?.plus("currencySymbol" to it)
                    }
                    cur?.let {
                        ret.add(it)
                    }
                }
            }
        }
        callback.onSuccess(ret)
    }

    override fun setProducts(data: String?, callback: IOSChannelModule.IProductListCallback) {
        channelImpl?.setProductInfoCallback(ProductInfoCallbackAdapter(callback))
        channelImpl?.setProducts(data)
    }

    override fun showPromotionalMessage(callback: IOSChannelModule.IPromotionalMessageCallback) {
        channelImpl?.setPromotionalMessageCallback(PromotionalMessageCallbackAdapter(callback))
        channelImpl?.showPromotionalMessage()
    }

    override fun setEnvironment(env: Int) {
        // The plugin takes the environment as text, so 2 is sent as "2".
        channelImpl?.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {
        // The plugin takes language as a map, with the value stored under "default_key".
        channelImpl?.setLanguage(hashMapOf("default_key" to lang))
    }

    override fun onGameEnter(userId: String, region: String) {
        // userId and region are not forwarded; the plugin receives the shared game data instead.
        channelImpl?.onEnterGame(SDKData.getInstance().gameData)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        channelImpl?.setNotifyCallback(RegisterNotifyCallbackAdapter(callback))
    }
}
