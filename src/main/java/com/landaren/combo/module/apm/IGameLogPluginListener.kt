/*
 * In this provider contract, buildPlugin takes no parameters and may return null, and report's
 * custom data may be null.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

interface IGameLogPluginListener {
    fun buildPlugin(): BasePlugin<*>?

    fun start()

    fun report(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: Map<String, String>?)
}
