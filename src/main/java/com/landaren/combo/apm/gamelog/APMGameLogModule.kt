/*
 * Connects the game-log plugin to the APM manager. init registers this object as the game-log
 * listener, the manager then calls buildPlugin, and start runs the plugin kept from that call.
 * report passes each game log straight through to that plugin, so reports made before buildPlugin
 * are dropped. The Dispatcher exposes no methods to the game.
 */
package com.landaren.combo.apm.gamelog

import android.app.Application
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.gamelog_plugin.GameLogPlugin
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager
import com.landaren.combo.module.apm.IGameLogPluginListener

/** Key `apm-gamelog`: the game-log listener the APM manager builds the game-log plugin with. */
object APMGameLogModule : IComboModuleInterfaceRoot, IGameLogPluginListener {
    private var plugin: GameLogPlugin? = null

    override fun init(context: Application) {
        AstrolabePluginManager.registerGameLogPluginListener(this)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    /**
     * Each call builds a new plugin and replaces the kept one, so start and report go to the
     * latest one.
     */
    override fun buildPlugin(): BasePlugin<*>? = GameLogPlugin().also { plugin = it }

    override fun start() {
        plugin?.start()
    }

    override fun report(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: Map<String, String>?) {
        plugin?.report(logType, stackTrace, title, isHighPriority, customData)
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Unknown name: answers -10, and only when the game gave a callback id.
            if (callbackId >= 0) {
                DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
