package com.torvinor.module.passport.platform.os.utils

import com.landaRen.support.utils.LogUtils

/** The passport module's log; the path names the flow. */
object PassportLogUtil {
    fun d(msg: String, tr: Throwable? = null, tag: String? = null, path: String? = null) =
        LogUtils.d("passport [${path ?: tag ?: ""}]: $msg", tr)

    fun e(msg: String, tr: Throwable? = null, tag: String? = null, path: String? = null) =
        LogUtils.e("passport [${path ?: tag ?: ""}]: $msg" + (tr?.let { " $it" } ?: ""))
}
