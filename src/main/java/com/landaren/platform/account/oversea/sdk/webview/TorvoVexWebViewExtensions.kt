/*
 * Extension functions on TorvoVexWebView that open account web pages and connect them back to SDK
 * callbacks. The interactive flows use one order: register named JS bridges in the JsFactory
 * registry, install a flow-specific WebViewClient and back-press processor, then load the URL that
 * TorvoVexWebUrlManager returns for a URL class. The page reads its ticket data through
 * GetActionTicketInfoBridge and ends the flow through the close or result bridge; those paths and
 * a fast double back press unregister the flow's bridges and report to the callback. A single back
 * press is passed to the page as a JS event, and the page's reply decides whether the flow closes
 * with a JS error. The agreement and help-center functions only load a URL.
 */
package com.landaren.platform.account.oversea.sdk.webview

import android.os.SystemClock
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.manager.callback.IBindEmailCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IEmailRegisterCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IForgotPasswordCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyWebCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IVNRealnameWebViewCallback
import com.landaren.platform.account.oversea.sdk.webview.js.JsFactory
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.CloseWebBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.GetActionTicketInfoBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.GetHTTPRequestHeadersBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.WebNotifyBridge
import com.landaren.platform.account.oversea.sdk.webview.webclient.BindEmailWebClient
import com.landaren.platform.account.oversea.sdk.webview.webclient.EmailRegisterWebClient
import com.landaren.platform.account.oversea.sdk.webview.webclient.ForgotPwdWebClient
import com.landaren.platform.account.oversea.sdk.webview.webclient.RiskVerifyWebClient
import com.landaren.platform.account.oversea.sdk.webview.webclient.TwitterSignInWebClient
import com.landaren.platform.account.oversea.sdk.webview.webclient.VNRealnameWebClient
import org.json.JSONObject

// 忘记密码

fun TorvoVexWebView.loadForgotPasswordWeb(
    accountName: String = "",
    callback: IForgotPasswordCallback? = null
) {
    // The JSON built here is what the page receives as its ticket info: actionType
    // forget_password, with no actionTicket. The bridge names are shared constants that the other
    // flows also register, and unRegisterForgotPasswordBridges clears them by name.
    JsFactory.register(
        JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME,
        GetActionTicketInfoBridge(this, JSONObject().apply {
            put("actionType", "forget_password")
            // With the default accountName, meta.account is sent as an empty string, not left out.
            put("meta", JSONObject().apply { put("account", accountName) })
        }))
    // 关闭网页
    JsFactory.register(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE, CloseWebBridge(this) {
        // Runs when the page asks to close; it clears the bridges and reports CLOSE_NORMAL.
        onForgotPasswordClose(callback)
    })
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    // The page's result notification ends the flow as a success.
    JsFactory.register(JsConstant.JSBRIDGE_RESULT_CALLBACK,
        WebNotifyBridge(this, object : WebNotifyBridge.IWebNotifyBridgeCallback {
            override fun onResultCallbackResult(
                type: WebNotifyBridge.ResultCallbackType,
                retCode: Int,
                dataJsonObject: JSONObject?,
            ) {
                // Unregistering before onSuccess means any flow the callback starts registers its
                // bridges after this cleanup, so they are not removed by it.
                unRegisterForgotPasswordBridges()
                val account = dataJsonObject?.optString("account") ?: ""
                callback?.onSuccess(account)
                LogUtils.i(
                    msg = "WebNotifyBridge.forget_password, callback success with $account",
                    module = Module.API,
                    actionName = "web/forgetPwd/success"
                )
            }
        }))
    // Installed before loadUrl so the first page load already goes through the flow's client.
    this.setWebViewClient(ForgotPwdWebClient())
    // The view routes back presses here. A first press, or any press 1000 ms or more after the
    // recorded one, stores the time and asks the page to handle back. A second press inside the
    // window closes the flow with CLOSE_BACK_PRESSED.
    this.setCustomBackProcessor(object : TorvoVexWebView.CustomBackProcessor {
        // NO_BACK_PRESS_YET (-1) means no earlier press. The lastMillis > 0 check stops the first
        // press from counting as a double press.
        private var lastBackPressedMillis = NO_BACK_PRESS_YET

        override fun goBack(webView: TorvoVexWebView) {
            val currentTimeMillis = SystemClock.uptimeMillis()
            val lastMillis = lastBackPressedMillis
            // Worked example: presses at uptime 5000 and 5600. The first sees -1, stores 5000 and
            // notifies the page. The second sees 600 < 1000 and closes. A press at 6100 after the
            // one at 5000 gives 1100, so it counts as a fresh first press and overwrites the time.
            if (lastMillis > 0L && currentTimeMillis - lastMillis < MAX_BACK_PRESSED_TIME_DIFF) {
                unRegisterForgotPasswordBridges()
                callback?.onClose(InternalErrorCode.CLOSE_BACK_PRESSED)
                LogUtils.i(
                    msg = "webview closed for double click on sys back button",
                    module = Module.API,
                    actionName = "web/forgetPwd/forceClose"
                )
            } else {
                // The time is stored only on this branch; the closing branch leaves the field
                // unchanged.
                lastBackPressedMillis = currentTimeMillis
                LogUtils.i(
                    msg = "last back pressed time updated to: $lastBackPressedMillis",
                    module = Module.API,
                    actionName = "web/forgetPwd/sendBackEvent"
                )
                // Passes the view the flow was started on (the extension receiver), not the
                // webView argument.
                sendForgotPasswordBackEvent(this@loadForgotPasswordWeb, callback)
            }
        }

        // Returns true whatever the page's own history holds.
        override fun canGoBack(webView: TorvoVexWebView): Boolean {
            return true
        }
    })
    // Loaded last, after bridges, client and back processor are in place, so the page's script
    // finds the bridges once it starts calling them.
    this.loadUrl(TorvoVexWebUrlManager.get(ForgotPwdUrl::class.java).url())
}

private fun sendForgotPasswordBackEvent(
    webView: TorvoVexWebView,
    callback: IForgotPasswordCallback?
) {
    // evaluateJavascript runs the script asynchronously and later hands the lambda the
    // expression's value as a JSON string. The log below can therefore appear before the result is
    // handled.
    webView.evaluateJavascript(
        "javascript:miHoYoGameJSSDK" +
                ".publish({type:'accountActionBack'})"
    ) { result ->
        onForgotPasswordBackEventResult(callback, result)
    }
    LogUtils.i(
        msg = "ForgotPassword js evaluate called, accountActionBack\"",
        module = Module.API,
        actionName = "web/forgetPwd/back"
    )
}

private fun onForgotPasswordBackEventResult(
    callback: IForgotPasswordCallback?,
    result: String?
) {
    // null, "" or the JSON text "null" is what the WebView returns when the script yields nothing
    // or throws, for example when the publish object is not defined on the page. That case is read
    // as the page being unable to handle back, so the flow closes with CLOSE_JS_ERROR. A non-null
    // value leaves the flow open. The bridges are not unregistered on this path.
    if (result.isNullOrEmpty() || result == "null") {
        callback?.onClose(InternalErrorCode.CLOSE_JS_ERROR)
    }
}

/**
 * Clears the four names this flow registers. The bind-email, risk-verify and VN real-name helpers
 * clear the same four constants, so any of them removes whatever is registered under those names
 * at the time.
 */
private fun unRegisterForgotPasswordBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME)
    JsFactory.unRegister(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE)
    JsFactory.unRegister(JsConstant.JSBRIDGE_RESULT_CALLBACK)
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}

/**
 * The path taken by the page's close request, as opposed to a result or a back press.
 */
private fun onForgotPasswordClose(callback: IForgotPasswordCallback?) {
    unRegisterForgotPasswordBridges()
    callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
}
// 忘记密码

// 用户协议
fun TorvoVexWebView.loadUserAgreementWeb() {
    // A plain page load: no bridges, web client or back processor are set here, so the view keeps
    // whatever an earlier call installed.
    this.loadUrl(TorvoVexWebUrlManager.get(UserAgreementUrl::class.java).url())
}

/**
 * A plain page load, like loadUserAgreementWeb, with only the URL class changed.
 */
fun TorvoVexWebView.loadPrivacyAgreementWeb() {
    this.loadUrl(TorvoVexWebUrlManager.get(PrivacyAgreementUrl::class.java).url())
}
// 用户协议

// 常见问题
fun TorvoVexWebView.loadHelpCenterWeb() {
    // A plain page load with no bridges or callbacks.
    this.loadUrl(TorvoVexWebUrlManager.get(FrequentAskedQuestionsUrl::class.java).url())
}
// 常见问题

// Twitter Sign In
fun TorvoVexWebView.loadTwitterSignInWeb(callback: ITwitterSignInCallback? = null) {
    // Only the headers bridge is registered. Sign-in results come through the
    // TwitterSignInWebClient overrides below, not through a result or close bridge, and no back
    // processor is set.
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    this.setWebViewClient(
        object : TwitterSignInWebClient() {
            // Here the callback runs before unregistering, the reverse of the order in the
            // bridge-based flows.
            override fun onAccessTokenGot(accessToken: String) {
                callback?.onSuccess(accessToken)
                unRegisterTwitterSignInBridges()
                LogUtils.i(
                    msg = "loadTwitterSignInWeb, onAccessTokenGot token received",
                    module = Module.API,
                    actionName = "web/twitterSignIn/success"
                )
            }

            // Reports the error page without unregistering the headers bridge, unlike
            // onAccessTokenGot and onClose.
            override fun onShowErrorPage() {
                callback?.onShowErrorPage()
                LogUtils.i(
                    msg = "loadTwitterSignInWeb, onShowErrorPage is called",
                    module = Module.API,
                    actionName = "web/twitterSignIn/showErrorPage"
                )
            }

            // Closes with CLOSE_NORMAL and then clears the headers bridge.
            override fun onClose() {
                callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
                unRegisterTwitterSignInBridges()
                LogUtils.i(
                    msg = "loadTwitterSignInWeb, onClose is called",
                    module = Module.API,
                    actionName = "web/twitterSignIn/tokenError"
                )
            }

            // Reports onError and, like onShowErrorPage, leaves the headers bridge registered.
            override fun onAccessTokenError() {
                callback?.onError()
                LogUtils.i(
                    msg = "loadTwitterSignInWeb, onAccessTokenError is called",
                    module = Module.API,
                    actionName = "web/twitterSignIn/tokenError"
                )
            }
        })
    this.loadUrl(TorvoVexWebUrlManager.get(TwitterSignInUrl::class.java).url())
}


/**
 * Counterpart to the registration in loadTwitterSignInWeb: it removes the one bridge that flow
 * registers.
 */
private fun unRegisterTwitterSignInBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}
// Twitter Sign In

// 绑定邮箱
fun TorvoVexWebView.loadBindEmailWeb(
    bindEmailTicket:String,
    isAccountPwd: Boolean,
    callback: IBindEmailCallback? = null
) {
    // The ticket info carries bindEmailTicket as actionTicket. meta.scene picks the login kind:
    // isAccountPwd true sends "loginByPassword", false sends "loginByThird".
    JsFactory.register(
        JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME,
        GetActionTicketInfoBridge(
            this,
                JSONObject().apply {
                put("actionType", "bind_email")
                put("actionTicket", bindEmailTicket)
                put("meta", JSONObject().apply {
                    put("scene", if (isAccountPwd) "loginByPassword" else "loginByThird")
                })
            }
        )
    )
    // The same four bridge names as the forgot-password flow, registered in a different order.
    // unRegisterBindEmailBridges removes the same four.
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    // 关闭网页
    JsFactory.register(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE, CloseWebBridge(this) {
        onBindEmailClose(callback)
    })
    JsFactory.register(JsConstant.JSBRIDGE_RESULT_CALLBACK,
        WebNotifyBridge(this, object : WebNotifyBridge.IWebNotifyBridgeCallback {
            // Whatever type, retCode or data the page sends, this reports onClose(CLOSE_NORMAL)
            // rather than a success call. The caller sees a finished binding and a normal page
            // close as the same code.
            override fun onResultCallbackResult(
                type: WebNotifyBridge.ResultCallbackType,
                retCode: Int,
                dataJsonObject: JSONObject?,
            ) {
                unRegisterBindEmailBridges()
                callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
                LogUtils.i(
                    msg = "WebNotifyBridge.bind_email: onClose() is called",
                    module = Module.API,
                    actionName = "web/bindEmail/onClose"
                )
            }
        }))
    this.setWebViewClient(BindEmailWebClient())
    // Same double-press scheme as the forgot-password flow. Each call to loadBindEmailWeb creates
    // a new processor object, so the timer starts again at NO_BACK_PRESS_YET.
    this.setCustomBackProcessor(object : TorvoVexWebView.CustomBackProcessor {
        private var lastBackPressedMillis = NO_BACK_PRESS_YET

        override fun goBack(webView: TorvoVexWebView) {
            val currentTimeMillis = SystemClock.uptimeMillis()
            val lastMillis = lastBackPressedMillis
            if (lastMillis > 0L && currentTimeMillis - lastMillis < MAX_BACK_PRESSED_TIME_DIFF) {
                unRegisterBindEmailBridges()
                callback?.onClose(InternalErrorCode.CLOSE_BACK_PRESSED)
                LogUtils.i(
                    msg = "webview closed for double click on sys back button",
                    module = Module.API,
                    actionName = "web/bineEmail/forceClose"
                )
            } else {
                lastBackPressedMillis = currentTimeMillis
                LogUtils.i(
                    msg = "last back pressed time updated to: $lastBackPressedMillis",
                    module = Module.API,
                    actionName = "web/bineEmail/sendBackEvent"
                )
                // Uses the extension receiver rather than the webView argument.
                sendBindEmailBackEvent(this@loadBindEmailWeb, callback)
            }
        }

        override fun canGoBack(webView: TorvoVexWebView): Boolean {
            return true
        }
    })
    this.loadUrl(TorvoVexWebUrlManager.get(BindEmailUrl::class.java).url())
}

/**
 * Sends the same back event as the other flows; the reply goes to onBindEmailBackEventResult.
 */
private fun sendBindEmailBackEvent(webView: TorvoVexWebView, callback: IBindEmailCallback?) {
    webView.evaluateJavascript(
        "javascript:miHoYoGameJSSDK" +
                ".publish({type:'accountActionBack'})"
    ) { result ->
        onBindEmailBackEventResult(callback, result)
    }
    LogUtils.i(
        msg = "BindEmail js evaluate called, ACCOUNT_FIND_PWD_ACTION_BACK",
        module = Module.API,
        actionName = "web/bineEmail/back"
    )
}

private fun onBindEmailBackEventResult(
    callback: IBindEmailCallback?, result: String?
) {
    // An empty or "null" reply closes the bind-email flow with CLOSE_JS_ERROR; any other reply
    // leaves it open.
    if (result.isNullOrEmpty() || result == "null") {
        callback?.onClose(InternalErrorCode.CLOSE_JS_ERROR)
    }
}

/**
 * Removes the four names registered by loadBindEmailWeb.
 */
private fun unRegisterBindEmailBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME)
    JsFactory.unRegister(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE)
    JsFactory.unRegister(JsConstant.JSBRIDGE_RESULT_CALLBACK)
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}

/**
 * Close-bridge path: bridges are cleared first, then CLOSE_NORMAL is reported.
 */
private fun onBindEmailClose(callback: IBindEmailCallback?) {
    unRegisterBindEmailBridges()
    callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
}
// 绑定邮箱

// 风险验证
fun TorvoVexWebView.loadRiskVerifyWeb(
    actionTicket: String,
    actionType: RiskVerifyActionType,
    callback: IRiskVerifyWebCallback? = null
) {
    // Builds {trackingInfo:{uiactionType:"login", uisubActionType:...}}, which is placed under
    // meta in the ticket info below. The subtype comes from actionType.toUisubActionType().
    val trackingMeta = JSONObject().apply {
        put("trackingInfo", JSONObject().apply {
            put("uiactionType", "login")
            put("uisubActionType", actionType.toUisubActionType())
        })
    }
    // In this flow the headers bridge is registered first; the order of registration does not
    // change what unRegisterRiskVerifyBridges removes.
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    JsFactory.register(
        JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME,
        GetActionTicketInfoBridge(
            this,
            JSONObject().apply {
                // The page receives actionType verify_for_component together with the caller's
                // actionTicket and the tracking meta.
                put("actionType", "verify_for_component")
                put(
                    "actionTicket", actionTicket
                )
                put("meta", trackingMeta)
            }
        )
    )
    // 关闭网页
    JsFactory.register(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE, CloseWebBridge(this) {
        // Close-bridge path; onRiskVerifyClose also logs, unlike the other close helpers.
        onRiskVerifyClose(callback)
    })
    JsFactory.register(JsConstant.JSBRIDGE_RESULT_CALLBACK,
        WebNotifyBridge(this, object : WebNotifyBridge.IWebNotifyBridgeCallback {
            override fun onResultCallbackResult(
                type: WebNotifyBridge.ResultCallbackType,
                retCode: Int,
                dataJsonObject: JSONObject?,
            ) {
                // type, retCode and data are ignored, so any result notification is reported as
                // onVerifySuccess, after the bridges are cleared.
                unRegisterRiskVerifyBridges()
                callback?.onVerifySuccess()
                LogUtils.i(
                    msg = "WebNotifyBridge.security_verification: onVerifySuccess() is called",
                    module = Module.API,
                    actionName = "web/riskVerify/onVerifySuccess"
                )
            }
        }))
    this.setWebViewClient(RiskVerifyWebClient())
    // Same double-press timing as the other flows, with a fresh timer for each call to
    // loadRiskVerifyWeb.
    this.setCustomBackProcessor(object : TorvoVexWebView.CustomBackProcessor {
        private var lastBackPressedMillis = NO_BACK_PRESS_YET

        override fun goBack(webView: TorvoVexWebView) {
            val currentTimeMillis = SystemClock.uptimeMillis()
            val lastMillis = lastBackPressedMillis
            if (lastMillis > 0L && currentTimeMillis - lastMillis < MAX_BACK_PRESSED_TIME_DIFF) {
                unRegisterRiskVerifyBridges()
                callback?.onClose(InternalErrorCode.CLOSE_BACK_PRESSED)
                LogUtils.i(
                    msg = "webview closed for double click on sys back button",
                    module = Module.API,
                    actionName = "web/riskVerify/forceClose"
                )
            } else {
                lastBackPressedMillis = currentTimeMillis
                LogUtils.i(
                    msg = "last back pressed time updated to: $lastBackPressedMillis",
                    module = Module.API,
                    actionName = "web/riskVerify/sendBackEvent"
                )
                sendRiskVerifyBackEvent(this@loadRiskVerifyWeb, callback)
            }
        }

        override fun canGoBack(webView: TorvoVexWebView): Boolean {
            return true
        }
    })
    // Loaded after every bridge and handler for the flow is set.
    this.loadUrl(TorvoVexWebUrlManager.get(RiskVerifyUrl::class.java).url())
}

private fun sendRiskVerifyBackEvent(
    webView: TorvoVexWebView,
    callback: IRiskVerifyWebCallback?
) {
    // The reply is checked in onRiskVerifyBackEventResult.
    webView.evaluateJavascript(
        "javascript:miHoYoGameJSSDK" +
                ".publish({type:'accountActionBack'})"
    ) { result ->
        onRiskVerifyBackEventResult(callback, result)
    }
    LogUtils.i(
        msg = "RiskVerify js evaluate called, accountActionBack",
        module = Module.API,
        actionName = "web/riskVerify/back"
    )
}

private fun onRiskVerifyBackEventResult(
    callback: IRiskVerifyWebCallback?,
    result: String?
) {
    // An empty or "null" reply closes the flow with CLOSE_JS_ERROR and leaves the bridges
    // registered.
    if (result.isNullOrEmpty() || result == "null") {
        callback?.onClose(InternalErrorCode.CLOSE_JS_ERROR)
    }
}

/**
 * Removes the four names registered by loadRiskVerifyWeb.
 */
private fun unRegisterRiskVerifyBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME)
    JsFactory.unRegister(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE)
    JsFactory.unRegister(JsConstant.JSBRIDGE_RESULT_CALLBACK)
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}

/**
 * Clears the bridges before reporting CLOSE_NORMAL.
 */
private fun onRiskVerifyClose(callback: IRiskVerifyWebCallback?) {
    unRegisterRiskVerifyBridges()
    callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
    LogUtils.i(
        msg = "onClose() is called",
        module = Module.API,
        actionName = "web/riskVerify/onClose"
    )
}
// 风险验证

// vn区实名认证
fun TorvoVexWebView.loadVNRealnameWeb(
    actionTicket: String,
    callback: IVNRealnameWebViewCallback,
) {
    // The callback is non-null in this flow, so every report below calls it directly, without a
    // safe call.
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    JsFactory.register(
        JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME,
        GetActionTicketInfoBridge(
            this,
            JSONObject().apply {
                // The ticket info here has actionType real_name and the actionTicket, with no meta
                // object.
                put("actionType", "real_name")
                put("actionTicket", actionTicket)
            }
        )
    )
    // 关闭网页
    JsFactory.register(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE, CloseWebBridge(this) {
        onVNRealnameClose(callback)
    })
    JsFactory.register(JsConstant.JSBRIDGE_RESULT_CALLBACK,
        WebNotifyBridge(this, object : WebNotifyBridge.IWebNotifyBridgeCallback {
            override fun onResultCallbackResult(
                type: WebNotifyBridge.ResultCallbackType,
                retCode: Int,
                dataJsonObject: JSONObject?,
            ) {
                // The result is reported as onSuccess without reading type, retCode or data.
                unRegisterVNRealnameBridges()
                callback.onSuccess()
                LogUtils.i(
                    msg = "WebNotifyBridge.vn_real_name: onSuccess() is called",
                    module = Module.API,
                    actionName = "web/vnRealname/onSuccess"
                )
            }
        }))
    this.setWebViewClient(VNRealnameWebClient())
    // The double-press window works as in the other flows; a closing press reports
    // CLOSE_BACK_PRESSED to the non-null callback.
    this.setCustomBackProcessor(object : TorvoVexWebView.CustomBackProcessor {
        private var lastBackPressedMillis = NO_BACK_PRESS_YET

        override fun goBack(webView: TorvoVexWebView) {
            val currentTimeMillis = SystemClock.uptimeMillis()
            val lastMillis = lastBackPressedMillis
            if (lastMillis > 0L && currentTimeMillis - lastMillis < MAX_BACK_PRESSED_TIME_DIFF) {
                unRegisterVNRealnameBridges()
                callback.onClose(InternalErrorCode.CLOSE_BACK_PRESSED)
                LogUtils.i(
                    msg = "webview closed for double click on sys back button",
                    module = Module.API,
                    actionName = "web/vnRealname/forceClose"
                )
            } else {
                lastBackPressedMillis = currentTimeMillis
                LogUtils.i(
                    msg = "last back pressed time updated to: $lastBackPressedMillis",
                    module = Module.API,
                    actionName = "web/vnRealname/sendBackEvent"
                )
                sendVNRealnameBackEvent(this@loadVNRealnameWeb, callback)
            }
        }

        override fun canGoBack(webView: TorvoVexWebView): Boolean {
            return true
        }
    })
    this.loadUrl(TorvoVexWebUrlManager.get(VNRealnameUrl::class.java).url())
}

private fun sendVNRealnameBackEvent(
    webView: TorvoVexWebView,
    callback: IVNRealnameWebViewCallback,
) {
    // Sends the same back event; the reply goes to onVNRealnameBackEventResult.
    webView.evaluateJavascript(
        "javascript:miHoYoGameJSSDK" +
                ".publish({type:'accountActionBack'})"
    ) { result ->
        onVNRealnameBackEventResult(callback, result)
    }
    LogUtils.i(
        msg = "RiskVerify js evaluate called, accountActionBack",
        module = Module.API,
        actionName = "web/vnRealname/back"
    )
}

private fun onVNRealnameBackEventResult(
    callback: IVNRealnameWebViewCallback,
    result: String?,
) {
    // An empty or "null" reply closes the flow with CLOSE_JS_ERROR.
    if (result.isNullOrEmpty() || result == "null") {
        callback.onClose(InternalErrorCode.CLOSE_JS_ERROR)
    }
}

/**
 * Removes the four names registered by loadVNRealnameWeb.
 */
private fun unRegisterVNRealnameBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME)
    JsFactory.unRegister(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE)
    JsFactory.unRegister(JsConstant.JSBRIDGE_RESULT_CALLBACK)
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}

/**
 * Close-bridge path: bridges are cleared first, then CLOSE_NORMAL is reported.
 */
private fun onVNRealnameClose(callback: IVNRealnameWebViewCallback) {
    unRegisterVNRealnameBridges()
    callback.onClose(InternalErrorCode.CLOSE_NORMAL)
}
// vn区实名认证

// 邮箱注册
private fun sendEmailRegisterBackEvent(
    webView: TorvoVexWebView,
    callback: IEmailRegisterCallback?,
) {
    // Declared above loadEmailRegisterWeb; top-level private functions resolve from anywhere in
    // the file, so the order does not matter.
    webView.evaluateJavascript(
        "javascript:miHoYoGameJSSDK" +
                ".publish({type:'accountActionBack'})"
    ) { result ->
        onEmailRegisterBackEventResult(callback, result)
    }
    LogUtils.i(
        msg = "EmailRegister js evaluate called, accountActionBack\"",
        module = Module.API,
        actionName = "web/emailRegister/back"
    )
}

private fun onEmailRegisterBackEventResult(
    callback: IEmailRegisterCallback?,
    result: String?,
) {
    // An empty or "null" reply closes the email-registration flow with CLOSE_JS_ERROR.
    if (result.isNullOrEmpty() || result == "null") {
        callback?.onClose(InternalErrorCode.CLOSE_JS_ERROR)
    }
}

/**
 * Clears three names only. The email-registration flow registers no action-ticket bridge, so a
 * ticket bridge that another flow registered under that name is left in place.
 */
private fun unRegisterEmailRegisterBridges() {
    JsFactory.unRegister(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE)
    JsFactory.unRegister(JsConstant.JSBRIDGE_RESULT_CALLBACK)
    JsFactory.unRegister(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS)
}

// 邮箱注册
fun TorvoVexWebView.loadEmailRegisterWeb(callback: IEmailRegisterCallback?) {
    // No ticket info is offered to this page; it gets request headers, close and result bridges
    // only.
    JsFactory.register(JsConstant.JSBRIDGE_GET_HTTP_REQUEST_HEADERS, GetHTTPRequestHeadersBridge(this))
    // 关闭网页
    JsFactory.register(JsConstant.JSBRIDGE_CLOSE_WEB_BRIDGE, CloseWebBridge(this) {
        onEmailRegisterClose(callback)
    })
    JsFactory.register(JsConstant.JSBRIDGE_RESULT_CALLBACK,
        WebNotifyBridge(this, object : WebNotifyBridge.IWebNotifyBridgeCallback {
            override fun onResultCallbackResult(
                type: WebNotifyBridge.ResultCallbackType,
                retCode: Int,
                dataJsonObject: JSONObject?,
            ) {
                // Bridges are cleared before onSuccess, and the account is read as in the
                // forgot-password flow: a missing key or null data gives "".
                unRegisterEmailRegisterBridges()
                val account = dataJsonObject?.optString("account") ?: ""
                callback?.onSuccess(account)
                LogUtils.i(
                    msg = "WebNotifyBridge.email_register, callback success with $account",
                    module = Module.API,
                    actionName = "web/emailRegister/success"
                )
            }
        }))
    this.setWebViewClient(EmailRegisterWebClient())
    // Same double-press scheme as the other flows; a closing press clears the three
    // email-registration bridges.
    this.setCustomBackProcessor(object : TorvoVexWebView.CustomBackProcessor {
        private var lastBackPressedMillis = NO_BACK_PRESS_YET

        override fun goBack(webView: TorvoVexWebView) {
            val currentTimeMillis = SystemClock.uptimeMillis()
            val lastMillis = lastBackPressedMillis
            if (lastMillis > 0L && currentTimeMillis - lastMillis < MAX_BACK_PRESSED_TIME_DIFF) {
                unRegisterEmailRegisterBridges()
                callback?.onClose(InternalErrorCode.CLOSE_BACK_PRESSED)
                LogUtils.i(
                    msg = "webview closed for double click on sys back button",
                    module = Module.API,
                    actionName = "web/emailRegister/forceClose"
                )
            } else {
                lastBackPressedMillis = currentTimeMillis
                LogUtils.i(
                    msg = "last back pressed time updated to: $lastBackPressedMillis",
                    module = Module.API,
                    actionName = "web/emailRegister/sendBackEvent"
                )
                sendEmailRegisterBackEvent(this@loadEmailRegisterWeb, callback)
            }
        }

        override fun canGoBack(webView: TorvoVexWebView): Boolean {
            return true
        }
    })
    // The URL comes from EmailRegisterUrl and is loaded after the bridges and handlers are in
    // place.
    this.loadUrl(TorvoVexWebUrlManager.get(EmailRegisterUrl::class.java).url())
}

/**
 * Close-bridge path: it clears the three bridges and reports CLOSE_NORMAL.
 */
private fun onEmailRegisterClose(callback: IEmailRegisterCallback?) {
    unRegisterEmailRegisterBridges()
    callback?.onClose(InternalErrorCode.CLOSE_NORMAL)
}
// 邮箱注册

private const val MAX_BACK_PRESSED_TIME_DIFF = 1000L
/**
 * Together with the 1000 ms window above, this sentinel is shared by every back processor in this
 * file. SystemClock.uptimeMillis counts from boot and is not negative, so -1 cannot match a stored
 * press time.
 */
private const val NO_BACK_PRESS_YET = -1L
