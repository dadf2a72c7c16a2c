/*
 * Gson forms of the token endpoints' answers, with their conversions to Account. A verified sToken
 * updates the current account's ids and keeps its tokens, while an exchange builds a fresh Account
 * from the returned token list.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.token

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.TokenEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.UserInfoEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.accountOf
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.manager.LoginType

/** A verified sToken's account. */
data class VerifySTokenEntity(@SerializedName("user_info") val userInfo: UserInfoEntity?)

/** The tokens a game token or an sToken was exchanged for. */
data class ExchangeTokenEntity(
    @SerializedName("tokens") val tokens: List<TokenEntity>?,
    @SerializedName("user_info") val userInfo: UserInfoEntity?
)

/**
 * userInfo is a raw map here, not a UserInfoEntity, and no Account conversion exists for this
 * entity.
 */
data class ActionTicketEntity(
    @SerializedName("ticket") val ticket: String?,
    @SerializedName("user_info") val userInfo: Map<String, Any?>?
)

/** The current account, refreshed with the ids the server gave for its sToken. */
fun VerifySTokenEntity.toAccount(
    currentAccount: Account,
    loginType: LoginType,
    thirdPartyToken: String?,
    thirdPartySignInTime: Long?
): Account? = userInfo?.mid?.let {
    /**
     * copy keeps the current tokens; ids, login type and both third-party fields are replaced,
     * even with null.
     */
    currentAccount.copy(
        aid = userInfo.aid, mid = it, loginType = loginType,
        thirdPartyToken = thirdPartyToken, thirdPartySignInTime = thirdPartySignInTime
    )
}

/**
 * A null token list counts as empty and gives an account without tokens; mid alone decides whether
 * any account is returned.
 */
fun ExchangeTokenEntity.toAccount(loginType: LoginType, thirdPartySignInTime: Long?, thirdPartyToken: String?): Account? =
    accountOf(userInfo, tokens.orEmpty(), loginType, thirdPartyToken, thirdPartySignInTime)
