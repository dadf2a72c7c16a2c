/*
 * Handler that returns header values to its own WebView, keyed by HeaderKey constants. The values
 * are built fresh on each call from TorvoVexInfo, CommUtils and LifecycleIdHelper. The reply goes
 * through callback with retcode 0, and calls from other WebViews are only logged.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.utils.CommUtils
import com.landaren.platform.account.oversea.sdk.webview.js.BaseCallbackBridge
import com.landaren.platform.utilities.LifecycleIdHelper
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal class GetHTTPRequestHeadersBridge(
    private val originalWebView: WebView,
) : BaseCallbackBridge() {

    /**
     * URLEncoder.encode with a charset name declares UnsupportedEncodingException, but UTF-8 is a
     * charset every JVM must support, so in practice it does not throw here.
     */
    @Throws(UnsupportedEncodingException::class)
    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        if (originalWebView == webView) {
            // Every value except the client type is URL-encoded as UTF-8, so spaces become + and
            // non-ASCII characters become percent escapes; for example, a device name "My Phone"
            // is sent as "My+Phone".
            val responseData = JSONObject().apply {
                put(HeaderKey.LANGUAGE, URLEncoder.encode(TorvoVexInfo.languageCode, "utf-8"))
                put(HeaderKey.APP_ID, URLEncoder.encode(TorvoVexInfo.appId, "utf-8"))
                put(HeaderKey.APP_VERSION, URLEncoder.encode(TorvoVexInfo.appVersion, "utf-8"))
                put(HeaderKey.SDK_VERSION, URLEncoder.encode(CommUtils.getExtractedSdkVersion(), "utf-8"))
                put(HeaderKey.GAME_BIZ, URLEncoder.encode(TorvoVexInfo.gameBiz, "utf-8"))
                // The client type is a literal and is put without encoding.
                put(HeaderKey.CLIENT_TYPE, "2")
                put(HeaderKey.DEVICE_ID, URLEncoder.encode(TorvoVexInfo.deviceID, "utf-8"))
                put(HeaderKey.DEVICE_FINGERPRINT, URLEncoder.encode(TorvoVexInfo.deviceFP, "utf-8"))
                put(HeaderKey.DEVICE_NAME, URLEncoder.encode(TorvoVexInfo.deviceName, "utf-8"))
                put(HeaderKey.DEVICE_MODEL, URLEncoder.encode(TorvoVexInfo.deviceModel, "utf-8"))
                put(HeaderKey.DEVICE_OS, URLEncoder.encode(TorvoVexInfo.deviceOs, "utf-8"))
                put(
                    HeaderKey.LIFECYCLE_ID,
                    URLEncoder.encode(LifecycleIdHelper.loginLifecycleId, "utf-8")
                )
            }
            callback(webView, callbackName, 0, "", responseData)
            LogUtils.d("GetHTTPRequestHeadersBridge is invoked, request=$requestData, response=$responseData callback=$callbackName")
        } else {
            // Unlike the success log, this warning leaves out the response, which is never built
            // on this path.
            LogUtils.w(
                "GetHTTPRequestHeadersBridge is invoked from different webview, request=$requestData, callback=$callbackName",
                event = "web/jsbridge/getHttpRequestHeaders",
                module = Module.UI
            )
        }
    }
}
