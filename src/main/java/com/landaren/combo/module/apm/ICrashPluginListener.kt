/*
 * Unlike the block provider, buildPlugin here may return null, and setCustomData accepts null for
 * both key and value.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

interface ICrashPluginListener {
    fun buildPlugin(param: Map<String, Any>): BasePlugin<*>?

    fun start()

    fun setCustomData(key: String?, value: String?)

    fun deleteUnsentReports()
}
