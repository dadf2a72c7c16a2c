/*
 * Takes a risk challenge as verify action ticket, verify params and message, reports its start,
 * and passes the ticket and message on to the caller's onNeedRiskVerify with a success and a
 * failure handler. The caller never sees the verify params. LoginByAuthTicketRiskVerifySuccess
 * holds them until the caller signals success and then retries the login with them.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils

/**
 * Reports the start of a risk verification and hands it to the caller's risk verify callback.
 */
internal class LoginByAuthTicketRiskVerifyStart(
    private val loginTypeCode: Int,
    private val onNeedRiskVerify:
        (
        verifyActionTicket: String,
        displayableMsg: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) -> Unit,
    private val authTicket: String,
    private val onSuccess: (Account) -> Unit,
    private val onFailure: (AccountException) -> Unit,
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
     * The arguments come in as ticket, params, message, but onNeedRiskVerify takes only ticket and
     * message, so the params are captured in the success handler instead.
     */
    override fun invoke(
        verifyActionTicket: String,
        verifyParams: String,
        displayableMsg: String
    ) {
        // The start is reported before the handlers are handed out, so it comes before any end
        // event either handler reports.
        ReportUtils.reportOtherLoginRiskVerifyStart(loginTypeCode)
        onNeedRiskVerify(
            verifyActionTicket,
            displayableMsg,
            LoginByAuthTicketRiskVerifySuccess(
                loginTypeCode,
                authTicket, verifyParams,
                onSuccess,
                onFailure,
                onNeedRiskVerify,
                onNeedProtectiveBan,
                onNeedAccountBan,
                onNeedVietnamRealName,
                onNeedReactive,
                onNeedBindEmail,
            ),
            LoginByAuthTicketRiskVerifyFailure(loginTypeCode)
        )
    }
}
