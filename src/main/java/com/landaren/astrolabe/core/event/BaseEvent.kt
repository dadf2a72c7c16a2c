/*
 * The base for reported events: a plugin and a mutable JSONObject of fields, which the report
 * copies into its line.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.plugin.BasePlugin
import org.json.JSONObject

/** One event a plugin reports, its fields in [data]. */
open class BaseEvent(val plugin: BasePlugin<*>, val data: JSONObject) {

    enum class ReportType(val value: Int) { APM(1), BUSINESS(2) }
}
