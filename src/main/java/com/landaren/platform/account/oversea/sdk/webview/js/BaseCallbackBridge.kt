/*
 * Base class for bridges that answer the page. A result is wrapped as an object with retcode,
 * message and data, then passed as the argument of the page's named callback function. The Map
 * overload first turns the map into a JSONObject through checkData, and the JSONObject overload
 * builds the wrapper and runs the script on the WebView's thread.
 */
package com.landaren.platform.account.oversea.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import org.json.JSONObject

abstract class BaseCallbackBridge : BaseBridge {
    /**
     * 回调JS
     */
    fun callback(
        webView: WebView,
        callbackName: String?,
        code: Int,
        msg: String?,
        dataMap: Map<String, Any>?
    ) {
        val dataJsonObject = checkData(dataMap) // 一定是个 jsonO
        callback(webView, callbackName, code, msg, dataJsonObject)
    }

    fun callback(
        webView: WebView,
        callbackName: String?,
        code: Int,
        msg: String?,
        dataJson: JSONObject?
    ) {
        // A null or empty msg becomes an empty string, so code 0 with msg null gives
        // {"retcode":0,"message":"","data":...}.
        val returnJson = JSONObject().apply {
            put("retcode", code)
            put("message", if (msg.isNullOrEmpty()) "" else msg)
            put("data", dataJson)
        }
        // evaluateJavascript must run on the WebView's UI thread, and JavascriptInterface calls
        // arrive on another thread, so the script is posted instead of run directly.
        webView.post {
            val script = "$callbackName($returnJson)"
            LogUtils.i(
                "callback script：$script",
                event = "web/jsbridge/invoke",
                module = Module.API
            )
            webView.evaluateJavascript(script, null)
        }
    }

    /**
     * 检查data参数，转换为json对象，值为null的字段写为空字符串
     *
     * @param data Map
     */
    fun checkData(data: Map<String, Any?>?): JSONObject {
        if (data != null) {
            val dataJson = JSONObject()
            data.keys.forEach {
                // Null values become empty strings so the page never sees a null field, and a null
                // map yields an empty object.
                if (data[it] == null) {
                    dataJson.put(it, "")
                } else {
                    dataJson.put(it, data[it])
                }
            }
            return dataJson
        }
        return JSONObject()
    }
}
