package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/** A native action a web page calls by name, with the JSON data of the call. */
interface BaseBridge : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge = super.clone() as BaseBridge

    fun invoke(webView: WebView?, data: JSONObject?, callback: String?, webviewType: WebviewType?, webviewName: String?)
}
