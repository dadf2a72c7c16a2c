package com.torvinor.module.passport.platform.os.utils

import com.landaRen.support.utils.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.name
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst

/** The passport module's log; the path (given as `path`, or as `tag`) names the flow. Errors also go to the H5 log. */
object PassportLogUtil {
    fun d(msg: String, tr: Throwable? = null, tag: String? = null, path: String? = null, module: Module? = null) =
        LogUtils.d(line(msg, path ?: tag), tr)

    fun i(msg: String, tr: Throwable? = null, tag: String? = null, path: String? = null, module: Module? = null) =
        LogUtils.i(line(msg, path ?: tag) + (tr?.let { " $it" } ?: ""))

    fun e(msg: String, tr: Throwable? = null, tag: String? = null, path: String? = null, module: Module? = null) {
        LogUtils.e(line(msg, path ?: tag) + (tr?.let { " $it" } ?: ""))
        (path ?: tag)?.let { h5LogErrorReport(msg, it, module) }
    }

    /** The H5 log has no server in this build: the report, with its path's code, is one log line. */
    fun h5LogErrorReport(msg: String, path: String, module: Module? = null) {
        val code = PassportOSLogConst.tkCodeMap[path] ?: PassportOSLogConst.tkCodeMap["${(module ?: Module.Common).name()}/$path"]
        LogUtils.e("h5log report: code=$code path=$path $msg")
    }

    private fun line(msg: String, path: String?) = "passport${path?.let { " [$it]" } ?: ""}: $msg"
}
