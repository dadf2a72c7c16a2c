package com.landaren.astrolabe.block_plugin

/** A native stack collection request, handled on the block looper. */
data class StacksMsg(
    val tid: Int,
    val dumpThreadType: DumpThreadType,
    val threadTag: String,
    val blockMillisDuration: Long,
    val startTimeStamp: Long,
    val customData: Map<String, String>?
)
