/*
 * Handles a page's request to report an announcement URL. It reads "url" from the request data.
 * While the notice dialog is hidden, a non-empty URL is added to the dialog's cached report list
 * instead of being sent. While the dialog is showing, the URL is requested in the background with
 * the common headers plus one header per announcement parameter, and the response is ignored. Both
 * overrides first check m__m and hand the whole call to its invocationDispatch when isRedirect
 * returns true for that method's index.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class AnnounceReqBridge(
    @JvmField val noticeDialog: NoticeDialog,
    @JvmField val announcementParams: Map<String, String>?
) : BaseBridge {
    /**
     * Returns a plain super.clone() unless m__m redirects index 1.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): BaseBridge {
        m__m?.let { runtime ->
            if (runtime.isRedirect(1)) {
                return runtime.invocationDispatch(1, this, *ArrayHelper.EMPTY) as BaseBridge
            }
        }

        return super.clone()
    }

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {
        m__m?.let { runtime ->
            if (runtime.isRedirect(0)) {
                runtime.invocationDispatch(0, this, webView, data, callback, webviewType, webviewName)
                return
            }
        }
        // optString gives an empty string for a missing key, so url is null only when data itself
        // is null.
        val url = data?.optString("url")

        // Dialog not showing: keep the report URL for later
        if (!noticeDialog.isShowing || url == null) {
            // TextUtils.isEmpty is true for null, so url is non-null inside this branch and the !!
            // cannot throw; empty URLs are dropped.
            if (!TextUtils.isEmpty(url)) {
                noticeDialog.getCacheReportUrlFromH5().add(url!!)
            }

            return
        }

        NetClient.Builder().build().url(url).withRequestConfig {
            ComboNetClient.fullCommonHeader(it)
            // Each parameter becomes a prefixed header, so an entry "lang" to "en" is sent as
            // "x-rpc-lang: en"; a null map adds none.
            announcementParams?.entries?.forEach { entry ->
                it.header("x-rpc-${entry.key}", entry.value)
            }

            // The config lambda must return the builder it was given.
            it
        }.enqueue(CommonCallback.EMPTY)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
