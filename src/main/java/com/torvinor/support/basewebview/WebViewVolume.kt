package com.torvinor.support.basewebview

import android.webkit.WebView

/** The volume (0..100) of the audio and video in the SDK's web pages. */
object WebViewVolume {
    private var volume = 100

    /** The web views the volume applies to. */
    val webViews = HashSet<WebView>()

    fun setWebViewVolume(volume: Int) {
        this.volume = volume.coerceIn(0, 100)
        webViews.forEach { apply(it) }
    }

    fun apply(webView: WebView) {
        webView.evaluateJavascript(
            "document.querySelectorAll('audio,video').forEach(function(m){m.volume=${volume / 100.0}})", null
        )
    }
}
