/*
 * Carries a risk ticket and a verify string, with a nested shape for the verify string's ticket
 * and type, and constants for two type codes.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.verify

import com.google.gson.annotations.SerializedName

data class RiskVerifyEntity(
    @SerializedName("risk_ticket")
    val riskTicket: String?,
    @SerializedName("verify_str")
    val verifyStr: String?,
) {
    /**
     * verifyType is nullable, so a missing type reads as null rather than as either constant.
     */
    data class VerifyStrEntity(
        @SerializedName("ticket")
        val ticket: String?,
        @SerializedName("verify_type")
        val verifyType: Int?
    )

    companion object {
        const val VERIFY_TYPE_AIGIS = 1
        const val VERIFY_TYPE_RISK_VERIFY = 2
    }
}
