/*
 * Holds one block report as a Gson-mapped record whose JSON keys come from the SerializedName
 * annotations, not the Kotlin property names.
 */
package com.landaren.combo.module.apm.params

import com.google.gson.annotations.SerializedName

/**
 * Only dataJson may be null, and default Gson leaves null fields out of its output.
 */
data class BlockReportParam(
    @SerializedName("thread_id")
    var threadId: Int,
    @SerializedName("timestamp")
    var timestamp: String,
    @SerializedName("duration")
    var duration: String,
    @SerializedName("thread_tag")
    var threadTag: String,
    @SerializedName("dmp_flag")
    var dmpFlag: Int,
    @SerializedName("suspend_flag")
    var suspendFlag: Int,
    @SerializedName("block_custom_data")
    var dataJson: String?
)
