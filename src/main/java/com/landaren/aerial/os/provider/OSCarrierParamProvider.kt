/*
 * Reads the carrier name from TelephonyManager on every report, so the value follows network
 * changes.
 */
package com.landaren.aerial.os.provider

import android.content.Context
import android.telephony.TelephonyManager
import com.landaren.aerial.core.api.IExtraParamProvider

/** The network operator's name ("" with no network or no telephony). */
class OSCarrierParamProvider : IExtraParamProvider {
    private var telephony: TelephonyManager? = null

    override fun init(context: Context) {
        // If the service is missing or not a TelephonyManager, telephony stays null and getValue
        // returns "".
        telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    override fun getKey(): String = "carrier"

    override fun getValue(): String = telephony?.networkOperatorName ?: ""

    override val isWhiteListEnable: Boolean
        get() = true
}
