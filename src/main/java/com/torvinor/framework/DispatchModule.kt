/*
 * Parses each call's params once and fans lifecycle events out to IGameLifecycle modules and
 * settings to IComboModuleInterfaceRoot modules. It then answers the game's callback with 0; an
 * unknown name answers -10 and stops. invokeReturn serves no function, so it always returns the
 * -10 JSON.
 */
package com.torvinor.framework

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/** Key `all`: hands the game's lifecycle and settings to every loaded module that takes them. */
object DispatchModule {

    /**
     * Filtered on every call rather than kept, so each dispatch sees the modules loaded at that
     * moment.
     */
    private fun lifecycles() = ModulesManager.loadedModules().filterIsInstance<IGameLifecycle>()

    private fun roots() = ModulesManager.loadedModules().filterIsInstance<IComboModuleInterfaceRoot>()

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Bad or missing params become an empty object, so optString gives "" and optInt 0;
            // set_environment then sets env 0.
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "game_init_start" -> lifecycles().forEach { it.onGameInitStart() }
                "game_init_success" -> lifecycles().forEach { it.onGameInitSuccess() }
                "game_enter" -> lifecycles().forEach {
                    it.onGameEnter(json.optString("user_id"), json.optString("region"))
                }
                "game_exit" -> lifecycles().forEach { it.onGameExit() }
                "game_reconnection" -> lifecycles().forEach { it.onGameReconnection() }
                "set_environment" -> json.optInt("env").let { env ->
                    ConfigCenter.currentConfig().env = env
                    // ConfigCenter is updated before the modules are told, so a module reading it
                    // during setEnvironment sees the new env.
                    roots().forEach { it.setEnvironment(env) }
                }
                "set_language" -> roots().forEach { it.setLanguage(json.optString("language")) }
                else -> {
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                    // Returning skips the success answer, so an unknown name gets one answer, -10.
                    return
                }
            }
            if (callbackId >= 0) DefaultInvokeCallback(callbackId, "").callback(0, "")
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
