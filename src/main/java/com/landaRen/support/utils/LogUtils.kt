/*
 * A thin wrapper over android.util.Log that puts every SDK message under one tag.
 */
package com.landaRen.support.utils

import android.util.Log

/** The SDK's log. */
object LogUtils {
    private const val TAG = "ComboSDK"

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String, tr: Throwable? = null) {
        Log.d(TAG, msg, tr)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
