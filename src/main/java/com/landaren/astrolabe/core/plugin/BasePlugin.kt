/*
 * Subclasses supply an id, version and name, which each report line carries, plus a parser for
 * their config. getAccConfig returns the last value passed to setAccConfig, and null before any
 * set.
 */
package com.landaren.astrolabe.core.plugin

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.event.BaseEvent

/** An APM plugin: [Astrolabe.init] inits it, its listener starts it, and it reports events. */
abstract class BasePlugin<T> {
    private var acc: T? = null

    abstract fun getID(): Int

    abstract fun getVERSION(): String

    abstract fun getNAME(): String

    abstract fun parseInitACCConfigData(data: Any): T

    open fun init() {}

    open fun start() {}

    open fun stop() {}

    open fun destroy() {}

    fun setAccConfig(config: T) {
        acc = config
    }

    @Suppress("UNCHECKED_CAST")
    fun getAccConfig(): T = acc as T

    /** Sends [event] to the APM back end; [realTime] asks for it to go at once. */
    fun onReportCommon(event: BaseEvent, realTime: Boolean) {
        // Written at once whatever realTime is; the flag is recorded in the line.
        Astrolabe.report(event, realTime)
    }
}
