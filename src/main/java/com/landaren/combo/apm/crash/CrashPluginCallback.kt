/*
 * Crash callback that only logs: the async path records the crash type and the ReportId entry, and
 * the sync path records only the type, ignoring path and emergency.
 */
package com.landaren.combo.apm.crash

import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashType

class CrashPluginCallback : CrashCallback {
    override fun onAsyncCrash(type: Enum<CrashType>, params: MutableMap<String, String>) {
        LogUtils.i("onAsyncCrash: ${type.name}, params: ${params["ReportId"]}")
    }

    override fun onSyncCrash(type: Enum<CrashType>, path: String, emergency: String) {
        LogUtils.i("onSyncCrash: ${type.name}")
    }
}
