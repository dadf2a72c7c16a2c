package com.landaren.platform.account.oversea.sdk.data.remote.entity.common

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.manager.LoginType

/** Every answer of the account server: a code (0 success), a message, and the data. */
data class CommonResponse<T>(
    @SerializedName("retcode") val retCode: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: T?
) {
    fun isSuccess() = retCode == 0
    fun needCaptcha() = retCode == -3101
    fun needRiskVerifyNewDevice() = retCode == -3239
    fun needRiskVerifyOtherReason() = retCode == -3240
    fun needProtectiveBan() = retCode == -3105
    fun needAccountBan() = retCode == -3201
    fun needVNRealname() = retCode == -3264
    fun signInRiskRejected() = retCode == -3104
    fun isTokenInvalid() = retCode == -100
}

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
    val mid = userInfo?.mid ?: return null
    fun token(type: Int) = tokens.firstOrNull { it?.tokenType == type }?.token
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
