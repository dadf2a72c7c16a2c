/*
 * Gson maps a JSON object of snake_case switch keys onto one SwitchInfo per login method or screen
 * entry.
 */
package com.landaren.platform.account.oversea.sdk.featureswitch.data.entity

import com.google.gson.annotations.SerializedName

data class SwitchStatusMap(
    @SerializedName("google_login")
    val googleLogin: SwitchInfo,
    @SerializedName("twitter_login")
    val twitterLogin: SwitchInfo,
    @SerializedName("facebook_login")
    val facebookLogin: SwitchInfo,
    @SerializedName("third_party_bind_email")
    val thirdPartyBindEmail: SwitchInfo,
    @SerializedName("password_reset_entry")
    val passwordResetEntry: SwitchInfo,
    @SerializedName("common_question_entry")
    val commonQuestionEntry: SwitchInfo,
    @SerializedName("account_register_tab")
    val accountRegisterTab: SwitchInfo
)
