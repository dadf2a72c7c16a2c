/*
 * Creating and at once destroying a WebView makes the system load the web view engine. The work is
 * posted to the main thread, so the caller does not wait for it.
 */
package com.landaRen.sdk.webview.module.preload

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.openapi.ComboApplication

/** Once the game is entered, loads the web view engine, so the first page the game opens starts quickly. */
object PreloadManager {
    fun notifyEnterGame() {
        Handler(Looper.getMainLooper()).post { WebView(ComboApplication.getContext()).destroy() }
    }
}
