/*
 * Remembers how the login that led to reactivation began, as ints that start at 0, and gives
 * trackers a login's type: getTrackerType passes the type through and ignores autoLogin, so (5,
 * true) gives 5.
 */
package com.dalvivex.sdk.platform.module.login

/** The login types the trackers report, and how the login that led to reactivation started. */
object LoginTrackerHelper {
    private var reactivateLoginType = 0
    private var reactivateLoginMethod = 0

    fun setReactivateLoginType(type: Int) {
        reactivateLoginType = type
    }

    fun setReactivateLoginMethod(method: Int) {
        reactivateLoginMethod = method
    }

    fun getReactivateLoginMethod() = reactivateLoginMethod

    /** A third-party login's tracker type: its type code (4 Google, 5 Facebook, 6 Twitter), automatic or not. */
    fun getTrackerType(type: Int, autoLogin: Boolean) = type
}
