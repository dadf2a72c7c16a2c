/*
 * Builds the shared query string for login platform pages from the app settings in TorvoVexInfo,
 * the device night mode and the SDK version from CommUtils. getParams puts these values in a map,
 * lets caller entries override them, and then asUrlParams encodes the map.
 */
package com.landaren.platform.account.oversea.sdk.webview

import android.content.res.Configuration
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.internal.utils.CommUtils

/**
 * 使用到公共方法
 */
sealed class LoginPlatformWeb : WebUrl() {
    fun getParams(customParams: Map<String, String> = emptyMap()): String {
        val map = mutableMapOf(
            "lang" to lang(),
            "app_id" to appId(),
            "app_version" to appVersion(),
            "client_type" to clientType(),
            "theme" to theme(),
            "game_biz" to gameBiz(),
            "sdk_version" to CommUtils.getExtractedSdkVersion()
        )
        // Caller entries are added last, so passing lang in customParams replaces the default.
        map.putAll(customParams)
        return map.asUrlParams()
    }

    private fun clientType(): String = "2"

    private fun appId(): String = TorvoVexInfo.appId

    private fun appVersion(): String = TorvoVexInfo.appVersion

    /**
     * Only the product matched in the when branch follows night mode; the other products always
     * get "light-" plus their product name.
     */
    private fun theme(): String {
        // Null when no application context is set, which falls through to "light".
        val nightModeStatus =
            TorvoVexInfo.applicationContext?.resources?.configuration?.uiMode?.and(
                Configuration.UI_MODE_NIGHT_MASK
            )
        val theme = if (nightModeStatus == Configuration.UI_MODE_NIGHT_YES) {
            "dark"
        } else {
            "light"
        }
        return when (TorvoVexInfo.product) {
            HoYoverseProducts.HOYOLAB -> theme + "-" + HoYoverseProducts.HOYOLAB.productName
            else -> "light" + "-" + TorvoVexInfo.product.productName
        }
    }

    private fun gameBiz(): String = TorvoVexInfo.gameBiz
}
