package com.landaren.platform.account.oversea.sdk.domain.model

import com.landaren.platform.account.oversea.sdk.manager.LoginType
import java.io.Serializable

/** A signed-in account: its ids, tokens, how it signed in, and a pending bind-e-mail ticket. */
data class Account(
    val aid: String?,
    val mid: String,
    val sToken: Token.SToken? = null,
    val lToken: Token.LToken? = null,
    val cToken: Token.CToken? = null,
    val gameToken: String? = null,
    val loginType: LoginType = LoginType.UNKNOWN,
    val thirdPartyToken: String? = null,
    val thirdPartySignInTime: Long? = null,
    val emailBindTicket: String? = null
) : Serializable {
    fun isValid(): Boolean = !aid.isNullOrEmpty() && mid.isNotEmpty()
}

/** The accounts signed in on this device, newest first. */
data class SignInHistory(val data: List<SignInRecord>)

data class SignInRecord(val account: Account, val signInTime: Long)
