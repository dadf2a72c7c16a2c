package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils

/**
 * Reports the passed risk verification and retries the login with the verify params.
 */
internal class LoginByAuthTicketRiskVerifySuccess(
    private val loginTypeCode: Int,
    private val authTicket: String,
    private val verifyParams: String,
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
) : () -> Unit {
    override fun invoke() {
        // The passed verification is reported before retrying, so it is logged even if the retry
        // then fails or throws.
        ReportUtils.reportOtherLoginRiskVerifyEndSuccess(loginTypeCode)
        // The retry puts the verify params in the third slot and leaves the aigis slot null, the
        // reverse of the aigis retry. The same callbacks go along, so a new challenge on the retry
        // reaches the same handlers.
        SignInManager.loginByAuthTicket(
            authTicket,
            null, verifyParams,
            null,
            onSuccess, onFailure,
            onNeedRiskVerify,
            onNeedProtectiveBan,
            onNeedAccountBan,
            onNeedVietnamRealName,
            onNeedReactive,
            onNeedBindEmail
        )
    }
}
