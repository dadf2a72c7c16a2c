/*
 * Bridges the plugin's init result to the account module. Success marks init done and reports
 * success only once the notification check runs its callback; failure reports code 0 with the
 * message.
 */
package com.landaren.combo.account.os

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.callback.InitCallback

class InitCallbackAdapter(private val callback: IAccountModule.IAccountModuleInitCallback): InitCallback {

    override fun onSuccess() {
        ComboLoginManager.gameInitSuccess()
        ComboLoginManager.checkNotification {
            callback.onSuccess("init success")
        }
    }

    override fun onFailed(desc: String?) {
        callback.onFailed(0, RuntimeException(desc ?: ""))
    }
}
