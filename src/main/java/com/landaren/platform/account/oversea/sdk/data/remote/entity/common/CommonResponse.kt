/*
 * Generic Gson wrapper around every server answer; its predicates compare retcode with
 * RetErrorCode constants so callers can choose between success, a verification step, a ban and a
 * token failure. accountOf builds the Account from the user info and token list that sign-in
 * answers carry.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.common

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.internal.constant.RetErrorCode
import com.landaren.platform.account.oversea.sdk.manager.LoginType

/** Every answer of the account server: a code (0 success), a message, and the data. */
data class CommonResponse<T>(
    @SerializedName("retcode") val retCode: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: T?
) {
    /**
     * Each predicate tests one exact code; an answer that matches none of them is left to the
     * caller.
     */
    fun isSuccess() = retCode == RetErrorCode.RET_SUCCESS
    fun needCaptcha() = retCode == RetErrorCode.RET_NEED_CAPTCHA
    fun needRiskVerifyNewDevice() = retCode == RetErrorCode.RET_RISK_NEED_VERIFY_FOR_NEW_DEVICE
    fun needRiskVerifyOtherReason() = retCode == RetErrorCode.RET_RISK_NEED_VERIFY_FOR_OTHER_REASON
    fun needProtectiveBan() = retCode == RetErrorCode.RET_PROTECTIVE_BAN
    fun needAccountBan() = retCode == RetErrorCode.RET_ACCOUNT_BANNED
    fun needVNRealname() = retCode == RetErrorCode.RET_VN_REALNAME
    fun signInRiskRejected() = retCode == RetErrorCode.RET_LOGIN_REJECTED
    fun isTokenInvalid() = retCode == RetErrorCode.RET_TOKEN_INVALID
}

/**
 * token_type picks the kind: accountOf maps types 1, 2 and 4, and ignores any other.
 */
data class TokenEntity(
    @SerializedName("token_type") val tokenType: Int,
    @SerializedName("token") val token: String
)

data class UserInfoEntity(
    @SerializedName("aid") val aid: String?,
    @SerializedName("mid") val mid: String?
)

class ExtUserInfoEntity

/** The account a sign-in answer describes: its ids and the session token it carries. */
internal fun accountOf(
    userInfo: UserInfoEntity?,
    tokens: List<TokenEntity?>,
    loginType: LoginType,
    thirdPartyToken: String? = null,
    thirdPartySignInTime: Long? = null,
    emailBindTicket: String? = null,
    gameToken: String? = null
): Account? {
    // An answer without mid gives no account at all, while a missing aid only leaves aid null.
    val mid = userInfo?.mid ?: return null
    // The first token of that type wins, null entries are skipped, and an absent type gives null.
    // Tokens [type 2 "a", type 1 "b", type 1 "c"] give sToken "b" and lToken "a".
    fun token(type: Int) = tokens.firstOrNull { it?.tokenType == type }?.token
    // Fields not found in the answer come from the parameters, so gameToken and the third-party
    // fields stay null unless the caller passes them.
    return Account(
        aid = userInfo.aid,
        mid = mid,
        sToken = token(1)?.let { Token.SToken(it) },
        lToken = token(2)?.let { Token.LToken(it) },
        cToken = token(4)?.let { Token.CToken(it) },
        gameToken = gameToken,
        loginType = loginType,
        thirdPartyToken = thirdPartyToken,
        thirdPartySignInTime = thirdPartySignInTime,
        emailBindTicket = emailBindTicket
    )
}
