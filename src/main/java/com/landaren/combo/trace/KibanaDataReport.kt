/*
 * A single shared instance, made by the companion, writes each report at info level and each alarm
 * at warning level, printing the maps through their toString forms.
 */
package com.landaren.combo.trace

import com.torvinor.framework.utils.ComboLog

/** The h5log / Kibana report: each report or alarm is written as one log line. */
class KibanaDataReport private constructor() {

    fun report(data: Map<String, String>) {
        ComboLog.i("kibana report: $data")
    }

    fun alarm(code: String, msg: String, ext: Map<String, Any?>) {
        ComboLog.w("kibana alarm $code: $msg $ext")
    }

    companion object {
        private val instance = KibanaDataReport()

        @JvmStatic
        fun getInstance() = instance
    }
}
