/*
 * Records uncaught exceptions as JSON files and replays them through the plugin's reporting on the
 * next start. start() first drains reportDir, sending and deleting each file and telling the
 * callback. Only then does it install itself as the default handler. uncaughtException writes one
 * file per crash, named by a fresh UUID, and passes the crash on to the handler saved in previous.
 */
package com.landaren.astrolabe.crash_plugin

import android.content.Context
import android.util.Log
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.info.ACCBaseConfig
import com.landaren.astrolabe.core.plugin.BasePlugin
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * Catches uncaught exceptions: each is stored as a report under [reportDir] with the custom data,
 * the callback is told, and the exception goes on to the handler that was there before. Stored
 * reports are sent when the plugin starts (the next launch).
 */
class CrashPlugin(
    private val context: Context,
    private val callback: CrashCallback,
    private val customData: Map<String, String>
) : BasePlugin<ACCBaseConfig>(), Thread.UncaughtExceptionHandler {

    /**
     * Shared by start() and uncaughtException, so the reports written at crash time are the ones
     * read back later.
     */
    companion object {
        fun reportDir(context: Context) = File(context.filesDir, "astrolabe/crash")
    }

    /**
     * Null until start() runs; saved there so that each crash still reaches the handler that was
     * installed before.
     */
    private var previous: Thread.UncaughtExceptionHandler? = null

    override fun getID(): Int = 1001

    override fun getVERSION(): String = "1.0.0"

    override fun getNAME(): String = "CrashPlugin"

    override fun parseInitACCConfigData(data: Any): ACCBaseConfig = ACCBaseConfig().also { setAccConfig(it) }

    override fun start() {
        // listFiles() is null while the folder doesn't exist, so nothing is sent. Sorting compares
        // paths, and because names are UUIDs the order is not crash order.
        reportDir(context).listFiles()?.sorted()?.forEach { file ->
            val report = JSONObject(file.readText())
            // Passes true where GameLogPlugin passes its isHighPriority flag.
            onReportCommon(BaseEvent(this, report), true)
            // Deleted right after it is handed over, so a later start does not send it again.
            file.delete()
            callback.onAsyncCrash(
                CrashType.valueOf(report.getString("crash_type")),
                mutableMapOf("ReportId" to report.getString("ReportId"))
            )
        }
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // The id names the file and is the ReportId the callback gets on the next launch.
        val id = UUID.randomUUID().toString()
        val report = JSONObject()
            .put("ReportId", id)
            .put("crash_type", CrashType.JAVA.name)
            .put("timestamp", System.currentTimeMillis().toString())
            .put("thread", t.name)
            .put("stack", Log.getStackTraceString(e))
            .put("custom_data", JSONObject(HashMap(customData)))
            .toString()
        // A written file gives the callback its path. Any failure gives an empty path and the
        // report text instead, and then no file remains to send later.
        try {
            val file = File(reportDir(context).apply { mkdirs() }, "$id.json")
            file.writeText(report)
            callback.onSyncCrash(CrashType.JAVA, file.path, "")
        } catch (x: Exception) {
            callback.onSyncCrash(CrashType.JAVA, "", report)
        }
        // Runs after the report is stored, so whatever handler was installed before still runs.
        previous?.uncaughtException(t, e)
    }
}
