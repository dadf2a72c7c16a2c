/*
 * Declares what the account module offers the game: login, role, binding, user center and pay
 * calls, plus the callback types that carry their outcomes. Results come back asynchronously
 * through the nested callbacks. The plain-result callbacks all extend IResultCallback, so logout,
 * role switch, guest binding, user center, exit and the bind calls share one handler shape. The
 * module also inherits the module root and the game lifecycle, so it is initialized and told the
 * game's phases like every other module.
 */
package com.landaren.combo.interf

import org.json.JSONObject

/** The game-facing account and pay contract of the module behind key `login`. */
interface IAccountModule : IComboModuleInterfaceRoot, IGameLifecycle {
    fun getLoginData(): LoginData?
    fun logoutWithoutConfirm(callback: ILogoutCallback)
    fun getAccountName(): String
    fun createRole()
    fun exitGame(callback: IExitCallback)
    fun gameReconnection()
    fun getPassportAppId(): String?
    fun getRoleId(): String?
    fun getRoleLevel(): String?
    fun getServerId(): String?
    fun hasCustomerService(): Boolean
    fun hasForum(): Boolean
    fun hasScanLogin(): Boolean
    fun openCustomerService()
    fun openForum()
    fun openPersonalInfo()
    fun openScanCode(params: String)
    fun registerNotifyCallback(callback: IMiHoYoSDKNotifyCallback)
    fun setAccount(uid: String?, token: String?, account: String?)
    /**
     * The callback is nullable here, unlike the one for logoutWithoutConfirm.
     */
    fun logout(callback: ILogoutCallback?)
    fun hasUserCenter(): Boolean
    fun openUserCenter(callback: IUserCenterCallback)
    fun closeUserCenter()
    fun isAccountBindMobile(): Boolean
    fun isAccountRealName(): Boolean
    fun getBindState(): String?
    fun bindMobile(callback: IResultCallback)
    fun bindEmail(callback: IResultCallback)
    fun bindRealName(callback: IResultCallback)
    fun verifyEmail(callback: IResultCallback)
    fun getAsteriskAccountName(): String
    fun extensionCreateOrderParams(): Map<String, Any>?
    fun invalidLoginState()
    fun getAccountId(): String
    fun getAccountType(): String
    fun realInit(callback: IAccountModuleInitCallback)
    fun cloudGameLogin(callback: ILoginCallback)
    fun login(callback: ILoginCallback)
    fun switchRole(callback: ISwitchRoleCallback)
    fun guestBindPhone(callback: IGuestBindCallback)
    fun levelUp()
    /**
     * Every order field may be null; only the callback is required.
     */
    fun pay(
        amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?,
        orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, goodsPlat: String?,
        bizMeta: String?, callback: IPayCallback,
    )
    fun needGuardian()
    fun needRealName()

    /**
     * The login state the game reads back; most fields are nullable, so each may be absent.
     */
    class LoginData(
        val comboId: String?, val openId: String?, val token: String?, val heartBeat: Boolean, val guest: Boolean?,
        val isNewAccount: Boolean?, val accountType: String?, val channelToken: String?, val data: String?,
    )

    /**
     * The channel's own login result, in which uid is the only text that is required.
     */
    class ChannelLoginResponseEntity(
        val token: String?, val uid: String, val isGuest: Boolean, val isNewRegister: Boolean, val loginMethod: String?,
    )

    /**
     * Wraps the channel login with the combo-side ids, platform, app id and an extra JSON object.
     */
    class ComboLoginResponseEntity(
        val channelLoginEntity: ChannelLoginResponseEntity, val openId: String?, val comboToken: String?,
        val deviceId: String?, val platform: Int, val appId: Int, val accountType: String?, val ext: JSONObject,
    )

    /**
     * Three outcomes: success with the combo login entity, failure with a code and exception, or
     * cancel.
     */
    interface ILoginCallback {
        fun onSuccess(msg: String, entity: ComboLoginResponseEntity)
        fun onFailed(code: Int, e: Exception)
        fun onCancel()
    }

    /**
     * Besides success and failure, pay reports a cancel and an unknown outcome, each with an
     * optional description.
     */
    interface IPayCallback {
        fun onSuccess(msg: String, orderId: String?, ext: Map<String, Any?>)
        fun onFailure(code: Int, e: Exception)
        fun onCancel(desc: String?)
        fun onUnknown(desc: String?)
    }

    interface IAccountModuleInitCallback {
        fun onSuccess(msg: String)
        fun onFailed(code: Int, e: Exception)
    }

    /** A result with a code (0: success) and a message; the shape of logout, switch role, bind and user center. */
    interface IResultCallback {
        fun onResult(code: Int, msg: String)
    }

    /**
     * These subtypes add no methods; they only give each action's callback its own type.
     */
    interface ILogoutCallback : IResultCallback

    interface ISwitchRoleCallback : IResultCallback

    interface IGuestBindCallback : IResultCallback

    interface IUserCenterCallback : IResultCallback

    interface IExitCallback : IResultCallback

    /**
     * Tells the game that the account was switched.
     */
    interface IMiHoYoSDKNotifyCallback {
        fun onAccountSwitch()
    }
}
