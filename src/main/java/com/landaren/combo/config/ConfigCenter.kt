/*
 * Holds the SDK's config views. The product map is read once, from the game's string resource. A
 * missing resource parses as an empty object, and any failure logs a warning and gives an empty
 * map, so callers never see an exception. The runtime config is built fresh on every call over
 * that same map. The environment is a volatile field so that all threads see the latest value.
 */
package com.landaren.combo.config

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** Runs once the SDK's config is loaded. */
fun interface IConfigReadyCallback {
    fun onConfigReady()
}

/**
 * The SDK's config: the product config is the game's `combo_config` setting (a flat JSON object),
 * loaded on first use; the current environment is the one the game sets through `all`.
 */
object ConfigCenter {
    private val prod by lazy { ProdConfig(load()) }
    private val current = CurrentConfig()

    @JvmStatic
    fun prodConfig(): ProdConfig = prod

    @JvmStatic
    fun currentConfig(): CurrentConfig = current

    @JvmStatic
    fun runtimeConfig(): RuntimeConfig = RuntimeConfig(prod.config)

    private fun load(): Map<String, Any?> = try {
        val context = ComboApplication.getContext()
        val id = context.resources.getIdentifier("combo_config", "string", context.packageName)
        val json = JSONObject(if (id == 0) "{}" else context.getString(id))
        json.keys().asSequence().associateWith { json.opt(it) }
    } catch (e: Exception) {
        ComboLog.w("combo_config not loaded: $e")
        emptyMap()
    }

    class ProdConfig(val config: Map<String, Any?>) {
        /** The config is loaded before this object exists, so the callback runs at once. */
        fun registerConfigReadyCallback(callback: IConfigReadyCallback) = callback.onConfigReady()
    }

    class CurrentConfig {
        @Volatile
        var env = 0
    }

    class RuntimeConfig(private val config: Map<String, Any?>) {
        /**
         * Only a value whose text is true enables it: a JSON true and the string true both
         * qualify. Anything else, or a missing key, gives false.
         */
        fun vietnamRunTimeConfig() = VietnamRunTimeConfig(config["vietnam_enable_logo18"]?.toString() == "true")
    }

    class VietnamRunTimeConfig(val enableLogo18: Boolean)
}
