package com.landaren.platform.account.oversea.sdk.data.remote.entity.thirdparty

import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.accountOf
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.manager.LoginType

fun ThirdPartySignInEntity.toAccount(thirdPartyType: String, token: String): Account? = accountOf(
    userInfo, listOf(tokenEntity), LoginType.fromName(thirdPartyType), token, System.currentTimeMillis(),
    bindEmailActionTicket
)
