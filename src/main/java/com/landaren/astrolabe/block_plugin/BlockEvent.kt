/*
 * An event for a main-thread block, with every field packed into one JSONObject at construction. A
 * null optional argument leaves its key out, because JSONObject.put with a null value removes the
 * key. The native stack bytes are decoded as text with the platform's default charset.
 * updateDuration overwrites the duration in place.
 */
package com.landaren.astrolabe.block_plugin

import com.landaren.astrolabe.core.event.BaseEvent
import org.json.JSONObject

/** A main-thread block: its Java stack (watchdog) or native stack (game's report). */
class BlockEvent(
    plugin: BlockPlugin,
    activityName: String?,
    stackTrace: Array<StackTraceElement>?,
    threadState: String,
    duration: String,
    timestamp: String,
    reportType: Int,
    tag: String,
    dumpType: Int,
    customData: Map<String, String>?,
    nativeStack: ByteArray?
) : BaseEvent(
    plugin, JSONObject()
        .put("activity", activityName)
        .put("stack", stackTrace?.joinToString("\n"))
        .put("thread_state", threadState)
        .put("duration", duration)
        .put("timestamp", timestamp)
        .put("report_type", reportType)
        .put("tag", tag)
        .put("dump_type", dumpType)
        .put("custom_data", customData?.let { JSONObject(it) })
        .put("native_stack", nativeStack?.let { String(it) })
) {

    enum class DumpType(val value: Int) { JAVA(1), NATIVE(2) }

    // Changes the data object the event carries, so it affects the written line only if called
    // before the event is reported.
    fun updateDuration(duration: String) {
        data.put("duration", duration)
    }
}
