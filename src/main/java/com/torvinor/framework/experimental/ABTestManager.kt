/*
 * Each call sends one asynchronous request to the server url registered as abtestUrl, with app id,
 * scene and device id as params. The result is only logged, so callers get nothing back and
 * nothing is stored.
 */
package com.torvinor.framework.experimental

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.torvinor.framework.utils.ComboLog

/** The framework's AB tests: the experiments of a config name (scene) for this device, from the combo server. */
object ABTestManager {
    fun fetchABTestFromServer(configName: String, deviceId: String?) {
        ComboNetClient.default().requestWithUrlId("abtestUrl").withRequestConfig {
            // A null deviceId still goes in as the uid entry.
            params = mapOf("app_id" to SDKInfo.getEnvInfo().appId.toString(), "scene_id" to configName, "uid" to deviceId)
        }.enqueue(object : ComboResponseCallback<List<Any>>() {
            override fun onSuccess(response: List<Any>?) = ComboLog.i("abtest $configName: $response")

            override fun onFailure(errCode: Int, t: Throwable) = ComboLog.w("abtest $configName failed $errCode: $t")
        })
    }
}
