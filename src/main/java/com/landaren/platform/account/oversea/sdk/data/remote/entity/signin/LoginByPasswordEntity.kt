/*
 * Gson form of the password sign-in answer, shaped like the auth-ticket one. needReactive and
 * needBindEmail treat null and empty tickets alike, and toAccount, an extension here rather than a
 * member, builds the Account through accountOf.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.signin

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.TokenEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.UserInfoEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.accountOf
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.manager.LoginType

data class LoginByPasswordEntity(
    @SerializedName("token") val tokenEntity: TokenEntity?,
    @SerializedName("user_info") val userInfo: UserInfoEntity?,
    @SerializedName("reactivate_action_ticket") val reactivateActionTicket: String?,
    @SerializedName("bind_email_action_ticket") val bindEmailActionTicket: String?
) {
    fun needReactive() = !reactivateActionTicket.isNullOrEmpty()
    fun needBindEmail() = !bindEmailActionTicket.isNullOrEmpty()
}

/**
 * Null when user_info or its mid is absent; the answer's single token is wrapped in a list so that
 * accountOf can match it by type.
 */
fun LoginByPasswordEntity.toAccount(loginType: LoginType): Account? =
    accountOf(userInfo, listOf(tokenEntity), loginType, emailBindTicket = bindEmailActionTicket)
