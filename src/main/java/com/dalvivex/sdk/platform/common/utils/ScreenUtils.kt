/*
 * Converts a design pixel size to device pixels by the screen's shorter edge: on a 1080 by 1920
 * screen, 100 gives 100 / 750 × 1080 = 144, truncated.
 */
package com.dalvivex.sdk.platform.common.utils

import android.content.Context

object ScreenUtils {
    /** Scales a size designed for a 750 px short screen edge to this screen. */
    fun getDesignPx(context: Context, px: Float): Int =
        context.resources.displayMetrics.run { (px / 750f * minOf(widthPixels, heightPixels)).toInt() }

    fun getDesignPx(context: Context, px: Int) = getDesignPx(context, px.toFloat())
}
