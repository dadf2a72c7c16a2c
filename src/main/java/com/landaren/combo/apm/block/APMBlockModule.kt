/*
 * Registers the block-detection listener with the plugin manager at init, and exposes a dispatcher
 * that recognizes no function names. Environment and language changes are ignored. Every call to
 * either dispatcher entry point ends in a "no such method" failure with code -10.
 */
package com.landaren.combo.apm.block

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

object APMBlockModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) {
        AstrolabePluginManager.registerBlockPluginListener(BlockPluginImpl)
    }

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            when (functionName) {
                else -> {
                    // A negative callbackId means the caller expects no callback; otherwise it gets
                    // code -10.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        /**
         * The synchronous path returns that same -10 failure as a JSON string, naming the
         * dispatcher class instead of "combo".
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
            }
        }
    }
}
