/*
 * Turns account-layer reports into log lines: create starts a mutable map tagged module=account,
 * and handleMessage logs that map with a message.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaRen.support.utils.LogUtils

/** Kibana reports of the account layer: each is one log line. */
object KibanaDataReportUtils {
    fun create(): MutableMap<String, String> = hashMapOf("module" to "account")

    fun handleMessage(data: Map<String, String>, message: String) = LogUtils.i("kibana report $data: $message")
}
