/*
 * Takes an aigis ticket, starts the aigis check with it through GeeTestManager, and wires the two
 * outcomes to LoginByAuthTicketGeeTestPassed and LoginByAuthTicketGeeTestFailed. The object only
 * holds the auth ticket and the caller's callbacks until invoke runs. Control then goes on in
 * whichever handler GeeTestManager calls.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Starts the aigis check before retrying the auth ticket login.
 */
internal class LoginByAuthTicketGeeTestStart(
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
     * The incoming aigis ticket starts the check. The auth ticket and callbacks are only captured
     * for the later retry.
     */
    override fun invoke(aigisTicket: String?) {
        // Each invoke builds a new Passed handler with the same auth ticket and every callback, so
        // the retried login can raise any challenge again. The Failed handler gets only onFailure,
        // since it does nothing but forward the error.
        GeeTestManager.startCheckAigis(
            aigisTicket,
            LoginByAuthTicketGeeTestPassed(
                authTicket,
                onSuccess, onFailure, onNeedRiskVerify,
                onNeedProtectiveBan, onNeedAccountBan, onNeedVietnamRealName, onNeedReactive,
                onNeedBindEmail
            ),
            LoginByAuthTicketGeeTestFailed(onFailure)
        )
    }
}
