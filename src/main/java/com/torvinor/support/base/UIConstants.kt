package com.torvinor.support.base

import android.graphics.Color

/** Text sizes, in design px. */
object Text {
    const val SIZE_24 = 24
    const val SIZE_28 = 28
}

object UIConfigCenter {
    object Colors {
        val SUBTITLE_TEXT = Color.rgb(0x66, 0x66, 0x66)
        val BTN_TEXT_SECONDARY = Color.rgb(0x3c, 0x8c, 0xe7)
    }
}
