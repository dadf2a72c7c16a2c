/*
 * Handles the button that starts a risk check blocking a password login. onClick builds a callback
 * that retries SignInManager.loginByPassword with the verify header value if the check passes. If
 * the check fails or is closed, it reports a RiskVerifyException to the caller. The same callback
 * goes to either the web check or the aigis check, chosen by verifyType. Both use
 * verifyActionTicket and the password-account action type.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.ITorvoVexDialog
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.domain.model.RiskVerifyException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback

class RiskVerifyClickListener (
    private val verifyType: Int?,
    private val signInCallback: ISignInCallback?,
    private val activity: Activity,
    private val verifyActionTicket: String,
    private val username: String,
    private val password: String,
    private val selectedAgreements: ArrayList<String>,
    private val verifyHeaderValue: String?
) : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
    override fun onClick() {
        // The callback is built on each click, so every attempt carries the credentials and
        // verifyHeaderValue held by this listener.
        val cb = object : IRiskVerifyCallback {
            // Success reports the end of risk verification, then repeats the login with
            // verifyParam set. verifyHeaderValue may be null and is passed as is.
            override fun onVerifySuccess() {
                ReportUtils.reportSignInRiskVerifyEndSuccess()
                SignInManager.loginByPassword(
                    activity,
                    username,
                    password,
                    selectedAgreements,
                    signInCallback,
                    verifyParam = verifyHeaderValue
                )
            }

            override fun onFailed(code: Int, msg: String) {
                ReportUtils.reportSignInRiskVerifyEndFailure()
                signInCallback?.onFailure(
                    RiskVerifyException(code, msg)
                )
            }

            // Closing the check counts as a failure. The caller gets onFailure with the close code
            // and a fixed message, not onCancel.
            override fun onClose(code: Int) {
                ReportUtils.reportSignInRiskVerifyEndFailure()
                signInCallback?.onFailure(
                    RiskVerifyException(
                        code,
                        "account sign in failed for risk verify close"
                    )
                )
            }
        }
        // 2: web verification, 1: geetest verification
        if(verifyType == RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY) {
            // Web verification needs a container registered in TorvoVexInfo. Without one, sign-in
            // fails with -20703 and no verification is shown.
            val verifyContainer = TorvoVexInfo.riskWebviewContainer
            // The end-failure report is sent here too, so it matches the report a failed web check
            // would send.
            if(verifyContainer == null) {
                ReportUtils.reportSignInRiskVerifyEndFailure()
                signInCallback?.onFailure(
                    RiskVerifyException(
                        InternalErrorCode.ERROR_RISK_VERIFY_NULL_WEB_CONTAINER,
                        "Error in loginByPassword: riskWebviewContainer is null in TorvoVexInfo"
                    )
                )
            } else {
                // The container read above is the one passed in, so a later change to TorvoVexInfo
                // does not affect this check.
                RiskManager.startWebVerify(
                    activity, verifyActionTicket, RiskVerifyActionType.TYPE_PWD_ACCOUNT, verifyContainer, cb)
            }
        }
        // These are two separate ifs, not an else chain. When verifyType is null or matches
        // neither constant, no check starts and no report or callback fires.
        if(verifyType == RiskVerifyEntity.VERIFY_TYPE_AIGIS) {
            RiskManager.startGeeTestVerify(
                activity, verifyActionTicket, RiskVerifyActionType.TYPE_PWD_ACCOUNT, cb)
        }
    }
}
