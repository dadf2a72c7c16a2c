/*
 * Builds the block plugin, keeps the built instance so start and report reach it, and maps numeric
 * report requests to stack dumps. Before buildPlugin runs, start and report do nothing because the
 * instance is null.
 */
package com.landaren.combo.apm.block

import android.util.Log
import com.landaren.astrolabe.block_plugin.BlockConfig
import com.landaren.astrolabe.block_plugin.BlockPlugin
import com.landaren.astrolabe.block_plugin.DumpThreadType
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.combo.module.apm.IBlockPluginListener

object BlockPluginImpl : IBlockPluginListener {

    var blockPlugin: BlockPlugin? = null

    override fun buildPlugin(param: Map<String, Any>): BasePlugin<*> {
        val config = BlockConfig.Builder()
            .apply {
                // Defaults to true when the key is absent or not a Boolean.
                arm64FpEnable = (param["enableArm64Fp"] as? Boolean) ?: true
                blockThreshold = 3 * 1000L
            }
            .build()
        return BlockPlugin(config).also { blockPlugin = it }
    }

    override fun start() {
        blockPlugin?.start()
    }

    override fun report(
        tid: Int,
        dumpThreadType: Int,
        tag: String,
        duration: String,
        timestamp: String,
        customData: Map<String, String>?
    ) {
        Log.v("YuCollect", "block report")
        // A non-numeric duration or timestamp makes toLong throw; the exception is caught here and
        // the report is dropped.
        kotlin.runCatching {
            var threadType = DumpThreadType.NO
            // Only 1 (main thread) and 2 (all threads) lead to a dump; any other value keeps NO
            // and returns without collecting.
            when (dumpThreadType) {
                1 -> {
                    threadType = DumpThreadType.MAIN
                }
                2 -> {
                    threadType = DumpThreadType.ALL_THREAD
                }
            }
            if (threadType == DumpThreadType.NO) {
                return
            }
            blockPlugin?.collectNativeThreadStacks(tid, threadType, tag, duration.toLong(), timestamp.toLong(), customData)
        }
    }
}
