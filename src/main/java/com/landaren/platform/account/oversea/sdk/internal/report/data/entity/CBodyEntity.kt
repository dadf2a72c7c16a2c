/*
 * Describes the JSON body of one report event for Gson, written under the keys given by
 * @SerializedName. Kotlin property names can change, but the keys must stay the same. Defaults are
 * an empty appId, stage -1 and null for every other field.
 */
package com.landaren.platform.account.oversea.sdk.internal.report.data.entity

import com.google.gson.annotations.SerializedName

internal data class CBodyEntity(
    @SerializedName("passport_app_id")
    val appId: String = "",
    @SerializedName("lifecycle_id")
    val lifecycleId: String? = null,
    @SerializedName("stage")
    val stage: Int = -1,
    @SerializedName("result")
    val result: Int? = null,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("extendedInfo")
    val extendedInfo: Map<String, Any>? = null,
    @SerializedName("captcha_type")
    val captchaType  : String? = null,
    @SerializedName("error_code")
    val errorCode: Int? = null,
    @SerializedName("risk_verify_type")
    val riskVerifyType  : String? = null,
    // ids of the business agreements shown to the user
    @SerializedName("business_agreement_id")
    val bizAgreementIdList: List<String>? = null,
    @SerializedName("porte_agreement")
    val torvoVexAgreement: String? = null
)
