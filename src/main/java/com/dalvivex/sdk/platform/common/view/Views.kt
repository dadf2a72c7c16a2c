/*
 * Supplies two view helpers: a button in the SDK's main colours, and SimpleLayout, a vertical
 * frame whose subclasses supply its content. SimpleLayout's public constructors differ in whether
 * a title is shown and whether extra values reach getContentView; build then lays out the title
 * and the content in that order.
 */
package com.dalvivex.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.ScreenUtils

/** The primary-style button. */
class MainStyleButton(context: Context) : Button(context) {
    init {
        setBackgroundColor(Color.rgb(0x3c, 0x8c, 0xe7))
        setTextColor(Color.WHITE)
    }
}

/** A dialog-style frame ([parent]): an optional title above the content that [getContentView] gives. */
abstract class SimpleLayout private constructor(val context: Context, private val title: String?, private val height: Int, private val exts: List<Any?>) {
    constructor(sdkActivity: SdkActivity, back: Boolean, height: Int, exts: List<Any?>) : this(sdkActivity, null, height, exts)

    constructor(context: Context, title: String, back: Boolean, height: Int, cancelable: Boolean, outsideClose: Boolean) :
        this(context, title, height, emptyList())

    val parent = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /** The content, given the layout's extra views one by one. */
    open fun getContentView(vararg exts: Any?): View = View(context)

    /**
     * Subclasses override either overload: this one spreads the constructor's extras into the
     * vararg one, which receives nothing for a title-only layout.
     */
    open fun getContentView(): View = getContentView(*exts.toTypedArray())

    fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px)

    /**
     * Each call adds to the same parent again, so call it once; the height is in pixels, as getPx
     * gives.
     */
    fun build(): View = parent.apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        title?.let { addView(TextView(context).apply { text = it; gravity = Gravity.CENTER }) }
        addView(getContentView())
    }
}
