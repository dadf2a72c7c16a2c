/*
 * Adapts the no-argument callback run on an unexpected invalid token into the onFailure handler of
 * an auth-ticket login. It passes an AccountNetUnExpectedException with RET_TOKEN_INVALID.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountNetUnExpectedException
import com.landaren.platform.account.oversea.sdk.internal.constant.RetErrorCode

internal class TokenInvalidFailure(
    private val onFailure: (AccountException) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // A new exception is built on each invoke, with the same code and message every time.
        onFailure(
            AccountNetUnExpectedException(
                RetErrorCode.RET_TOKEN_INVALID,
                "Unexpected token invalid in loginByAuthTicket",
            )
        )
    }
}
