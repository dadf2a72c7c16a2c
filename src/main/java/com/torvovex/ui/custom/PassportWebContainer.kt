package com.torvovex.ui.custom

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.landaren.platform.account.oversea.sdk.toLocalString
import com.landaren.platform.account.oversea.sdk.webview.TorvoVexWebView
import com.torvinor.support.basewebview.common.utils.ScreenUtils

/** The passport web page: a bar (back, title, close) over the web view, with its loading and error states. */
class PassportWebContainer(activity: SdkActivity) : LinearLayout(activity) {
    private val back = button(activity, "\u2039")
    private val close = button(activity, "\u2715")
    private val title = TextView(activity).apply { gravity = Gravity.CENTER; textSize = 16f; setSingleLine() }
    private val loading = ProgressBar(activity).apply { visibility = GONE }
    private val error = TextView(activity).apply {
        gravity = Gravity.CENTER
        text = "page_failed_to_load".toLocalString()
        visibility = GONE
    }
    val navigationBar: View = LinearLayout(activity).apply {
        val size = ScreenUtils.getPx(activity, 88)
        addView(back, LayoutParams(size, LayoutParams.MATCH_PARENT))
        addView(title, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(close, LayoutParams(size, LayoutParams.MATCH_PARENT))
    }
    val webView: WebView = TorvoVexWebView(activity).apply {
        setCallback(object : TorvoVexWebView.Callback {
            override fun onShowLoading() {
                loading.visibility = VISIBLE
            }

            override fun onHideLoading() {
                loading.visibility = GONE
            }

            override fun onShowError() = showErrorPage()

            override fun onShowContent() {
                error.visibility = GONE
                visibility = VISIBLE
            }

            override fun onReceivedTitle(title: String?) {
                this@PassportWebContainer.title.text = title
            }
        })
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(navigationBar, LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getPx(activity, 88)))
        addView(FrameLayout(activity).apply {
            addView(webView)
            addView(error)
            addView(loading, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setBackOnClickListener(listener: () -> Unit) = back.setOnClickListener { listener() }

    fun setCloseOnClickListener(listener: () -> Unit) = close.setOnClickListener { listener() }

    fun showErrorPage() {
        loading.visibility = GONE
        webView.visibility = INVISIBLE
        error.visibility = VISIBLE
    }

    /** Fades the page out, then runs [action]. */
    fun closeAfterAnimation(action: () -> Unit) {
        animate().alpha(0f).setDuration(200).withEndAction(action).start()
    }

    private fun button(activity: SdkActivity, glyph: String) =
        TextView(activity).apply { text = glyph; textSize = 22f; gravity = Gravity.CENTER }
}
