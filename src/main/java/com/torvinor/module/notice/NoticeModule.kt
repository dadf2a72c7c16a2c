/*
 * Keeps at most one announcement dialog: show replaces any open one and close dismisses it, both
 * on the UI thread of the current activity. The dispatcher answers 0 once show or close has been
 * called, which can be before the dialog appears.
 */
package com.torvinor.module.notice

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaRen.support.utils.LogUtils
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** Key `notice`: the announcement page, opened over the game's activity and closed by the game. */
object NoticeModule {
    /**
     * Read and written only inside runOnUiThread blocks, so it stays on the main thread.
     */
    private var dialog: NoticeDialog? = null

    fun show(url: String, announcementParams: Map<String, String>) {
        // Without an activity the call only logs, yet the game still gets 0.
        val activity = ComboApplication.getCurrentActivity() ?: return LogUtils.e("notice: no activity")
        activity.runOnUiThread {
            dialog?.dismiss()
            dialog = NoticeDialog(activity, url, announcementParams).apply { show() }
        }
    }

    fun close() {
        // Without an activity nothing runs, so an open dialog stays open.
        ComboApplication.getCurrentActivity()?.runOnUiThread {
            dialog?.dismiss()
            dialog = null
        }
    }

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            val json = runCatching { JSONObject(params ?: "") }.getOrElse { JSONObject() }
            when (functionName) {
                "show_announcement" -> {
                    val announcementParams = json.optJSONObject("params")
                    // Values are read with optString, so {"id":3} maps id to "3"; no params object
                    // gives an empty map.
                    show(json.optString("url"), announcementParams?.keys()?.asSequence()?.associateWith { announcementParams.optString(it) } ?: emptyMap())
                }
                "close_announcement" -> close()
                else -> {
                    if (callbackId >= 0) DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
                    return
                }
            }
            if (callbackId >= 0) DefaultInvokeCallback(callbackId, "").callback(0, "")
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
