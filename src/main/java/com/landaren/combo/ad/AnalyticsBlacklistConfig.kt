/*
 * Holds the analytics device blacklist in two forms. The server's response carries it as text, and
 * the config holds it as an AnalyticsBlacklist with its version and enable flag.
 */
package com.landaren.combo.ad

/** The device blacklist in force, from the server's answer or the game's resources. */
data class AnalyticsBlacklistConfig(val blacklist: AnalyticsBlacklist?, val version: String?, val enable: Boolean)

/** Devices at or below [minApi], or of a listed manufacturer (`firm`) whose `models` text holds the model. */
data class AnalyticsBlacklist(val minApi: Int?, val device: List<Device>?) {
    /**
     * Both fields may be null.
     */
    data class Device(val firm: String?, val models: String?)
}

/** The combo server's answer; [blacklist] is an [AnalyticsBlacklist] as JSON text. */
data class AnalyticsBlacklistResponse(val enable: Boolean, val version: String?, val blacklist: String?)
