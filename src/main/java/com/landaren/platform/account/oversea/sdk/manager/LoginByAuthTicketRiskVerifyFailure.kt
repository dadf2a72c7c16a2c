/*
 * Serves as the failure handler that LoginByAuthTicketRiskVerifyStart gives to the caller's risk
 * verify step.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils

/**
 * Reports a failed risk verification.
 */
internal class LoginByAuthTicketRiskVerifyFailure(
    private val loginTypeCode: Int
) : () -> Unit {
    override fun invoke() {
        // Only reports by login type code; onFailure is never called from here.
        ReportUtils.reportOtherLoginRiskVerifyEndFailure(loginTypeCode)
    }
}
