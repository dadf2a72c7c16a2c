/*
 * Takes a challenge as action ticket, verify param and message, and starts a GeeTest verification
 * through RiskManager with type TYPE_AUTH_TICKET instead of asking the caller. On a pass,
 * LoginByAuthTicketVerifyPassed retries the login with the verify param. On a failure,
 * LoginByAuthTicketVerifyFailed forwards the error to onFailure. Unlike the risk verify path, no
 * login type code is held and nothing is reported.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

/**
 * Starts a GeeTest verification for the auth ticket login.
 */
internal class LoginByAuthTicketVerify(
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
) : (String, String, String) -> Unit {
    /**
     * Only the action ticket goes to RiskManager. The verify param waits in the Passed handler for
     * the retry.
     */
    override fun invoke(
        verifyActionTicket: String,
        verifyParam: String,
        displayableMsg: String
    ) {
        // Each call builds new handlers holding the same auth ticket and callbacks, so a later
        // challenge on the retry reaches the same handlers.
        RiskManager.startGeeTestVerify(
            verifyActionTicket,
            RiskVerifyActionType.TYPE_AUTH_TICKET,
            LoginByAuthTicketVerifyPassed(
                authTicket,
                verifyParam,
                onSuccess,
                onFailure,
                onNeedRiskVerify,
                onNeedProtectiveBan,
                onNeedAccountBan,
                onNeedVietnamRealName,
                onNeedReactive,
                onNeedBindEmail
            ),
            LoginByAuthTicketVerifyFailed(onFailure)
        )
    }
}
