/*
 * Used as the handler that runs when an auth-ticket login needs Vietnamese real-name data. As a
 * (String) -> Unit it receives the real-name parameters and passes them to onNeedVietnamRealName
 * along with two pre-actions. The success pre-action retries SignInManager.loginByAuthTicket with
 * the same ticket and all the same handlers. loginTypeCode is used only to tag the reports.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils

internal class LoginByAuthTicketVnRealName(
    private val loginTypeCode: Int,
    private val onNeedVietnamRealName: (
        realNameParams: String,
        successPreAction: () -> Unit,
        failurePreAction: () -> Unit
    ) -> Unit,
    private val authTicket: String,
    private val onSuccess: (Account) -> Unit,
    private val onFailure: (AccountException) -> Unit,
    private val onNeedRiskVerify: (
        String,
        String,
        () -> Unit,
        () -> Unit
    ) -> Unit,
    private val onNeedProtectiveBan: () -> Unit,
    private val onNeedAccountBan: (displayMsg: String) -> Unit,
    private val onNeedReactive: (reactivateActionTicket: String) -> Unit,
    private val onNeedBindEmail: (bindEmailActionTicket: String) -> Unit
) : (String) -> Unit {

    /**
     * The start report is sent before the real-name step is handed off, so each invoke produces a
     * start report and at most one end report from the pre-actions.
     */
    override fun invoke(realNameParams: String) {
        ReportUtils.reportOtherLoginVNRealnameStart(loginTypeCode)
        // The failure pre-action only sends a report. Here onFailure is not called, so any failure
        // reaching the caller has to come from the onNeedVietnamRealName handler.
        onNeedVietnamRealName(
            realNameParams,
            { -> //success pre-action
                ReportUtils.reportOtherLoginVNRealnameEndSuccess(loginTypeCode)
                // The retry passes the raw onNeedVietnamRealName, not this object. A second
                // real-name demand on the retry therefore reaches the handler without a new start
                // report.
                SignInManager.loginByAuthTicket(
                    authTicket,
                    realNameParam = realNameParams,
                    onSuccess = onSuccess,
                    onFailure = onFailure,
                    onNeedRiskVerify = onNeedRiskVerify,
                    onNeedProtectiveBan = onNeedProtectiveBan,
                    onNeedAccountBan = onNeedAccountBan,
                    onNeedVietnamRealName = onNeedVietnamRealName,
                    onNeedReactive = onNeedReactive,
                    onNeedBindEmail = onNeedBindEmail
                )
            },
            { -> //failure pre-action
                ReportUtils.reportOtherLoginVNRealnameEndFailure(loginTypeCode)
            }
        )
    }
}
