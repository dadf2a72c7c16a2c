/*
 * Keeps the two cookie choices in a private preferences file. It also asks the combo server
 * whether this device's country needs the banner. fetchFromServer then does one of three things:
 * it runs the caller's block, answers not shown with everything granted, or answers an error.
 */
package com.landaren.combo.ad.consent

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.ICallback
import com.torvinor.openapi.ComboApplication
import java.util.Locale

/** The user's consent choices, kept on the device, and the combo server's answer for this user. */
object ConsentModel {
    private const val SP_NAME = "combo_consent"
    private const val KEY_AD = "ad_cookies_status"
    private const val KEY_ANALYTICS = "analytics_cookies_status"

    /**
     * With these defaults, a missing show_banner reads as no banner.
     */
    class ServerConfig(
        @SerializedName("region_code") val regionCode: String? = null,
        @SerializedName("show_banner") val showBanner: Boolean = false
    )

    /**
     * Replaced on each successful fetch; until then regionCode is null and showBanner is false.
     */
    var serverConfig = ServerConfig()
        private set

    private fun sp() = ComboApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Only the ad key counts: a user is treated as having chosen once an ad choice is stored.
     */
    val userAlreadySet get() = sp().contains(KEY_AD)

    /**
     * Both statuses read false when nothing is stored.
     */
    val adCookiesStatus get() = sp().getBoolean(KEY_AD, false)

    val analyticsCookiesStatus get() = sp().getBoolean(KEY_ANALYTICS, false)

    /**
     * apply() writes in the background and does not report failure.
     */
    fun saveAdCookiesStatus(granted: Boolean) = sp().edit().putBoolean(KEY_AD, granted).apply()

    fun saveAnalyticsCookiesStatus(granted: Boolean) = sp().edit().putBoolean(KEY_ANALYTICS, granted).apply()

    /**
     * Asks the combo server whether this user needs the banner (by the device's country) and runs
     * [block] when they do. Otherwise the user is answered as one outside the GDPR: everything
     * granted, nothing stored, not shown. A failed request answers the error.
     */
    fun fetchFromServer(block: () -> Unit) {
        // country is the default locale's country, such as "DE", and is empty when the locale has
        // none.
        ComboNetClient.default().requestWithUrlId("consent")
            .withRequestConfig { params = mapOf("country" to Locale.getDefault().country) }
            .enqueue(object : ICallback<ServerConfig> {
                override fun onSuccess(response: ServerConfig) {
                    serverConfig = response
                    // serverConfig is saved first, so block can read it.
                    if (response.showBanner) return block()
                    ConsentManager.setConsentStatus(false, adGranted = true, analyticalGranted = true, needSave = false)
                    ConsentManager.callback(ConsentManager.RETURN_CODE_NOT_SHOWN, "", hashMapOf("shouldShowEdit" to false))
                }

                override fun onError(e: Exception) {
                    // The failure is logged with the exception's text before the game gets the
                    // error code and message.
                    ConsentDataReporter.h5logReport("fetchFromServer failed", hashMapOf("error" to e.toString()))
                    ConsentManager.callback(ConsentManager.RETURN_CODE_ERROR, e.message ?: "")
                }
            })
    }
}
