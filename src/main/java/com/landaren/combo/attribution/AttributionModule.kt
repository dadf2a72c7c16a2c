/*
 * Routes attribution data to AerialOS, both from other modules through IAttributionInternal and
 * from the game through the Dispatcher. init sets up AerialOS with the application. startAppsFlyer
 * only writes a log line with its two flags. The Dispatcher handles two names, answers code 0
 * after either one, and answers -10 for anything else, always only when a callback id was given.
 */
package com.landaren.combo.attribution

import android.app.Application
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.os.AerialOS
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IAttributionInternal
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/**
 * Key `attribution`: attribution reports through [AerialOS]. AppsFlyer is not in this build, so a
 * start is logged with the consent it would be given.
 */
object AttributionModule : IComboModuleInterfaceRoot, IAttributionInternal {

    override fun init(context: Application) = AerialOS.init(AerialConfig(context))

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    override fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean) =
        ComboLog.i("startAppsFlyer isGDPRUser=$isGDPRUser adGranted=$adGranted")

    override fun reportConsent(map: HashMap<String, String>) = AerialOS.reportAttribution(map)

    object Dispatcher : IComboDispatcher {
        /** `report_attribution` (params: the attribution JSON), `update_provider_value` {"key","value"}. */
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Built up front for every call, but used only when callbackId is not negative.
            val callback = DefaultInvokeCallback(callbackId, "")
            when (functionName) {
                "report_attribution" -> AerialOS.reportAttribution(params ?: "")
                "update_provider_value" -> {
                    // Null or unreadable params become an empty object, so optString gives an
                    // empty key and value instead of throwing.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    // Missing fields reach AerialOS as empty strings.
                    AerialOS.updateProviderValue(json.optString("key"), json.optString("value"))
                }
                else -> {
                    if (callbackId >= 0) callback.callback(-10, "no such method: $functionName found in combo.")
                    // Returns here so that the success answer below is not also sent.
                    return
                }
            }
            // Success is sent once the AerialOS call returns, whatever it did with the data.
            if (callbackId >= 0) callback.callback(0, "")
        }

        // There are no synchronous methods, so every name answers -10.
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
