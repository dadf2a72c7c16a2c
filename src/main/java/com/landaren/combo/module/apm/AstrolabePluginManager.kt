/*
 * Keeps one listener each for the crash, gamelog and block plugins, and routes plugin building,
 * startup, custom data and reports to the matching listener. Every public method first checks
 * m__m. If m__m is set and isRedirect returns true for that method's index, the call and its
 * arguments go to invocationDispatch instead, and the method's own body is skipped. Otherwise each
 * method uses only the listener stored by its register call. Register the listeners before calling
 * build, start or report, or those calls return null or do nothing.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object AstrolabePluginManager {
    /**
     * Each method has its own index from 0 to 10; while this is null or isRedirect is false for
     * that index, the local body runs.
     */
    @JvmField
    var m__m: RuntimeDirector? = null
    /**
     * Registering again replaces the stored listener; while a slot is null, its build method
     * returns null and start, report and the crash helpers skip it.
     */
    @JvmField
    var blockPluginListener: IBlockPluginListener? = null
    @JvmField
    var crashPluginListener: ICrashPluginListener? = null
    @JvmField
    var gameLogPluginListener: IGameLogPluginListener? = null

    /**
     * 注册 blockPluginListener
     */
    fun registerBlockPluginListener(listener: IBlockPluginListener) {
        // On the dispatched path the listener is never stored, so the later calls still see the
        // previous value.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, listener)
            return
        }
        blockPluginListener = listener
    }

    /**
     * 注册 crashPluginListener
     */
    fun registerCrashPluginListener(listener: ICrashPluginListener) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, listener)
            return
        }
        crashPluginListener = listener
    }

    /**
     * 注册 gameLogPluginListener
     */
    fun registerGameLogPluginListener(listener: IGameLogPluginListener) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, listener)
            return
        }
        gameLogPluginListener = listener
    }

    /**
     * 创建 Crash 检测 astrolabe 插件实例
     */
    fun buildCrashPlugin(enableANR: Boolean? = false): BasePlugin<*>? {
        // The dispatched path gets enableANR exactly as passed, null included; the local path
        // turns null into false, so buildCrashPlugin(null) sends {"enableANR": false}.
        if (m__m?.isRedirect(3) == true) {
            return (m__m?.invocationDispatch(3, this, enableANR) as BasePlugin<*>?)
        }
        return crashPluginListener?.buildPlugin(
            mapOf("enableANR" to (enableANR ?: false))
        )
    }

    /**
     * 创建 GameLog 检测 astrolabe 插件实例
     */
    fun buildGameLogPlugin(): BasePlugin<*>? {
        if (m__m?.isRedirect(4) == true) {
            // Spreading the empty array passes no arguments after this.
            return (m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as BasePlugin<*>?)
        }
        return gameLogPluginListener?.buildPlugin()
    }

    /**
     * 创建 Block 检测 astrolabe 插件实例
     */
    fun buildBlockPlugin(enableArm64Fp: Boolean = true): BasePlugin<*>? {
        if (m__m?.isRedirect(5) == true) {
            return (m__m?.invocationDispatch(5, this, enableArm64Fp) as BasePlugin<*>?)
        }
        // With the default, buildBlockPlugin() sends {"enableArm64Fp": true}.
        return blockPluginListener?.buildPlugin(
            mapOf("enableArm64Fp" to enableArm64Fp)
        )
    }

    /**
     * AstrolabePlugin 启动
     */
    fun start() {
        // Local start runs the crash, gamelog and block listeners in that order, skipping any that
        // are not registered.
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
        // 统一启动 CrashPlugin
        crashPluginListener?.start()
        // 统一启动 GameLogPlugin
        gameLogPluginListener?.start()
        // 统一启动 BlockPlugin
        blockPluginListener?.start()
    }

    /**
     * 添加自定义key
     */
    fun setCustomData(key: String?, value: String?) {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, key, value)
            return
        }
        // Custom key/value pairs reach only the crash listener, with null key or value forwarded
        // unchanged.
        crashPluginListener?.setCustomData(key, value)
    }

    /**
     * 移除插件crash未发送的dump文件
     */
    fun deleteUnsentReports() {
        if (m__m?.isRedirect(8) == true) {
            m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            return
        }
        crashPluginListener?.deleteUnsentReports()
    }

    /**
     * 上报 gamelog
     *
     * @param logType 报错类型
     * @param stackTrace 报错时的堆栈内容
     * @param customData 用户自定义的KV键值对，key:value
     * @param isHighPriority 是否高优先级
     * @param title 异常标题
     */
    fun gamelogReport(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        // Arguments are forwarded in the parameter order logType, stackTrace, title,
        // isHighPriority, customData, which differs from the order in the doc comment above.
        if (m__m?.isRedirect(9) == true) {
            m__m?.invocationDispatch(
                9, this,
                logType, stackTrace, title, isHighPriority, customData
            )
            return
        }
        gameLogPluginListener?.report(logType, stackTrace, title, isHighPriority, customData)
    }

    /**
     * 上报卡死记录
     */
    fun blockReport(
        tid: Int,
        dumpThreadType: Int,
        tag: String,
        duration: String,
        timestamp: String,
        customData: Map<String, String>?
    ) {
        if (m__m?.isRedirect(10) == true) {
            m__m?.invocationDispatch(
                10, this,
                tid, dumpThreadType, tag, duration, timestamp, customData
            )
            return
        }
        blockPluginListener?.report(tid, dumpThreadType, tag, duration, timestamp, customData)
    }
}
