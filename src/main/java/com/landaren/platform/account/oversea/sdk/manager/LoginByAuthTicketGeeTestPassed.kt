package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Retries the auth ticket login with the ticket obtained from the aigis check.
 */
internal class LoginByAuthTicketGeeTestPassed(
    private val authTicket: String,
    private val onSuccess: (Account) -> Unit,
    private val onFailure: (AccountException) -> Unit,
    private val onNeedRiskVerify:
        (
        verifyActionTicket: String,
        displayableMsg: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) -> Unit,
    private val onNeedProtectiveBan: () -> Unit,
    private val onNeedAccountBan: (String) -> Unit,
    private val onNeedVietnamRealName:
        (
        actionTicket: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) -> Unit,
    private val onNeedReactive: (String) -> Unit,
    private val onNeedBindEmail: (String) -> Unit
) : (String?) -> Unit {
    /**
     * Runs once the aigis check passes. The ticket from that check becomes the second argument of
     * the retry.
     */
    override fun invoke(aigisTicket: String?) {
        // Only the aigis slot is filled here, and the verify-params and last slots stay null. All
        // callbacks are passed on unchanged, so a further challenge on the retry reaches the same
        // handlers.
        SignInManager.loginByAuthTicket(
            authTicket,
            aigisTicket,
            null,
            null,
            onSuccess,
            onFailure,
            onNeedRiskVerify,
            onNeedProtectiveBan,
            onNeedAccountBan,
            onNeedVietnamRealName,
            onNeedReactive,
            onNeedBindEmail
        )
    }
}
