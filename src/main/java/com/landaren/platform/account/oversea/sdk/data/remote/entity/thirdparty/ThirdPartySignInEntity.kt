/*
 * Holds a third-party sign-in response in which every field may be missing, and converts it into a
 * domain Account. The two ticket checks tell callers whether the server sent a reactivation or
 * bind-email ticket. toAccount passes the user info, the token entity, the login type looked up
 * from the third-party name, the caller's token, the current time and the bind-email ticket to
 * accountOf.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity.thirdparty

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.ExtUserInfoEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.TokenEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.UserInfoEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.accountOf
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.manager.LoginType

data class ThirdPartySignInEntity(
    @SerializedName("token")
    val tokenEntity: TokenEntity?,
    @SerializedName("user_info")
    val userInfo: UserInfoEntity?,
    @SerializedName("ext_user_info")
    val extUserInfo: ExtUserInfoEntity?,
    @SerializedName("action_type")
    val actionType: String?,
    @SerializedName("reactivate_action_ticket")
    val reactivateActionTicket: String?,
    @SerializedName("bind_email_action_ticket")
    val bindEmailActionTicket: String?
) {

    /**
     * An empty ticket counts the same as a missing one, so only a non-empty string gives true.
     */
    fun needReactive() = !reactivateActionTicket.isNullOrEmpty()

    fun needBindEmail() = !bindEmailActionTicket.isNullOrEmpty()
}

/**
 * The token entity goes into a one-element list even when it is null, so a null token becomes
 * [null] and not an empty list.
 */
fun ThirdPartySignInEntity.toAccount(thirdPartyType: String, token: String): Account? = accountOf(
    userInfo, listOf(tokenEntity), LoginType.fromName(thirdPartyType), token, System.currentTimeMillis(),
    bindEmailActionTicket
)
