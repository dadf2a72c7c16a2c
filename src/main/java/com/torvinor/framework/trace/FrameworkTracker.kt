/*
 * Events are plain string codes, with the login ones fixed as constants. log writes "track: " plus
 * the code at info level and sends nothing elsewhere.
 */
package com.torvinor.framework.trace

import com.torvinor.framework.utils.ComboLog

/** The framework's event tracker: each event is written as one log line. */
object FrameworkTracker {
    const val USER_CHANNEL_LOGIN_SUCCESS = "user_channel_login_success"
    const val USER_CHANNEL_LOGIN_FAILED = "user_channel_login_failed"
    const val COMBO_LOGIN_SUCCESS = "combo_login_success"

    @JvmStatic
    fun log(code: String) {
        ComboLog.i("track: $code")
    }
}
