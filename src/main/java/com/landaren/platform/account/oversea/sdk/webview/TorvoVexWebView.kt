/*
 * Sets up a WebView for the SDK's pages and turns its page events into a loading, content or error
 * state for a host Callback. loadUrl records the origin URL and clears the flags, and the
 * subscriber attached in setWebViewClient then reacts to start, finish and error events for that
 * URL only. The view also passes page titles on, gives page scripts a JsBridge, and lets a
 * CustomBackProcessor take over back navigation.
 */
package com.landaren.platform.account.oversea.sdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.landaren.platform.account.oversea.sdk.webview.js.JsBridge
import com.landaren.platform.account.oversea.sdk.webview.webclient.BaseWebViewClient

/**
 * 海外webView,管理了JsBridge
 *
 */
open class TorvoVexWebView : WebView {
    /**
     * Set once the origin URL finishes with no error, after which no more loading or content
     * callbacks are sent until the next loadUrl.
     */
    var isSuccess = false

    private var callback: Callback? = null

    private var customBackProcessor: CustomBackProcessor? = null

    /**
     * The last URL passed to loadUrl; only events for exactly this URL drive the loading, content
     * and error callbacks.
     */
    private var originUrl = ""

    private var isError = false

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView(context, attrs)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView(context: Context, attrs: AttributeSet?) {
        // Titles that are empty or start with "http" are not passed to the callback.
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                if (!title.startsWith("http") && title.isNotEmpty()) {
                    callback?.onReceivedTitle(title)
                }
                super.onReceivedTitle(view, title)
            }
        }
        // Goes through the overridden setWebViewClient, which attaches the subscriber that drives
        // the loading state.
        setWebViewClient(BaseWebViewClient())
        overScrollMode = OVER_SCROLL_NEVER
        initWebSettings()
        // Exposes a JsBridge bound to this view to page scripts under the fixed global name given
        // here.
        addJavascriptInterface(
            JsBridge(this),
            "MiHoYoSDKInvoke"
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSettings() {
        val webSettings = settings
        // Keeps the default user agent and appends a fixed client suffix.
        webSettings.userAgentString =
            webSettings.userAgentString + " miHoYoLogin/2.1.0"
        with(webSettings) {
            javaScriptEnabled = true
            blockNetworkImage = false
            useWideViewPort = true
            loadWithOverviewMode = true
            saveFormData = true
            savePassword = true

            CookieManager.getInstance().setAcceptCookie(true)
            setSupportMultipleWindows(true)
            // 开启数据库存储API
            databaseEnabled = true
            setGeolocationEnabled(true)
            allowFileAccess = true
            domStorageEnabled = true
            pluginState = WebSettings.PluginState.ON_DEMAND
            // 设置webview缓存模式
            cacheMode = WebSettings.LOAD_DEFAULT
            //支持缩放
            builtInZoomControls = true
            //隐藏原声缩放控件
            displayZoomControls = false
            // 禁止本地资源跨域访问
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            mediaPlaybackRequiresUserGesture = false
            //适配字体大小
            textZoom = 100
            // 以兼容模式处理https与http混合内容
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    /**
     * Clears both flags so that each new load can show loading again and then content or error.
     */
    override fun loadUrl(url: String) {
        isSuccess = false
        isError = false
        originUrl = url
        super.loadUrl(url)
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        (client as? BaseWebViewClient)?.setSubscriber(object : BaseWebViewClient.LoadUrlSubscriber {
            override fun updateTitle(title: String?) {
                super.updateTitle(title)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 当且仅当 最外层 url匹配的时候才显示 loading动画
                if (url == originUrl && !isSuccess) {
                    callback?.onShowLoading()
                }
            }

            override fun finish(view: WebView?, url: String?) {
                // An error for the origin URL sets isError first, so the finish that follows does
                // not show content; isError is then cleared for the next load.
                if (url == originUrl && !isSuccess && !isError) {
                    isSuccess = true
                    callback?.onHideLoading()
                    callback?.onShowContent()
                }
                isError = false
            }

            override fun onError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                val url = request?.url?.toString()
                // Errors for other URLs, such as subresources, are ignored, and an error after
                // success does not replace content already shown.
                if (url == originUrl && !isSuccess) {
                    isError = true
                    isSuccess = false
                    callback?.onHideLoading()
                    callback?.onShowError()
                }
            }
        })
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setCustomBackProcessor(customBackProcessor: CustomBackProcessor) {
        this.customBackProcessor = customBackProcessor
    }

    override fun canGoBack(): Boolean {
        // When a processor is set, its answer is used as given, even false; otherwise the WebView
        // history decides.
        return customBackProcessor?.canGoBack(this) ?: super.canGoBack()
    }

    override fun goBack() {
        if (customBackProcessor != null) {
            customBackProcessor?.goBack(this)
        } else {
            super.goBack()
        }
    }

    interface CustomBackProcessor {
        fun goBack(webView: TorvoVexWebView)

        fun canGoBack(webView: TorvoVexWebView): Boolean
    }

    interface Callback {
        fun onShowLoading()
        fun onHideLoading()
        fun onShowError()
        fun onShowContent()
        fun onReceivedTitle(title: String?)
    }
}
