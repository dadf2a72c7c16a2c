/*
 * All levels go to Android's Log under the single tag Combo, so one tag filter shows every
 * framework line.
 */
package com.torvinor.framework.utils

import android.util.Log

/** The framework's log. */
object ComboLog {
    private const val TAG = "Combo"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        Log.w(TAG, msg)
    }
}
