package com.torvinor.module.platform

import android.app.Activity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvovex.AccountManager

/** The game's token is no longer valid: the user is told, signed out, and the game hears of the account switch. */
object TokenInvalidAction {
    fun invoke(activity: Activity?, message: String, onDone: Runnable?) {
        if (message.isNotEmpty()) ReplaceableUIManager.showToast(message, "negative")
        AccountManager.clearCurrentAccount(false)
        LoginManager.getInstance().notifyCallbacks.forEach { it.onAccountSwitch() }
        onDone?.run()
    }
}
