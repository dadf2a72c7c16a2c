package com.torvinor.support.basewebview.common.utils

import android.content.Context

object ScreenUtils {
    /** Design px (750 across the screen's short side) to screen px. */
    @JvmStatic
    fun getPx(context: Context, designPx: Int): Int {
        val metrics = context.resources.displayMetrics
        return (designPx * minOf(metrics.widthPixels, metrics.heightPixels) / 750f).toInt()
    }
}
