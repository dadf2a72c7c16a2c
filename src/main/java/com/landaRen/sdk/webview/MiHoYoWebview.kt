/*
 * Web views are kept in a map keyed by name, with a listener map under the same names. init must
 * come first for a name: load, show and setUserAgentCloud do nothing for a name that has no view.
 * close tears down the view, its WebViewVolume registration and its listener, then tells that
 * listener once with the close string. closeDestroyed applies close to every view whose activity
 * is destroyed. State lives in plain HashMaps, and WebView itself needs the main thread.
 */
package com.landaRen.sdk.webview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.support.basewebview.WebViewVolume

/**
 * Named web views, each laid over the game's activity. A page talks to the game by navigating to
 * `uniwebview://...`; the name's listener hears that string, and `uniwebview://close` when closed.
 */
object MiHoYoWebview {
    private val webViews = HashMap<String, WebView>()
    /**
     * Values may be null; a null listener is skipped both when a URL arrives and on close.
     */
    private val listeners = HashMap<String, ((String) -> Unit)?>()

    fun init(activity: Activity, name: String) {
        // Re-initing a name closes the old view first. That also removes the name's listener and
        // sends it the close string, so the listener must be set again after init.
        close(name)
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the request form calls this one")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Other URLs load normally; uniwebview URLs are consumed and never loaded.
                if (!url.startsWith("uniwebview://")) return false
                // The listener is looked up at navigation time, so a listener set after init still
                // receives URLs.
                listeners[name]?.invoke(url)
                return true
            }

            // Passes the view to WebViewVolume.apply after each page finishes loading.
            override fun onPageFinished(view: WebView, url: String?) = WebViewVolume.apply(view)
        }
        // The view is added hidden and stays invisible until show.
        webView.visibility = View.GONE
        activity.addContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Registered so WebViewVolume can reach it; close unregisters it.
        WebViewVolume.webViews.add(webView)
        webViews[name] = webView
    }

    fun setUniWebViewListener(name: String, listener: ((String) -> Unit)?) {
        listeners[name] = listener
    }

    fun setUserAgentCloud(name: String, userAgent: String) {
        webViews[name]?.settings?.userAgentString = userAgent
    }

    fun load(name: String, url: String) {
        webViews[name]?.loadUrl(url)
    }

    fun show(name: String) {
        webViews[name]?.apply { visibility = View.VISIBLE; bringToFront() }
    }

    fun close(name: String) {
        // For an unknown name this returns at once, so a listener stored for a name without a view
        // stays in place.
        val webView = webViews.remove(name) ?: return
        (webView.parent as? ViewGroup)?.removeView(webView)
        WebViewVolume.webViews.remove(webView)
        webView.destroy()
        // The listener is removed before it is called, so it hears the close string only once.
        listeners.remove(name)?.invoke("uniwebview://close")
    }

    /** Closes the web views of activities that are destroyed. */
    fun closeDestroyed() {
        // filterValues builds a new map first, which lets close remove entries during the loop.
        // The cast holds because init always creates views with an Activity.
        webViews.filterValues { (it.context as Activity).isDestroyed }.keys.forEach { close(it) }
    }
}
