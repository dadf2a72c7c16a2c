/*
 * Fills a dialog with one web view and exposes the dialog to the page's script as NoticeBridge.
 * Page calls are routed by name through the bridges map, whose only entry is announce_req.
 * Dismissing also destroys the web view.
 */
package com.torvinor.module.notice

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

/**
 * The announcement page in a dialog. The page calls `window.NoticeBridge.invoke(name, json)`;
 * "announce_req" ([AnnounceReqBridge]) sends a report url, kept while the dialog is not showing and
 * sent when it shows.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class NoticeDialog(activity: Activity, url: String, announcementParams: Map<String, String>?) : Dialog(activity) {
    private val webView = WebView(activity)
    private val bridges = mapOf<String, BaseBridge>("announce_req" to AnnounceReqBridge(this, announcementParams))
    private val cacheReportUrls = ArrayList<String>()

    init {
        webView.settings.javaScriptEnabled = true
        // Registered before loadUrl so the interface exists when the page's scripts first run.
        webView.addJavascriptInterface(this, "NoticeBridge")
        setContentView(webView)
        webView.loadUrl(url)
    }

    /** The page's call, on the web view's script thread: runs the named bridge on the main thread. */
    @JavascriptInterface
    fun invoke(name: String?, json: String?) {
        Handler(Looper.getMainLooper()).post {
            // An unknown or null name only logs; the page gets no reply.
            val bridge = bridges[name] ?: return@post LogUtils.e("notice: no bridge $name")
            // Text that is not a JSON object reaches the bridge as null.
            bridge.invoke(webView, json?.let { runCatching { JSONObject(it) }.getOrNull() }, null, WebviewType.NOTICE, "notice")
        }
    }

    /**
     * Returns the live list, not a copy, so what the bridge adds is seen by show.
     */
    fun getCacheReportUrlFromH5(): MutableCollection<String> = cacheReportUrls

    override fun show() {
        super.show()
        // Copying then clearing lets the bridge add urls during replay without disturbing the
        // loop.
        val urls = cacheReportUrls.toList()
        cacheReportUrls.clear()
        urls.forEach { bridges.getValue("announce_req").invoke(webView, JSONObject().put("url", it), null, WebviewType.NOTICE, "notice") }
    }

    override fun dismiss() {
        super.dismiss()
        webView.destroy()
    }
}
