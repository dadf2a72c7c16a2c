/*
 * Gson body of one game-log report. The annotations fix the JSON keys, so renaming a property
 * leaves the wire format unchanged; priority goes out as an integer.
 */
package com.landaren.combo.module.apm.params

import com.google.gson.annotations.SerializedName

data class GameLogReportParam(
    @SerializedName("log_type")
    var logType: String?,
    @SerializedName("stack_trace")
    var stackTrace: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("priority")
    var priority: Int,
    @SerializedName("gamelog_custom_data")
    var dataJson: String?
)
