/*
 * Plugin wrapper that owns a BlockManager. init creates the manager from the given BlockConfig
 * with the plugin itself as reporter. start and stop switch the heartbeat on and off, and native
 * stack requests are passed through. Every call other than init goes through a nullable manager,
 * so before init these calls do nothing.
 */
package com.landaren.astrolabe.block_plugin

import com.landaren.astrolabe.core.info.ACCBaseConfig
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.log.log

class BlockPlugin(private val config: BlockConfig) : BasePlugin<ACCBaseConfig>() {

    companion object {
        private const val TAG = "BlockPlugin"
    }

    /**
     * Stays null until init runs.
     */
    private var manager: BlockManager? = null

    override fun getID(): Int {
        return 1005
    }

    override fun getVERSION(): String {
        return "1.21.6"
    }

    override fun getNAME(): String {
        return "BlockPlugin"
    }

    override fun init() {
        log.i(TAG, "init BlockPlugin")
        // Building the manager starts its background thread and configures the native unwinder.
        manager = BlockManager(config, this)
    }

    override fun parseInitACCConfigData(data: Any): ACCBaseConfig {
        // The data argument is ignored; a default ACCBaseConfig is stored and returned.
        setAccConfig(ACCBaseConfig())
        return getAccConfig()
    }

    override fun start() {
        manager?.startCollect()
    }

    override fun stop() {
        manager?.stopCollect()
    }

    override fun destroy() {
    }

    fun collectNativeThreadStacks(tid: Int,
                                  dumpThreadType: DumpThreadType, /* ALL_THREAD：采集当前进程全线程，MAIN：仅采集主线程 */
                                  tag: String,
                                  blockMillisDuration: Long, /* 时长统计 */
                                  startTimeStamp: Long, /* 起始时间戳 */
                                  customData: Map<String, String>?
    ){
        // The request is dropped if init has not run.
        manager?.collectNativeThreadStacks(tid, dumpThreadType, tag, blockMillisDuration, startTimeStamp, customData)
    }
}
