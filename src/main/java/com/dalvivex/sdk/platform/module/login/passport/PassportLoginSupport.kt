/*
 * Support for the passport login flow: a sign-in state enum, a progress dialog shown over
 * whichever activity is current, and a toast for login failures. Both dialog calls post to the
 * main thread, so any thread may call them. Posted work runs in order, so a hide posted after a
 * show finds that show's dialog.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.torvinor.openapi.ComboApplication
import com.torvovex.ErrorCodeMapping

/** Whether a sign-in through the companion app is under way. */
enum class AuthState { Authing, Other }

/** The loading view over the current screen while a login request runs. */
class PassportProgressHelper {
    private var dialog: ProgressDialog? = null
    private val main = Handler(Looper.getMainLooper())

    fun showProgressWithLoading(message: String = "") = main.post {
        // With no current activity nothing is shown, and dialog keeps its previous value.
        val activity = ComboApplication.getCurrentActivity() ?: return@post
        // Not cancelable, so the back key cannot dismiss it; only hideProgressWithLoading does.
        dialog = ProgressDialog(activity).apply { setMessage(message); setCancelable(false); show() }
    }

    fun hideProgressWithLoading() = main.post {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}

object PassportErrorToastHandler {
    fun onLoginFailureToast(exception: AccountException) {
        // When the mapping returns null for an exception, no toast is shown.
        ErrorCodeMapping.exceptionToToastMessage(exception)?.let { ReplaceableUIManager.showToast(it) }
    }
}
