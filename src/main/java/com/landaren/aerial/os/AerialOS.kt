/*
 * Singleton Aerial entry point. On init it rebuilds the caller's config with three extra parameter
 * providers (Gaid, timezone and carrier) and passes the result to the base class's doInit. The
 * report and update methods forward straight to the base class's matching do-methods.
 */
package com.landaren.aerial.os

import com.landaren.aerial.core.AbstractAerial
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.os.provider.OSCarrierParamProvider
import com.landaren.aerial.os.provider.OSGaidParamProvider
import com.landaren.aerial.os.provider.OSTimezoneParamProvider

object AerialOS : AbstractAerial() {
    /**
     * The providers are added before doInit, so they are part of the config the base class starts
     * with.
     */
    override fun init(config: AerialConfig) {
        // 添加SDK特有参数提供器
        val newConfig = AerialConfig.Builder(config)
            .addExtraParamProvider(OSGaidParamProvider())
            .addExtraParamProvider(OSTimezoneParamProvider())
            .addExtraParamProvider(OSCarrierParamProvider())
            .build()
        doInit(newConfig)
    }

    override fun reportAttribution(json: String) {
        // 归因上报
        doReportAttribution(json)
    }

    override fun reportAttribution(map: Map<String, String>) {
        // 归因上报
        doReportAttribution(map)
    }

    override fun updateProviderValue(key: String, value: String) {
        doUpdateProviderValue(key, value)
    }
}
