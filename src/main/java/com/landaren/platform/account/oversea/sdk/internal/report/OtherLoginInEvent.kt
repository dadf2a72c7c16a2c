package com.landaren.platform.account.oversea.sdk.internal.report

import com.landaren.platform.account.oversea.sdk.manager.LoginType

/** The sign-in kind that "otherLogin" reports (event 1107) carry. */
object OtherLoginInEvent {
    const val UNKNOWN = 0
    const val GOOGLE = 1
    const val FACEBOOK = 2
    const val TWITTER = 3
    const val AUTH_TICKET = 4

    fun fromLoginType(loginType: LoginType): Int = when (loginType) {
        LoginType.GOOGLE -> GOOGLE
        LoginType.FACEBOOK -> FACEBOOK
        LoginType.TWITTER -> TWITTER
        LoginType.AUTHTICKET -> AUTH_TICKET
        else -> UNKNOWN
    }

    fun fromThirdPartyType(typeCode: String): Int = fromLoginType(LoginType.fromName(typeCode))
}
