/*
 * Subclasses implement the public API by calling the protected do-methods. doInit must come first:
 * until it runs, config is null and a report carries only the caller's data. The JSON form
 * flattens its values to strings and passes them to the map form. The map form adds the provider
 * params, lets the caller's keys win, enqueues the request and logs the outcome.
 */
package com.landaren.aerial.core

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The attribution reporter: a report is the game's data plus each provider's param (a value set
 * through [doUpdateProviderValue] replaces the provider's own), sent to the combo server's url id
 * `attribution`.
 */
abstract class AbstractAerial {
    private var config: AerialConfig? = null
    /**
     * A concurrent map, so an override may be written on one thread while a report reads it on
     * another.
     */
    private val values = ConcurrentHashMap<String, String>()

    abstract fun init(config: AerialConfig)

    abstract fun reportAttribution(json: String)

    abstract fun reportAttribution(map: Map<String, String>)

    abstract fun updateProviderValue(key: String, value: String)

    protected fun doInit(config: AerialConfig) {
        // Providers are inited before config is stored, so a report never sees a provider that has
        // not been inited.
        config.providers.forEach { it.init(config.context) }
        this.config = config
    }

    protected fun doReportAttribution(json: String) {
        val data = try {
            JSONObject(json)
        } catch (e: Exception) {
            // Malformed JSON, or JSON that is not an object, is logged and dropped; nothing is
            // sent.
            return LogUtils.e("aerial: attribution is not a JSON object: $json")
        }
        // Each value becomes its toString. Example: {"a":1,"b":{"c":2}} gives a = "1" and b =
        // "{"c":2}", and a JSON null becomes "null".
        doReportAttribution(data.keys().asSequence().associateWith { data.get(it).toString() })
    }

    protected fun doReportAttribution(map: Map<String, String>) {
        // The caller's entries are added last, so they win on a shared key. Example: provider
        // carrier X, override Y and caller Z sends Z. An override for a key that no provider has
        // is never sent.
        val report = config?.providers.orEmpty().associate { it.getKey() to (values[it.getKey()] ?: it.getValue()) } + map
        ComboNetClient.default().requestWithUrlId("attribution")
            .withRequestConfig { params = report }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(response: Any?) = LogUtils.i("aerial: reported $report")

                override fun onFailure(errCode: Int, t: Throwable) = LogUtils.e("aerial: report failed $errCode ${t.message}")
            })
    }

    protected fun doUpdateProviderValue(key: String, value: String) {
        values[key] = value
    }
}
