/*
 * Holds the latest verified login for the whole process and logs the game's init and reconnection
 * steps. BaseAccountModule writes the entity after each successful verify; anyone can read it
 * through getLoginVerifyEntity.
 */
package com.landaren.combo.account

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer

/** The combo login state: the last combo login verify, and the game's init steps. */
object ComboLoginManager {
    /**
     * Volatile, so a write from one thread is seen by readers on other threads.
     */
    @Volatile
    private var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null

    fun getLoginVerifyEntity() = loginVerifyEntity

    /**
     * Internal, so only code in this module sets it; BaseAccountModule does so on each successful
     * verify.
     */
    internal fun setLoginVerifyEntity(entity: PlatformApiServer.LoginVerifyEntity?) {
        loginVerifyEntity = entity
    }

    fun gameInitStart() = ComboLog.i("combo init start")

    fun gameInitSuccess() = ComboLog.i("combo init success")

    fun gameReconnection() = ComboLog.i("combo game reconnection, logged in: ${loginVerifyEntity != null}")

    /** Runs [block] once the init's notices are done with; the SDK has none of its own to show. */
    fun checkNotification(block: () -> Unit) = block()

    /**
     * onFailed gets -1 when the verify answer is null.
     */
    interface IComboLoginCallback {
        fun onCanceled()
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(code: Int, message: String)
    }
}
