/*
 * Builds the URLs of the SDK's web pages from the configured host, an environment path and each
 * page's query parameters. Each page class picks a base, LoginPlatformWeb or StaticWeb, which
 * supplies getParams(); url() only joins the host, the path, the page name and the query.
 */
package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.manager.TorvoVexEnvironment

/** A page of the passport web host (TorvoVexInfo.webUrl), in the SDK's language. */
abstract class WebUrl {
    abstract fun url(): String

    /**
     * Read on every call, so a change of language applies to the next URL built.
     */
    fun lang(): String = TorvoVexInfo.languageCode

    fun host(): String = TorvoVexInfo.webUrl

    /** UE shares the production web host and keeps its pages under ue/. */
    fun uePath(): String = if (TorvoVexInfo.environment == TorvoVexEnvironment.UE) "ue/" else ""
}

class ForgotPwdUrl : LoginPlatformWeb() {
    /**
     * For example, in the UE environment the result is host/ue/sdkForgotPassword.html?params, and
     * in any other environment it is host/sdkForgotPassword.html?params.
     */
    override fun url() = "${host()}/${uePath()}sdkForgotPassword.html?${getParams()}"
}

class BindEmailUrl : LoginPlatformWeb() {
    override fun url() = "${host()}/${uePath()}sdkBindEmail.html?${getParams()}"
}

class RiskVerifyUrl : LoginPlatformWeb() {
    override fun url() = "${host()}/${uePath()}sdkRiskVerify.html?${getParams()}"
}

class VNRealnameUrl : LoginPlatformWeb() {
    override fun url() = "${host()}/${uePath()}sdkRealName.html?${getParams()}"
}

class EmailRegisterUrl : LoginPlatformWeb() {
    override fun url() = "${host()}/${uePath()}sdkEmailRegister.html?${getParams()}"
}

class UserAgreementUrl : StaticWeb() {
    override fun url() = "${host()}/${uePath()}agreement/user.html?${getParams()}"
}

class PrivacyAgreementUrl : StaticWeb() {
    override fun url() = "${host()}/${uePath()}agreement/privacy.html?${getParams()}"
}

class FrequentAskedQuestionsUrl : StaticWeb() {
    override fun url() = "${host()}/${uePath()}faq.html?${getParams()}"
}

/** The sign-in kind, as the risk-verification page's tracking names it. */
fun RiskVerifyActionType.toUisubActionType(): String = when (this) {
    // The when is exhaustive with no else, so a new action type must be given a name here.
    RiskVerifyActionType.TYPE_PWD_ACCOUNT -> "password"
    RiskVerifyActionType.TYPE_GOOGLE -> "google"
    RiskVerifyActionType.TYPE_FB -> "facebook"
    RiskVerifyActionType.TYPE_TWITTER -> "twitter"
    RiskVerifyActionType.TYPE_AUTH_TICKET -> "auth_ticket"
}
