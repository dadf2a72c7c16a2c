/*
 * Names the three third-party sign-in providers and maps each one to the risk-verification action
 * type used for its dialogs and reports.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType

/** A sign-in provider; typeCode is what the server and LoginType call it. */
enum class ThirdPartyType(val typeCode: String) {
    GOOGLE(LoginType.GOOGLE.name), FACEBOOK(LoginType.FACEBOOK.name), TWITTER(LoginType.TWITTER.name)
}

/**
 * The when is exhaustive over the enum, so a new provider will not compile until it is given an
 * action type here.
 */
fun ThirdPartyType.toRiskVerifyActionType(): RiskVerifyActionType = when (this) {
    ThirdPartyType.GOOGLE -> RiskVerifyActionType.TYPE_GOOGLE
    ThirdPartyType.FACEBOOK -> RiskVerifyActionType.TYPE_FB
    ThirdPartyType.TWITTER -> RiskVerifyActionType.TYPE_TWITTER
}
