package com.landaren.combo.account.os

import android.text.TextUtils

import com.torvinor.forMDKOS.data.PayData
import com.torvinor.forMDKOS.lifecycle.abstraction.IActivityLifecycle
import com.torvinor.forMDKOS.lifecycle.abstraction.IAppLifecycle
import com.torvinor.forMDKOS.module.abstraction.IConfigModule
import com.torvinor.forMDKOS.module.abstraction.IInfoModule
import com.torvinor.forMDKOS.module.abstraction.IPayModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.drm.DrmManager
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.platform.utilities.LifecycleIdHelper
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.callback.InitCallback
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import com.dalvivex.sdk.platform.module.login.LoginManager

import java.util.ArrayList

import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.module.other.view.MovableImageViewUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton that adapts the combo account and channel interfaces onto the module objects taken
 * from MDKModuleProvider. Most overrides wrap the caller's callback in a proxy class and forward
 * it. The ones with empty bodies or constant returns do nothing on this channel. Being an object,
 * its init block runs once, on first access.
 */
object MDKOSModule : BaseOSAccountModule(), IGameLifecycle {

    /**
     * Written with its full package name because the imported IAccountModule from
     * com.landaren.combo.interf is a different interface with the same simple name.
     */
    private val accountModule: com.torvinor.forMDKOS.module.abstraction.IAccountModule
    private val payModule: IPayModule
    private val infoModule: IInfoModule
    private val configModule: IConfigModule
    private val activityLifecycle: IActivityLifecycle
    private val appLifecycle: IAppLifecycle

    /**
     * All six references are resolved once here and never reassigned, so every later call reaches
     * the same provider instances.
     */
    init {
        accountModule = MDKModuleProvider.getAccountModule()
        payModule = MDKModuleProvider.getPayModule()
        infoModule = MDKModuleProvider.getInfoModule()
        configModule = MDKModuleProvider.getConfigModule()
        activityLifecycle = MDKModuleProvider.getActivityLifecycle()
        appLifecycle = MDKModuleProvider.getAppLifecycle()
        // The observer argument o is ignored and only the status is matched. ON_START reports the
        // app as brought forward, and ON_DESTROY is forwarded to the activity lifecycle. Any other
        // status falls through the when with no effect.
        LifecycleManager.registerActivityObserver { o, arg ->
            when (arg) {
                ActivityStatus.ON_START -> appLifecycle.onAppForward()
                ActivityStatus.ON_DESTROY -> activityLifecycle.onDestroy()
            }
        }
    }

    override fun hasUserCenter(): Boolean {
        return accountModule.hasUserCenter()
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        accountModule.switchRole(SwitchRoleProxyCallback(callback))
    }

    /**
     * The callbacks passed to the empty-bodied methods in this object are never invoked.
     */
    override fun levelUp() {
    }

    /**
     * 退出登录
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {

        accountModule.logout(LogoutProxyCallback(callback))

    }

    /**
     * 打开个人中心
     */
    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        accountModule.openUserCenter(UserCenterProxyCallback(callback))
    }

    override fun closeUserCenter() {
    }

    /**
     * This channel reports false here and in isAccountRealName whatever the account, while
     * getBindState below asks the info module.
     */
    override fun isAccountBindMobile(): Boolean {
        return false
    }

    override fun isAccountRealName(): Boolean {
        return false
    }

    /**
     * The info module's value is passed through unchanged and may be null.
     */
    override fun getBindState(): String? {
        return infoModule.bindState
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        accountModule.bindGuest(GuestBindProxyCallback(callback))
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
        callback: IAccountModule.IPayCallback,
    ) {
        // A null amount becomes 0. Every other field goes into PayData as given, nulls included.
        val payData = PayData(
            amount ?: 0,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            goodsPlat,
            bizMeta
        )
        // ProxyPayCallback is built with no reference to callback, so the value stored in
        // CallbackManager here is the only link between this payment and the caller's callback. It
        // must be stored before pay starts.
        CallbackManager.setPayCallback(callback)
        payModule.pay(payData, ProxyPayCallback())
    }

    /**
     * Returning null means no extra create-order parameters are added.
     */
    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    override fun getAccountId(): String {

        // Fallback chain: the configured accountId first, then the uid of the current account
        // entity, then an empty string. The result is never null.
        return SdkConfig.getInstance().accountId ?: SdkConfig.getInstance().currentAccountEntity?.uid ?: ""

    }

    override fun getAccountType(): String {

        // Same chain for the type. The entity's type is converted with toString, so a type of 1
        // yields "1".
        return SdkConfig.getInstance().accountType ?: SdkConfig.getInstance().currentAccountEntity?.type?.toString()
            ?: ""

    }

    override fun getPassportAppId(): String {
        return PassportOSHelper.getPassportAppId() ?: ""
    }

    override fun needGuardian() {
        accountModule.doGuardian()
    }

    override fun gameReconnection() {
        ComboLoginManager.gameReconnection()
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        // Unlike login, this path always initializes the login lifecycle id before logging in.
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.OS, SDKInfo.deviceId())
        accountModule.login(CloudGameLoginCallback(callback))
    }

    override fun needRealName() {
        accountModule.doRealName()
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        // The lifecycle id is set before login only when the "initLogBeforeLogin" gray switch is
        // on. Otherwise login proceeds without this step.
        if (DrmManager.isGray("initLogBeforeLogin")) {
            LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.OS, SDKInfo.deviceId())
        }
        accountModule.login(LoginProxyCallback(callback))

    }

    override fun getProductList(
        currency: String?,
        data: String?,
        callback: IOSChannelModule.IProductListCallback,
    ) {
        // The raw data string is also handed to the proxy callback so the returned prices can
        // later be matched against it in onGetProductListSuccess.
        payModule.getProductList(currency, data, ProductListProxyCallback(data, callback))
    }

    override fun getProductListFromGoodsPlat(data: String?,
                                             callback: IOSChannelModule.IGoodsListCallback
    ) {
        payModule.getProductListFromGoodsPlat(data, GoodsListProxyCallback(callback))
    }

    /**
     * Builds one map per element of the data JSON array, in the array's order. Each map is the
     * price entity with the same product_id plus that element's price_tier. Elements that are not
     * objects, have an empty product_id or have no matching entity are dropped. Example: data
     * [{"product_id":"a","price_tier":"t1"},{"product_id":"b"}] with prices only for "a" gives one
     * map, holding "a"'s fields and priceTier "t1".
     */
    internal fun onGetProductListSuccess(
        data: String?,
        priceInfoList: List<ProductPriceEntity?>,
        callback: IOSChannelModule.IProductListCallback,
    ) {
        // Text that is not a JSON array throws JSONException here, before any callback runs.
        val dataList = JSONArray(data)
        val jsonList: MutableList<Map<String, Any?>?> = ArrayList()
        for (i in 0 until dataList.length()) {
            val dataObject = dataList.optJSONObject(i)
            if (dataObject != null) {
                val dataProductId = dataObject.optString("product_id")
                // optString returns an empty string when price_tier is absent, so priceTier is
                // then "".
                val dataPriceTier = dataObject.optString("price_tier")
                if (!TextUtils.isEmpty(dataProductId)) {
                    for (entity in priceInfoList) {
                        // A null element met in priceInfoList before a match throws
                        // NullPointerException. The break below means only the first entity with a
                        // matching id is used.
                        if (TextUtils.equals(entity!!.productId, dataProductId)) {
                            // Map plus replaces an existing key. priceTier therefore overrides any
                            // same-named key from toMap, and currencySymbol is added or
                            // overwritten only when the entity's symbol is non-empty.
                            val obj = entity.toMap()
                                .plus("priceTier" to dataPriceTier)
                                .let {
                                    if (!TextUtils.isEmpty(entity.currencySymbol)) {
                                        it.plus("currencySymbol" to entity.currencySymbol)
                                    } else {
                                        it
                                    }
                                }
                            jsonList.add(obj)
                            break
                        }
                    }
                }
            }
        }
        // Always called once the loop ends, even with an empty list.
        callback.onSuccess(jsonList)
    }

    override fun setProducts(data: String?, callback: IOSChannelModule.IProductListCallback) {
        payModule.setProducts(data, ProductInfosProxyCallback(callback))
    }


    override fun showPromotionalMessage(callback: IOSChannelModule.IPromotionalMessageCallback) {
        payModule.showPromotionalMessage(PromotionalMessageProxyCallback(callback))
    }

    override fun logoutType(): IChannelModule.LogoutType {

        // Numeric codes from the account module are mapped to logout types. Any unlisted value is
        // treated the same as 100, LOGOUT_NOT_LOGIN.
        return when (accountModule.logoutType) {
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT

            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG

            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG

            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN

            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN

            else -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN

        }
    }

    override fun exitType(): IChannelModule.ExitType {

        // Unlisted codes are treated the same as 200, EXIT_TYPE_NO_IMPLEMENT.
        return when (accountModule.exitType) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT

            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG

            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG

            else -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
        }
    }


    override fun getAsteriskAccountName(): String {
        // A null masked name becomes an empty string.
        return accountModule.asteriskName ?: ""
    }

    override fun invalidLoginState() {
        // Only the current account entity is cleared, so getAccountId afterwards still returns the
        // configured accountId if one is set. Every registered notify callback then receives
        // onAccountSwitch.
        SdkConfig.getInstance().clearCurrentAccountEntity()
        LoginManager.getInstance().notifyCallbacks.onEach {
            it.onAccountSwitch()
        }
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // Order: init start is reported, the internal notify callback is registered,
        // configModule.init is requested, then the product list cache is emptied. The cache is
        // emptied after init returns, regardless of its outcome.
        ComboLoginManager.gameInitStart()
        registerNotifyCallback(RealInitNotifyCallback())

        configModule.init(object : InitCallback {
            override fun onSuccess() {
                ComboLoginManager.gameInitSuccess()
                // The caller's onSuccess runs only from inside this block, while the logo step
                // below does not wait for it.
                ComboLoginManager.checkNotification {
                    callback.onSuccess("init success")
                }

                val sdkConfig = SdkConfig.getInstance()
                // The logo is shown only when both the SDK init config and the Vietnam runtime
                // config enable it.
                if (sdkConfig.initConfig.enableLogo18 && ConfigCenter.runtimeConfig().vietnamRunTimeConfig().enableLogo18) {
                    MovableImageViewUtils.show(SDKConfig.getInstance().activity)
                }
            }

            override fun onFailed(desc: String?) {
                // Failure always reports code 0, and a null description becomes an empty message.
                callback.onFailed(0, RuntimeException(desc ?: ""))
            }
        })
        /**
         * 初始化时候清除
         */
        payModule.updateProductListCache(emptyList())
    }

    override fun onGameEnter(userId: String, region: String) {
        // userId and region are not used. The game data comes from the SDKData singleton.
        val gameParam = SDKData.getInstance().gameData
        infoModule.enterGame(gameParam)
    }

    override fun setEnvironment(env: Int) {
        // The environment number is sent as its decimal string, for example 2 becomes "2".
        configModule.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {
        configModule.setLanguage(lang)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {

        // Each registration wraps the callback in a new MiHoYoSDKNotifyCallback adapter.
        accountModule.registerNotifyCallbacks(miHoYoSDKNotifyCallback(callback))
    }

    private fun miHoYoSDKNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) =
        MiHoYoSDKNotifyCallback(callback)

    // ****** 内部回调 *********

    internal fun onCloudGameAlreadyLogin(
        callback: IAccountModule.ILoginCallback,
        params: LoginCallbackParams,
    ) {
        // A null uid becomes "" in the channel entity.
        val entity = IAccountModule.ChannelLoginResponseEntity(
            params.token,
            params.uid ?: "",
            params.isGuest,
            params.isNewRegister,
            params.loginMethod
        )

        // Reuses the verify result that ComboLoginManager has stored instead of running a new
        // combo login.
        val loginVerifyEntity = ComboLoginManager.getLoginVerifyEntity()

        // When no verify entity is stored, the login fails and the progress view is hidden.
        if (loginVerifyEntity != null) {
            // JSONObject throws JSONException if the stored data is not JSON object text.
            val comboEntity = IAccountModule.ComboLoginResponseEntity(
                entity,
                loginVerifyEntity.openId,
                loginVerifyEntity.comboToken,
                SDKInfo.deviceId(),
                SDKInfo.getChannelId(),
                SDKInfo.getEnvInfo().appId,
                loginVerifyEntity.accountType,
                JSONObject(loginVerifyEntity.data)
            )

            // Without a UA component the login succeeds at once and the progress view is hidden.
            // Otherwise token, uid and guest are serialized to JSON for showWithToken.
            // CloudGameAlreadyLoginCallback, holding the caller's callback and comboEntity, then
            // delivers the result, and this branch does not hide the progress view itself.
            if (ComboInternal.uaInternal() == null) {
                FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                callback.onSuccess("login success after cloud game login", comboEntity)
                ProgressViewUtils.hide(SDKConfig.getInstance().activity)
            } else {
                FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                val para = GsonUtils.toString(
                    mutableMapOf(
                        "token" to params.token,
                        "uid" to params.uid,
                        "guest" to params.isGuest
                    )
                )
                ComboInternal.uaInternal()?.showWithToken(
                    para,
                    CloudGameAlreadyLoginCallback(
                        callback,
                        comboEntity
                    )
                )

            }
        } else {
            // Failure uses AccountModule.CODE_FAILED and hides the progress view, matching the
            // no-UA success branch.
            callback.onFailed(AccountModule.CODE_FAILED, RuntimeException("no combo login after cloud game login"))
            ProgressViewUtils.hide(SDKConfig.getInstance().activity)
        }

    }

    internal fun onLoginSuccess(
        callback: IAccountModule.ILoginCallback,
        params: LoginCallbackParams,
    ) {
        // JSONObject.put with a null value removes the key, so a null uid or country is simply
        // left out. A JSONException is only logged, and the combo login still starts with whatever
        // keys were added.
        val loginReq = JSONObject()
        try {
            loginReq.put("uid", params.uid)
            loginReq.put("token", params.token)
            loginReq.put("guest", params.isGuest)
            loginReq.put("country_code", params.country)
        } catch (e: JSONException) {
            LogUtils.d("login result is not type of json", e)
        }

        // The combo login result decides which of the three outcomes reaches the caller's
        // callback.
        startComboLogin(loginReq, object : ComboLoginManager.IComboLoginCallback {

            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                // The tips and the tracking event come before the entities are built, so they
                // happen even if parsing verifyEntity.data below throws.
                MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                val entity = IAccountModule.ChannelLoginResponseEntity(
                    params.token,
                    params.uid ?: "",
                    params.isGuest,
                    params.isNewRegister,
                    params.loginMethod
                )
                // JSONObject throws JSONException when verifyEntity.data is not JSON object text.
                val comboEntity = IAccountModule.ComboLoginResponseEntity(
                    entity,
                    verifyEntity.openId,
                    verifyEntity.comboToken,
                    SDKInfo.deviceId(),
                    SDKInfo.getChannelId(),
                    SDKInfo.getEnvInfo().appId,
                    verifyEntity.accountType,
                    JSONObject(verifyEntity.data)
                )
                // Success is reported with an empty message, unlike the cloud game path.
                callback.onSuccess("", comboEntity)
            }

            override fun onFailed(code: Int, message: String) {
                // The failure code and message from the combo login are passed on unchanged, with
                // the message wrapped in a RuntimeException.
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                callback.onFailed(code, RuntimeException(message))
            }


            override fun onCanceled() {
                // A cancelled combo login is reported as a cancel, not as a failure.
                callback.onCancel()
            }
        })
    }

}
