/*
 * Receives the verdict of a sign-in interceptor for an account that has already signed in.
 * Approval finishes sign-in by handing that account to the caller. Rejection clears the current
 * account and turns the attempt into a failure with a fixed internal error code.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInInterceptor

class InterceptorSignInCallback(
    private val signInCallback: ISignInCallback?,
    private val account: Account
) : ISignInInterceptor.ISignInInterceptorCallback {
    override fun onSuccess() {
        ReportUtils.reportSignInEndSuccess()
        signInCallback?.onSuccess(account)
    }

    override fun onFailure() {
        // The current account is cleared before the caller is told of the failure, so a rejected
        // account is not left as current.
        AccountManager.clearCurrentAccount()
        signInCallback?.onFailure(
            AccountSystemException(
                InternalErrorCode.ERROR_ON_SIGN_IN_INTERCEPTOR_FAILURE,
                "Sign in interceptor onFailure is called in loginByPassword"
            )
        )
        // The end-failure report is sent only after the callback returns, with the fixed code
        // -10000.
        ReportUtils.reportSignInEndFailure(-10000)
    }
}
