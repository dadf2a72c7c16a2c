/*
 * Receives the result of risk verification during account reactivation. On success it reports and
 * calls SignInManager.reactivateAccount again with the same activity, agreements, callback type,
 * action type, callback and verify header, so the reactivation is retried after verification. A
 * failure or a close both report a reactivation failure keyed by the action type's rawType. Both
 * then end the flow by passing a RiskVerifyException to the reactivation callback.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.RiskVerifyException
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import java.util.ArrayList

internal class ReactivateRiskVerifyCallback(
    private val riskVerifyActionType: RiskVerifyActionType,
    private val activity: Activity,
    private val selectedAgreements: ArrayList<String>,
    private val signInCallbackType: Int,
    private val reactivateCallback: IReactivateCallback?,
    private val verifyHeaderValue:String?
) : IRiskVerifyCallback {


    override fun onVerifySuccess() {
        ReportUtils.reportReactivateRiskVerifyEndSuccess(riskVerifyActionType.rawType)
        // 风控通过
        SignInManager.reactivateAccount(
            activity,
            selectedAgreements,
            signInCallbackType,
            riskVerifyActionType,
            reactivateCallback,
            verifyHeaderValue
        )
    }

    override fun onFailed(code: Int, msg: String) {
        ReportUtils.reportReactivateRiskVerifyEndFailure(riskVerifyActionType.rawType)
        // The verifier's code and message are forwarded unchanged.
        reactivateCallback?.onFailure(RiskVerifyException(code, msg))
    }

    /**
     * Closing the verifier counts as a failure, not a cancel. Only the close code is kept, with a
     * fixed message.
     */
    override fun onClose(code: Int) {
        ReportUtils.reportReactivateRiskVerifyEndFailure(riskVerifyActionType.rawType)
        reactivateCallback?.onFailure(
            RiskVerifyException(
                code,
                "reactivate failed for risk verify close"
            )
        )
    }

}
