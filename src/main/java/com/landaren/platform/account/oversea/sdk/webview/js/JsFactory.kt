/*
 * Keeps a registry of named bridges and picks the one that a web page's message asks for. The map
 * is concurrent, so bridges can be registered from any thread. Registering again under the same
 * name replaces the earlier bridge.
 */
package com.landaren.platform.account.oversea.sdk.webview.js

import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The bridges a page may call, by name. A page message is `{"method": name, "data": {...}, "callback": fn}`. */
object JsFactory {
    private val bridges = ConcurrentHashMap<String, BaseBridge>()

    fun register(name: String, bridge: BaseBridge) {
        bridges[name] = bridge
    }

    fun unRegister(name: String) {
        bridges.remove(name)
    }

    /** The bridge the message names; null (logged) for an unknown name or a message that is not JSON. */
    fun create(msg: String?): BaseBridge? {
        val method = try {
            JSONObject(msg ?: "").optString("method")
        } catch (e: Exception) {
            null
        }
        // Every miss, including a message that fails to parse, returns null after a single warning
        // that names the method.
        return bridges[method ?: ""]
            ?: null.also { LogUtils.w("no bridge for $method", event = "web/jsbridge/create", module = Module.API) }
    }
}
