/*
 * Sends a game-supplied error log as one report event through the plugin's common reporting path,
 * with the caller choosing its priority.
 */
package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.info.ACCBaseConfig
import com.landaren.astrolabe.core.plugin.BasePlugin
import org.json.JSONObject

/** Reports the game's own error logs. */
class GameLogPlugin : BasePlugin<ACCBaseConfig>() {

    override fun getID(): Int = 1003

    override fun getVERSION(): String = "1.0.0"

    override fun getNAME(): String = "GameLogPlugin"

    /**
     * Ignores data and registers a default config through setAccConfig before returning it.
     */
    override fun parseInitACCConfigData(data: Any): ACCBaseConfig = ACCBaseConfig().also { setAccConfig(it) }

    /**
     * custom_data is left out when customData is null, since org.json's put with a null value
     * removes the key; timestamp is epoch millis as text.
     */
    fun report(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: Map<String, String>?) {
        onReportCommon(
            BaseEvent(
                this, JSONObject().put("log_type", logType).put("stack_trace", stackTrace).put("title", title)
                    .put("timestamp", System.currentTimeMillis().toString())
                    .put("custom_data", customData?.let { JSONObject(it) })
            ), isHighPriority
        )
    }
}
