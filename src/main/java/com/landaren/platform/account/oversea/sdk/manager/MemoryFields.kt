/*
 * Holds mutable login state; the three optional fields start null until assigned.
 */
package com.landaren.platform.account.oversea.sdk.manager

internal data class MemoryFields(
    var loginType: LoginType,
    var reactivateActionTicket: String? = null,
    var thirdPartyToken: String? = null,
    var thirdPartySignInTime: Long? = null
)
