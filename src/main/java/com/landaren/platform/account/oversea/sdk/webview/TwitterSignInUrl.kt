/*
 * Builds the URL of the Twitter sign-in page, with app and device details as query parameters.
 */
package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.TorvoVexNonUI

class TwitterSignInUrl : WebUrl() {

    override fun url(): String = "${host()}/${uePath()}sdkTwitterPlatformLogin.html?${getParams()}"

    /**
     * Values are read again on each url() call, and asUrlParams drops any value that is null or
     * empty.
     */
    private fun getParams() = mapOf(
        "consumer_key" to TorvoVexInfo.twitterKey,
        "version" to "3",
        "game_biz" to TorvoVexInfo.gameBiz,
        "app_id" to TorvoVexInfo.appId,
        "app_version" to TorvoVexInfo.appVersion,
        "device_fingerprint" to TorvoVexNonUI.getDeviceFP(),
        "device_id" to TorvoVexInfo.deviceID,
        "device_model" to TorvoVexInfo.deviceModel,
        "device_os" to TorvoVexInfo.deviceOs,
        "client_type" to "2",
        "lang" to lang()
    ).asUrlParams()
}
