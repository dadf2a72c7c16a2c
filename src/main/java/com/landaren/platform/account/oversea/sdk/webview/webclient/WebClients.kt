/*
 * Passes web-view load events to a subscriber. For the Twitter sign-in page, it also turns the
 * page's final redirect into a token, error or close event. Each page has its own client subclass.
 * The base forwards start, finish and error events after WebViewClient's own handling, and it
 * forwards nothing until setSubscriber has been called.
 */
package com.landaren.platform.account.oversea.sdk.webview.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Hands the page's load events to the web view's subscriber. */
open class BaseWebViewClient : WebViewClient() {
    /**
     * Holds only one subscriber; setting another one replaces it.
     */
    private var subscriber: LoadUrlSubscriber? = null

    fun setSubscriber(subscriber: LoadUrlSubscriber) {
        this.subscriber = subscriber
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        subscriber?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        subscriber?.finish(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        subscriber?.onError(view, request, error)
    }

    /**
     * Implementations must provide finish and onError; the title and start events are optional.
     */
    interface LoadUrlSubscriber {
        fun updateTitle(title: String?) {}

        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

        fun finish(view: WebView?, url: String?)

        fun onError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    }
}

class ForgotPwdWebClient : BaseWebViewClient()

class BindEmailWebClient : BaseWebViewClient()

class RiskVerifyWebClient : BaseWebViewClient()

class VNRealnameWebClient : BaseWebViewClient()

class EmailRegisterWebClient : BaseWebViewClient()

/**
 * The Twitter sign-in page ends by opening a url whose query carries `access_token`, `error` or
 * `close`; a failed load of the page itself shows the error page.
 */
abstract class TwitterSignInWebClient : BaseWebViewClient() {
    abstract fun onAccessTokenGot(accessToken: String)

    abstract fun onShowErrorPage()

    abstract fun onClose()

    abstract fun onAccessTokenError()

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // A null url is left to the web view to load.
        val uri = Uri.parse(url ?: return false)
        val token = uri.getQueryParameter("access_token")
        // The checks run in order, so a non-empty access_token wins over error and close in the
        // same url, and an empty access_token falls through to the other checks.
        when {
            !token.isNullOrEmpty() -> onAccessTokenGot(token)
            uri.getQueryParameter("error") != null -> onAccessTokenError()
            uri.getQueryParameter("close") != null -> onClose()
            else -> return false
        }
        // Returning true stops the web view from loading the url once one of the events has fired.
        return true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only a failure of the main frame shows the error page; failed sub-resources such as
        // images are ignored.
        if (request?.isForMainFrame == true) onShowErrorPage()
    }
}
