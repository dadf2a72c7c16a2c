/*
 * In this provider contract, buildPlugin must return a plugin and never null. Report's duration
 * and timestamp arrive as strings, and its custom data is optional.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

interface IBlockPluginListener {
    fun buildPlugin(param: Map<String, Any>): BasePlugin<*>

    fun start()

    fun report(tid: Int, dumpThreadType: Int, tag: String, duration: String, timestamp: String, customData: Map<String, String>?)
}
