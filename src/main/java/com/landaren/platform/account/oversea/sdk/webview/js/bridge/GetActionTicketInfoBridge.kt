/*
 * Handler that answers its own WebView with the fixed JSONObject given at construction, using
 * retcode 0 and an empty message. The request data is only logged. Calls from another WebView get
 * no callback, only a warning.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

internal class GetActionTicketInfoBridge(
    private val originalWebView: WebView,
    private val responseData: JSONObject
) : BaseCallbackBridge() {

    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        if (originalWebView == webView) {
            // The same responseData instance is sent on every call, so any later change to it
            // shows in later replies.
            callback(webView, callbackName, 0, "", responseData)
            LogUtils.d("GetActionTicketInfoBridge is invoked, request=$requestData, response=$responseData callback=$callbackName")
        } else {
            LogUtils.w(
                "GetActionTicketInfoBridge is invoked from different webview, request=$requestData, response=$responseData, callback=$callbackName",
                event = "web/jsbridge/getActionTicketInfo",
                module = Module.UI
            )
        }
    }
}
