/*
 * Writes info lines to Android's log; @JvmStatic lets Java call log.i directly.
 */
package com.landaren.astrolabe.log

import android.util.Log

/** The APM core's log. */
object log {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
