/*
 * Entry point exposed to page JavaScript. The page posts a JSON string, JsFactory.create picks a
 * handler from it, and that handler is invoked with the message's data object and callback name.
 * If create returns null, the message is only logged. Each helper parses the raw string again on
 * its own, so a malformed message yields null data and a null callback rather than an exception.
 */
package com.landaren.platform.account.oversea.sdk.webview.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import org.json.JSONObject
import java.io.UnsupportedEncodingException

internal class JsBridge constructor(
    val webView: WebView
) {

    /**
     * js post message 时调用
     */
    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun postMessage(msg: String?) {
        LogUtils.i(
            "js bridge post message : $msg",
            event = "web/jsbridge/post",
            module = Module.API
        )
        JsFactory.create(msg)?.run {
            val data = getData(msg)
            val callback = getCallback(msg)
            invoke(webView, data, callback)
        }
    }

    /*---------------------------------------私有方法---------------------------------------------*/
    /**
     * 获取jsonObject 中的data字段，json解析失败会返回null
     */
    private fun getData(msg: String?): JSONObject? {
        // Null or empty input returns null without trying to parse.
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // optJSONObject returns null when data is absent or is not an object.
            JSONObject(msg).optJSONObject("data")
        } catch (e: Exception) {
            LogUtils.e(
                "get data error,msg : $msg , e : $e",
                event = LogConstant.PATH_JSON,
                module = Module.API
            )
            null
        }
    }

    /**
     * 获取jsonObject 中的callback字段，json解析失败会返回null
     */
    private fun getCallback(msg: String?): String? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // optString gives an empty string, not null, when callback is absent.
            JSONObject(msg).optString("callback")
        } catch (e: Exception) {
            LogUtils.e(
                "get callback error,msg : $msg , e : $e",
                event = LogConstant.PATH_JSON,
                module = Module.API
            )
            null
        }
    }
}
