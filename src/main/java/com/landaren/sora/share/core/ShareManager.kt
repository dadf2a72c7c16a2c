/*
 * Routes each share to the platform registered under the given name and reports every outcome
 * through one listener. The codes are 0 for start, -1 for not installed and -4 for unsupported;
 * other failures pass on their own code.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context
import com.landaRen.support.utils.LogUtils

/** Holds the platforms by identity, and hands each platform's result to [listener]. */
object ShareManager {
    private val platforms = HashMap<String, Platform>()

    /** Receives (code, message) for the share in progress: 0 when it started. */
    var listener: ((Int, String) -> Unit)? = null

    fun registerPlatform(context: Context, platform: Platform) {
        platform.init(context)
        // The new platform is initialised before it is stored, and it replaces any earlier
        // platform with the same identity.
        platforms[platform.identity()] = platform
    }

    fun share(activity: Activity, platform: String, shareType: String, data: ShareData) {
        val target = platforms[platform]
        // An unknown name is reported as unsupported with the name appended; for example, name x
        // gives code -4 and the message "no such platform: x".
        if (target == null) dispatchUnSupport(platform, "no such platform") else target.share(activity, shareType, data)
    }

    fun dispatchShareStart() = dispatch(0, "share start")

    fun dispatchShareFailure(code: Int, msg: String) = dispatch(code, msg)

    fun dispatchUninstalled() = dispatch(-1, "app not installed")

    fun dispatchUnSupport(shareType: String, msg: String) = dispatch(-4, "$msg: $shareType")

    private fun dispatch(code: Int, msg: String) {
        LogUtils.i("share result $code $msg")
        listener?.invoke(code, msg)
    }
}
