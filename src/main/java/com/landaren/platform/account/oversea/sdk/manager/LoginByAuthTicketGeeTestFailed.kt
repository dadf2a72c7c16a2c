package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Forwards an aigis check failure to the login failure callback.
 */
internal class LoginByAuthTicketGeeTestFailed(
    private val onFailure: (AccountException) -> Unit
) : (AccountException) -> Unit {
    override fun invoke(it: AccountException) {
        // The exception goes through as is, and no retry follows a failed check.
        onFailure(it)
    }
}
