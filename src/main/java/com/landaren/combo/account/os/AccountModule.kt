/*
 * Exposes the account module to the game by string name. init chooses the module once, and every
 * lifecycle call is forwarded to it. Dispatcher maps each function name to one of three kinds of
 * call. A getter is answered at once as plain text. An asynchronous call has its result posted by
 * Answer to the game's callback id. A fire-and-forget call is acknowledged with 0. The codes sent
 * back are 0 for success, -1 failed, -2 cancel, -3 unknown, and -10 for an unknown name.
 */
package com.landaren.combo.account.os

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/**
 * Key `login`: the account module of the game's channel. A channel plugin named by the game's
 * `combo_channel_plugin` setting (a class name) is run through [ChannelProxyModule]; without one, the SDK's own
 * platform through [MDKOSModule].
 */
object AccountModule : IComboModuleInterfaceRoot, IGameLifecycle {
    /**
     * Also used when a failure arrives with code 0, so that it never reads as success.
     */
    const val CODE_FAILED = -1
    const val CODE_CANCEL = -2
    const val CODE_UNKNOWN = -3

    /**
     * Set only by init. Reading it before init throws, so every forwarded call and every dispatch
     * needs init first.
     */
    lateinit var module: BaseOSAccountModule
        private set

    override fun init(context: Application) {
        // getIdentifier gives 0 when the app has no such string; like an empty value, that selects
        // MDKOSModule.
        val id = context.resources.getIdentifier("combo_channel_plugin", "string", context.packageName)
        val plugin = if (id == 0) "" else context.getString(id)
        module = if (plugin.isEmpty()) MDKOSModule else ChannelProxyModule(plugin)
        module.init(context)
    }

    override fun setEnvironment(env: Int) = module.setEnvironment(env)

    override fun setLanguage(lang: String) = module.setLanguage(lang)

    override fun onGameInitStart() = module.onGameInitStart()

    override fun onGameInitSuccess() = module.onGameInitSuccess()

    override fun onGameEnter(userId: String, region: String) = module.onGameEnter(userId, region)

    override fun onGameExit() = module.onGameExit()

    override fun onGameReconnection() = module.onGameReconnection()

    /** Answers each callback of the module on the game's callback id: 0 for success. */
    private class Answer(private val cb: DefaultInvokeCallback) : IAccountModule.ILoginCallback, IAccountModule.IPayCallback,
        IAccountModule.IAccountModuleInitCallback, IAccountModule.ILogoutCallback, IAccountModule.ISwitchRoleCallback,
        IAccountModule.IGuestBindCallback, IAccountModule.IUserCenterCallback, IAccountModule.IExitCallback,
        IOSChannelModule.IGoodsListCallback, IOSChannelModule.IPromotionalMessageCallback {

        // A plain success, such as init or exit, sends the message with code 0.
        override fun onSuccess(msg: String) = cb.callback(0, msg)

        // A login success sends the combo fields plus the channel sign-in as a nested object under
        // channel.
        override fun onSuccess(msg: String, entity: IAccountModule.ComboLoginResponseEntity) = cb.callback(0, msg, JSONObject()
            .put("open_id", entity.openId).put("combo_token", entity.comboToken).put("device_id", entity.deviceId)
            .put("channel_id", entity.platform).put("app_id", entity.appId).put("account_type", entity.accountType)
            .put("data", entity.ext).put("channel", entity.channelLoginEntity.let {
                JSONObject().put("uid", it.uid).put("token", it.token).put("guest", it.isGuest)
                    .put("new_register", it.isNewRegister).put("login_method", it.loginMethod)
            }))

        // A pay success turns ext into JSON and adds order_id. A null orderId removes that key,
        // and a non-null one overrides any ext entry of the same name.
        override fun onSuccess(msg: String, orderId: String?, ext: Map<String, Any?>) =
            cb.callback(0, msg, JSONObject(ext).put("order_id", orderId))

        // A null list entry becomes an empty JSON object, so the array keeps one element per
        // entry.
        override fun onSuccess(list: List<Map<String, Any?>?>) = cb.callback(0, "", org.json.JSONArray(list.map { JSONObject(it ?: emptyMap<String, Any?>()) }))

        // A failure with code 0 is sent as -1: onFailed(0, e) answers (-1, e.message). Other codes
        // pass unchanged.
        override fun onFailed(code: Int, e: Exception) = cb.callback(if (code == 0) CODE_FAILED else code, e.message ?: "")

        override fun onFailure(code: Int, e: Exception) = onFailed(code, e)

        // Product list failures carry only text, so they always answer -1.
        override fun onFailure(msg: String) = cb.callback(CODE_FAILED, msg)

        override fun onCancel() = cb.callback(CODE_CANCEL, "cancel")

        // Cancel and unknown answers use the fixed codes -2 and -3, and a null description is sent
        // as an empty string.
        override fun onCancel(desc: String?) = cb.callback(CODE_CANCEL, desc ?: "")

        override fun onUnknown(desc: String?) = cb.callback(CODE_UNKNOWN, desc ?: "")

        // Results from logout, switch role, guest bind, user center and promotions pass the
        // platform's code unchanged.
        override fun onResult(code: Int, msg: String) = cb.callback(code, msg)
    }

    /**
     * Routes the game's calls by name to module; each invoke builds a fresh callback and Answer
     * for its callback id.
     */
    object Dispatcher : IComboDispatcher {

        /**
         * Getters answer synchronously. A null result becomes an empty string in invokeReturn, and
         * enum answers are sent by name.
         */
        private val getters: Map<String, (BaseOSAccountModule) -> Any?> = mapOf(
            "get_account_id" to { it.getAccountId() },
            "get_account_type" to { it.getAccountType() },
            "get_account_name" to { it.getAccountName() },
            "get_asterisk_account_name" to { it.getAsteriskAccountName() },
            "get_passport_app_id" to { it.getPassportAppId() },
            "get_bind_state" to { it.getBindState() },
            "get_login_data" to { m ->
                m.getLoginData()?.let {
                    // Login data goes out as a JSON object, or as an empty string when the module
                    // has none.
                    JSONObject().put("combo_id", it.comboId).put("open_id", it.openId).put("combo_token", it.token)
                        .put("heartbeat", it.heartBeat).put("guest", it.guest).put("is_new_account", it.isNewAccount)
                        .put("account_type", it.accountType).put("channel_token", it.channelToken).put("data", it.data)
                }
            },
            "get_role_id" to { it.getRoleId() },
            "get_role_level" to { it.getRoleLevel() },
            "get_server_id" to { it.getServerId() },
            "has_user_center" to { it.hasUserCenter() },
            "has_customer_service" to { it.hasCustomerService() },
            "has_forum" to { it.hasForum() },
            "has_scan_login" to { it.hasScanLogin() },
            "is_account_bind_mobile" to { it.isAccountBindMobile() },
            "is_account_real_name" to { it.isAccountRealName() },
            "logout_type" to { it.logoutType().name },
            "exit_type" to { it.exitType().name },
        )

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            val cb = DefaultInvokeCallback(callbackId, "")
            val answer = Answer(cb)
            // Null or malformed params give an empty object, so every str() is null and amount is
            // absent.
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // Absent keys and JSON null give null; other values are sent as text, so
            // {"product_id":12} gives "12".
            fun str(key: String) = if (json.isNull(key)) null else json.opt(key).toString()
            // A getter name is answered at once as plain text and skips the when below.
            getters[functionName]?.let { return cb.callbackPlainText(invokeReturn(functionName, params)) }
            with(module) {
                // Branches that return hand Answer to the module and leave the reply to it; the
                // rest fall through and are acknowledged below. For pay, amount is null without
                // the key, and optInt gives 0 for a value that is not a number.
                when (functionName) {
                    "init" -> return realInit(answer)
                    "login" -> return login(answer)
                    "cloud_game_login" -> return cloudGameLogin(answer)
                    "logout" -> return logout(answer)
                    "logout_without_confirm" -> return logoutWithoutConfirm(answer)
                    "switch_role" -> return switchRole(answer)
                    "guest_bind_phone" -> return guestBindPhone(answer)
                    "open_user_center" -> return openUserCenter(answer)
                    "exit_game" -> return exitGame(answer)
                    "pay" -> return pay(
                        if (json.has("amount")) json.optInt("amount") else null, str("product_id"), str("product_name"),
                        str("product_desc"), str("expend"), str("order_id"), str("currency"), str("foreign_serial"),
                        str("encode_order"), str("goods_plat"), str("biz_meta"), answer
                    )
                    "get_product_list" -> return getProductList(str("currency"), str("data"), answer)
                    "get_product_list_from_goods_plat" -> return getProductListFromGoodsPlat(str("data"), answer)
                    "set_products" -> return setProducts(str("data"), answer)
                    "show_promotional_message" -> return showPromotionalMessage(answer)
                    "close_user_center" -> closeUserCenter()
                    "invalid_login_state" -> invalidLoginState()
                    "need_guardian" -> needGuardian()
                    "need_real_name" -> needRealName()
                    "level_up" -> levelUp()
                    "create_role" -> createRole()
                    "open_customer_service" -> openCustomerService()
                    "open_forum" -> openForum()
                    "open_personal_info" -> openPersonalInfo()
                    "open_scan_code" -> openScanCode(params ?: "")
                    "set_account" -> setAccount(str("uid"), str("token"), str("account"))
                    else -> {
                        // A negative callback id gets no answer, even for an unknown name.
                        if (callbackId >= 0) cb.callback(-10, "no such method: $functionName found in combo.")
                        return
                    }
                }
            }
            // Sent as soon as the call returns, without waiting for any effect the call starts.
            if (callbackId >= 0) cb.callback(0, "")
        }

        /**
         * An unknown name returns an error JSON whose ret is the string "-10" and whose message
         * names this dispatcher's class.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            getters[functionName]?.let { it(module)?.toString() ?: "" }
                ?: "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
