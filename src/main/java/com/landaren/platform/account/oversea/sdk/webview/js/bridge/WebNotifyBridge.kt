/*
 * Handler that receives result notifications from its own WebView and passes each one to
 * IWebNotifyBridgeCallback on the main thread. The request's type string is matched against
 * ResultCallbackType.typeStr, and the retcode and nested data are passed along unchanged. The
 * page's callback function is never called from here. Calls from another WebView return right
 * after a warning.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

// 接收网页的结果通知, 按类型分发给回调.
internal class WebNotifyBridge(
    private val originalWebView: WebView,
    private val callback: IWebNotifyBridgeCallback
) : BaseCallbackBridge() {

    /**
     * 接收到web bridge调用时触发
     *
     * @param webView   The WebView that initiates the call.
     * @param requestData The pass-in data object by JavaScript,
     * "data" field of the object received from the web side.
     * @param callbackName Name of the JS callback function.
     */
    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        if (originalWebView != webView) {
            LogUtils.w(
                "WebNotifyBridge is invoked from different webview, data=$requestData, callback=$callbackName",
                event = "web/jsbridge/resultCallback",
                module = Module.UI
            )
            return
        }

        LogUtils.i(
            "WebNotifyBridge.invoke is called, request=$requestData, callback=$callbackName",
            event = "web/jsbridge/resultCallback",
            module = Module.UI
        )
        // 通知类型
        val type: String? = requestData?.optString("type")
        // A missing request and a missing retcode both give -1, so {"type":"bind_email"} is
        // reported with retCode -1.
        val retCode: Int = requestData?.optInt("retcode", -1) ?: -1
        // This is the data field nested inside requestData, which is itself already the message's
        // data field; it is null when absent or not an object.
        val data: JSONObject? = requestData?.optJSONObject("data")

        // 在主线程回调
        Handler(Looper.getMainLooper()).post {
            // A null type, or one with no matching enum entry such as "unbind", reaches the else
            // branch and is logged as an error without calling the callback.
            when {
                type == ResultCallbackType.FORGOT_PASSWORD.typeStr -> {
                    callback.onResultCallbackResult(ResultCallbackType.FORGOT_PASSWORD, retCode, data)
                }

                type == ResultCallbackType.SECURITY_VERIFICATION.typeStr -> {
                    callback.onResultCallbackResult(ResultCallbackType.SECURITY_VERIFICATION, retCode, data)
                }

                type == ResultCallbackType.BIND_EMAIL.typeStr -> {
                    callback.onResultCallbackResult(ResultCallbackType.BIND_EMAIL, retCode, data)
                }

                type == ResultCallbackType.EMAIL_REGISTER.typeStr -> {
                    callback.onResultCallbackResult(ResultCallbackType.EMAIL_REGISTER, retCode, data)
                }

                type == ResultCallbackType.REAL_NAME.typeStr -> {
                    callback.onResultCallbackResult(ResultCallbackType.REAL_NAME, retCode, data)
                }

                else -> {
                    LogUtils.e(
                        "WebNotifyBridge.invoke error: Unknown type $type. retCode=$retCode, data=$data",
                        event = "web/jsbridge/resultCallback",
                        module = Module.UI
                    )
                }
            }
        }
    }

    /**
     * From invoke, each matched notification arrives here once, on the main thread.
     */
    fun interface IWebNotifyBridgeCallback {
        fun onResultCallbackResult(type: ResultCallbackType, retCode: Int, dataJsonObject: JSONObject?)
    }

    /**
     * The typeStr values are the exact strings the page must send in type, and matching is
     * case-sensitive because it uses ==.
     */
    enum class ResultCallbackType(val typeStr: String) {
        FORGOT_PASSWORD("forget_password"), // 忘记密码
        SECURITY_VERIFICATION("security_verification"), // 安全校验
        BIND_EMAIL("bind_email"), // 绑定邮箱
        EMAIL_REGISTER("email_register"), // 邮箱注册
        REAL_NAME("real_name") // 实名认证
    }
}
