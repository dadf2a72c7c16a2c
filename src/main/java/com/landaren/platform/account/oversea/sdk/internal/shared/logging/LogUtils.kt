package com.landaren.platform.account.oversea.sdk.internal.shared.logging

import android.util.Log

enum class Module { API, UI, Common, DataBase }

fun Module.name(): String = name

/**
 * The account SDK's log. The log path comes as `tag`, `event` or `actionName`; each line reads
 * "[module/path] message".
 */
object LogUtils {
    private const val TAG = "TorvoVexNonUI"

    fun v(msg: String, tag: String? = null, module: Module? = null, pathType: String? = null, throwable: Throwable? = null, event: String? = null, actionName: String? = null) =
        log(Log.VERBOSE, msg, module, pathType ?: tag ?: event ?: actionName, throwable)

    fun d(msg: String, tag: String? = null, module: Module? = null, pathType: String? = null, throwable: Throwable? = null, event: String? = null, actionName: String? = null) =
        log(Log.DEBUG, msg, module, pathType ?: tag ?: event ?: actionName, throwable)

    fun i(msg: String, tag: String? = null, module: Module? = null, pathType: String? = null, throwable: Throwable? = null, event: String? = null, actionName: String? = null) =
        log(Log.INFO, msg, module, pathType ?: tag ?: event ?: actionName, throwable)

    fun w(msg: String, tag: String? = null, module: Module? = null, pathType: String? = null, throwable: Throwable? = null, event: String? = null, actionName: String? = null) =
        log(Log.WARN, msg, module, pathType ?: tag ?: event ?: actionName, throwable)

    fun e(msg: String, tag: String? = null, module: Module? = null, pathType: String? = null, throwable: Throwable? = null, event: String? = null, actionName: String? = null) =
        log(Log.ERROR, msg, module, pathType ?: tag ?: event ?: actionName, throwable)

    private fun log(priority: Int, msg: String, module: Module?, path: String?, throwable: Throwable?) {
        Log.println(priority, TAG, "[${module?.name ?: ""}/${path ?: ""}] $msg" + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }
}
