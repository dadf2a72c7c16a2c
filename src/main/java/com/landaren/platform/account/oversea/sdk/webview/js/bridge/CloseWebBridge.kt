/*
 * Handler that tells its owner to close the page, but only when the call comes from the WebView it
 * was built for. Calls from any other WebView are logged as warnings and dropped.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.webview.js.BaseBridge
import org.json.JSONObject

internal class CloseWebBridge(
    private val originalWebView: WebView,
    private val listener: OnCloseWebListener
) : BaseBridge {

    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        if (originalWebView == webView) {
            // The listener always runs on the main thread, whatever thread invoke ran on, so the
            // debug log below may appear before onWebClose fires.
            Handler(Looper.getMainLooper()).post {
                listener.onWebClose()
            }

            LogUtils.d("CloseWebBridge is invoked, data=$requestData, callback=$callbackName")
        } else {
            LogUtils.w(
                "CloseWebBridge is invoked from different webview, data=$requestData, callback=$callbackName",
                event = "web/jsbridge/closeWeb",
                module = Module.UI
            )
        }
    }

    /**
     * 网页关闭信号监听器
     */
    fun interface OnCloseWebListener {

        /**
         * 网页关闭回调
         */
        fun onWebClose()
    }
}
