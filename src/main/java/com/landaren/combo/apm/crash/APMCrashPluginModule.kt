/*
 * Connects the crash plugin to the APM manager. init keeps the application and registers this
 * object as the crash listener; after that the manager can call buildPlugin and then start.
 * buildPlugin returns null until init has run, because it needs the context. The plugin it creates
 * is kept so that start has something to run. Custom data lives in a concurrent map that is handed
 * to the plugin itself, so entries set before or after the build land in the same map.
 */
package com.landaren.combo.apm.crash

import android.app.Application
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager
import com.landaren.combo.module.apm.ICrashPluginListener
import java.util.concurrent.ConcurrentHashMap

/** Key `apm-crash`: the crash listener the APM manager builds and starts the crash plugin with. */
object APMCrashPluginModule : IComboModuleInterfaceRoot, ICrashPluginListener {
    private var context: Application? = null
    private var plugin: CrashPlugin? = null
    private val customData = ConcurrentHashMap<String, String>()

    override fun init(context: Application) {
        this.context = context
        AstrolabePluginManager.registerCrashPluginListener(this)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    override fun buildPlugin(param: Map<String, Any>): BasePlugin<*>? {
        val ctx = context ?: return null
        return CrashPlugin(ctx, CrashPluginCallback(), customData).also { plugin = it }
    }

    override fun start() {
        plugin?.start()
    }

    override fun setCustomData(key: String?, value: String?) {
        // A null key is ignored, and a null value is stored as an empty string, because
        // ConcurrentHashMap rejects null values.
        if (key != null) customData[key] = value ?: ""
    }

    override fun deleteUnsentReports() {
        // Deletes each file in the plugin's report directory; nothing happens before init or when
        // the directory can't be listed.
        context?.let { CrashPlugin.reportDir(it).listFiles()?.forEach { f -> f.delete() } }
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // No method names exist here: every call answers -10, and only when the game gave a
            // callback id.
            if (callbackId >= 0) {
                DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
