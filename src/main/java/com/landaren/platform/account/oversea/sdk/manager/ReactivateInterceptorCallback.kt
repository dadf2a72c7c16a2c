/*
 * Ends a reactivation once the host's sign-in interceptor has judged the session. It is handed to
 * ISignInInterceptor as its callback and passes the verdict on to the nullable
 * IReactivateCallback. Each outcome sends its reactivate end report, tagged with the action type's
 * rawType, before the caller is notified.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInInterceptor

/**
 * riskVerifyActionType is used only for its rawType in the end reports.
 */
internal class ReactivateInterceptorCallback(
    private val riskVerifyActionType: RiskVerifyActionType,
    private val reactivateCallback: IReactivateCallback?,
    private val account: Account
) :
    ISignInInterceptor.ISignInInterceptorCallback {

    /**
     * Success hands back the account given at construction.
     */
    override fun onSuccess() {
        // The success report is sent even when reactivateCallback is null.
        ReportUtils.reportReactivateEndSuccess(riskVerifyActionType.rawType)
        reactivateCallback?.onSuccess(account)
    }

    /**
     * The interceptor rejected the session, so the current account is cleared before -20601 is
     * delivered, leaving no signed-in account behind.
     */
    override fun onFailure() {
        // The report carries -10000, not the error code that the callback receives.
        ReportUtils.reportReactivateEndFailure(riskVerifyActionType.rawType, -10000)
        AccountManager.clearCurrentAccount()
        reactivateCallback?.onFailure(
            AccountSystemException(
                InternalErrorCode.ERROR_ON_SIGN_IN_INTERCEPTOR_FAILURE,
                "Sign in interceptor onFailure is called in reactivateAccount"
            )
        )
    }
}
