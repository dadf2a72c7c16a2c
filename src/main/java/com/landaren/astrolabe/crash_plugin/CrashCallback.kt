/*
 * Callbacks a crash plugin gives its host: one when a crash is stored, one when a stored report is
 * sent.
 */
package com.landaren.astrolabe.crash_plugin

interface CrashCallback {
    /** A stored crash report was sent; [params] holds its `ReportId`. */
    fun onAsyncCrash(type: Enum<CrashType>, params: MutableMap<String, String>)

    /** A crash was just stored at [path]; if that failed, path is "" and [emergency] holds the report. */
    fun onSyncCrash(type: Enum<CrashType>, path: String, emergency: String)
}
