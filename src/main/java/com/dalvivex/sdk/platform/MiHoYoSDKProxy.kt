/*
 * Answers the game modules' account requests from the account held in SdkConfig, handing login to
 * LoginManager and sign-out to AccountManager. Several requests are settled on the spot: binding
 * always cancels, the user center closes at once, and real-name and guardian only log. One shared
 * instance is reached through getInstance.
 */
package com.dalvivex.sdk.platform

import com.dalvivex.sdk.platform.callback.BindCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.callback.LogoutCallback
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.LogoutResultEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvovex.AccountManager

/** The account SDK as the game's modules see it. */
class MiHoYoSDKProxy private constructor() {
    /** The signed-in account's name (its uid when it has none), "" when signed out. */
    val accountName: String
        get() = SdkConfig.getInstance().currentAccountEntity?.run { loginAccount ?: email ?: uid } ?: ""

    /** [accountName] with its middle hidden: "pl***@example.com". */
    val desenAccountName: String
        get() = accountName.let { name ->
            val end = name.indexOf('@').takeIf { it >= 0 } ?: (name.length - 2).coerceAtLeast(2)
            if (name.length <= 2) name else name.take(2) + "***" + name.substring(end.coerceAtLeast(2))
        }

    fun login(callback: LoginCallback) = LoginManager.getInstance().login(callback)

    /** Signs the current (passport) account out on the device. */
    fun logout(callback: LogoutCallback) {
        AccountManager.clearCurrentAccount(false)
        // Success with code 0 is reported without waiting; onLogoutFailed is never called here.
        callback.onLogoutSuccess(LogoutResultEntity(0, "logout success"))
    }

    /** Another role means another sign-in: the current account is signed out. */
    fun switchRole(callback: LogoutCallback) = logout(callback)

    fun bind(callback: BindCallback) {
        LogUtils.i("guest binding is not offered here")
        callback.onCancel()
    }

    /** This build has no user center page: it closes at once. */
    fun openUserCenter(callback: UserCenterCallback) {
        LogUtils.i("no user center page")
        callback.onClose()
    }

    /** Real-name checks and guardian mode do not apply to overseas accounts. */
    fun realName() = LogUtils.i("realName: not required overseas")

    fun guardian() = LogUtils.i("guardian: not required overseas")

    /**
     * The masked name fills the placeholder of the welcome_back text, and the toast uses the
     * positive style.
     */
    fun showLoginSuccessTips() =
        ReplaceableUIManager.showToast(OSTools.getString("welcome_back").format(desenAccountName), "positive")

    companion object {
        private val instance = MiHoYoSDKProxy()

        @JvmStatic
        fun getInstance() = instance
    }
}
