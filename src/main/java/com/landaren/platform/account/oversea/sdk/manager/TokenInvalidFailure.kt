package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountNetUnExpectedException

/**
 * Handler for a token-invalid result from loginByAuthTicket. It reports the result to onFailure as
 * an unexpected network error with code -100.
 */
internal class TokenInvalidFailure(
    private val onFailure: (AccountException) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        onFailure(
            AccountNetUnExpectedException(
                -100,
                "Unexpected token invalid in loginByAuthTicket",
            )
        )
    }
}
