package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Forwards a GeeTest verification failure to the login failure callback.
 */
internal class LoginByAuthTicketVerifyFailed(
    private val onFailure: (AccountException) -> Unit
) : (AccountException) -> Unit {
    override fun invoke(it: AccountException) {
        // The failure is forwarded unchanged. Unlike the risk-verify failure path, nothing is
        // reported.
        onFailure(it)
    }
}
