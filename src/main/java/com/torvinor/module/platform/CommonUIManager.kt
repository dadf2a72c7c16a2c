package com.torvinor.module.platform

import android.app.AlertDialog
import com.landaren.combo.interf.INormalCallback
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** The SDK's common screens; the confirm dialog ("Common.Confirm") closes on either button. */
object CommonUIManager {
    interface IConfirmAction {
        fun onLeftButtonClick(preCheckData: JSONObject?, callback: INormalCallback?)
        fun onRightButtonClick(preCheckData: JSONObject?, callback: INormalCallback?)
        fun onBackPressed()
    }

    @JvmStatic
    fun showDefaultConfirm(content: String, leftText: String, rightText: String, action: IConfirmAction) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        AlertDialog.Builder(activity).setMessage(content)
            .setNegativeButton(leftText) { _, _ -> action.onLeftButtonClick(null, null) }
            .setPositiveButton(rightText) { _, _ -> action.onRightButtonClick(null, null) }
            .setOnCancelListener { action.onBackPressed() }
            .show()
    }
}
