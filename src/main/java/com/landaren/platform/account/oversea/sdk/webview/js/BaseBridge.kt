/*
 * Contract for every JS bridge handler: invoke takes the calling WebView, the request's data
 * object and the JS callback name, and clone copies a handler.
 */
package com.landaren.platform.account.oversea.sdk.webview.js

import android.webkit.WebView
import org.json.JSONObject
import java.io.UnsupportedEncodingException

interface BaseBridge : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge = super.clone() as BaseBridge

    @Throws(UnsupportedEncodingException::class)
    fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?)
}
