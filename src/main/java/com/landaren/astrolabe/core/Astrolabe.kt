/*
 * init stores the context and config, then inits each plugin in the order added. Ids set through
 * the setters live in a concurrent map and may be set before or after init. report drops events
 * until init has run. Otherwise it builds one JSON line from the event, a snapshot of the ids and
 * the config, logs it, and appends it to the file under the object lock so lines from different
 * threads never interleave. The app secret is never written.
 */
package com.landaren.astrolabe.core

import android.app.Application
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.log.log
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The APM core: keeps the app's APM config and ids, and inits the plugins it is built with.
 * The code gives the APM back end no address: each reported event is written as one JSON line
 * (plugin, event, ids, config) to `files/astrolabe/reports.jsonl` under the app's files dir and
 * to the log.
 */
object Astrolabe {
    private const val TAG = "Astrolabe"

    enum class AREA { CN, OS }

    enum class CompileType { DEBUG, RELEASE }

    class ConfigParams(
        val appId: String,
        val appSecret: String,
        val appVersion: String,
        val compileType: CompileType,
        val area: AREA,
        val symbolId: String,
        val useDeviceName: Boolean = false
    )

    class Builder(val params: ConfigParams) {
        /**
         * Plugins are inited in this list's order.
         */
        val plugins = ArrayList<BasePlugin<*>>()

        fun addPlugin(plugin: BasePlugin<*>): Builder = apply { plugins.add(plugin) }
    }

    /**
     * Setting the same id again replaces the old value.
     */
    private val ids = ConcurrentHashMap<String, String>()

    /**
     * Volatile so a report on another thread sees the value init wrote.
     */
    @Volatile
    private var context: Application? = null

    @Volatile
    private var config: ConfigParams? = null

    @JvmStatic
    fun setChannel(channel: String) {
        ids["channel"] = channel
    }

    @JvmStatic
    fun setAccountId(accountId: String) {
        ids["account_id"] = accountId
    }

    @JvmStatic
    fun setUserId(userId: String) {
        ids["user_id"] = userId
    }

    @JvmStatic
    fun setUserDeviceId(userDeviceId: String) {
        ids["user_device_id"] = userDeviceId
    }

    @JvmStatic
    fun setRegion(region: String) {
        ids["region"] = region
    }

    @JvmStatic
    fun init(context: Application, builder: Builder) {
        // Context and config are set before any plugin inits, so an event a plugin reports during
        // its init is not dropped.
        this.context = context
        config = builder.params
        builder.plugins.forEach {
            log.i(TAG, "init ${it.getNAME()} ${it.getVERSION()}")
            it.init()
        }
    }

    internal fun report(event: BaseEvent, realTime: Boolean) {
        // Read once into locals so the null check and the later use see the same values.
        val ctx = context
        val cfg = config
        if (ctx == null || cfg == null) {
            log.i(TAG, "not initialised, event dropped")
            return
        }
        // The ids are copied into a HashMap, so the line is built from a snapshot. realTime is
        // only recorded; the write is the same either way.
        val line = JSONObject()
            .put("plugin", event.plugin.getNAME())
            .put("plugin_id", event.plugin.getID())
            .put("plugin_version", event.plugin.getVERSION())
            .put("real_time", realTime)
            .put("event", event.data)
            .put("ids", JSONObject(HashMap(ids)))
            .put(
                "config", JSONObject().put("app_id", cfg.appId).put("app_version", cfg.appVersion)
                    .put("compile_type", cfg.compileType.name).put("area", cfg.area.name)
                    .put("symbol_id", cfg.symbolId).put("use_device_name", cfg.useDeviceName)
            ).toString()
        log.i(TAG, line)
        synchronized(this) {
            // mkdirs does nothing when the directory exists, and appendText creates the file on
            // the first write. An IO error here throws to the reporting plugin.
            File(ctx.filesDir, "astrolabe").apply { mkdirs() }.resolve("reports.jsonl").appendText(line + "\n")
        }
    }
}
