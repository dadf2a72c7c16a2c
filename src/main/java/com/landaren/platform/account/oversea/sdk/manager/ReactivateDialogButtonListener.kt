/*
 * Starts a risk check when the confirm button of a reactivation risk dialog is clicked, using the
 * stored action ticket. onClick first builds one ReactivateRiskVerifyCallback from the constructor
 * fields, then picks the check by verifyType. The web check also needs the host to have set
 * TorvoVexInfo.riskWebviewContainer before the click. The verify header, agreements and
 * signInCallbackType are not used here and are only passed on to that callback.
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
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import java.util.ArrayList

/**
 * All fields are held unchanged until the click. verifyType is nullable, and verifyActionTicket is
 * the ticket passed to whichever RiskManager start call runs.
 */
internal class ReactivateDialogButtonListener(
    private val verifyType: Int?,
    private val riskVerifyActionType: RiskVerifyActionType,
    private val reactivateCallback: IReactivateCallback?,
    private val activity: Activity,
    private val verifyActionTicket: String,
    private val selectedAgreements:ArrayList<String>,
    private val signInCallbackType: Int,
    private val verifyHeaderValue: String?
) : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
    /**
     * Only verifyType 2 (webview) and 1 (geetest) start a check. With null or any other value
     * nothing happens, and reactivateCallback is never called from here.
     */
    override fun onClick() {
        // Carries the action type, agreements, callback type, reactivate callback and verify
        // header. The RiskManager start calls receive only this object and not those values one by
        // one.
        val callback = ReactivateRiskVerifyCallback(
            riskVerifyActionType,
            activity,
            selectedAgreements,
            signInCallbackType,
            reactivateCallback,
            verifyHeaderValue
        )
        // 2: webview 验证
        if (verifyType == RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY) {
            // Without a host webview container the check cannot run, so it fails with -20703 and
            // returns before startWebVerify.
            val riskWebviewContainer = TorvoVexInfo.riskWebviewContainer
            // 宿主没有实现风控webview容器 返回错误
            if (riskWebviewContainer == null) {
                // The failure is reported, tagged with the action type's rawType, before the
                // callback is told, the same order ReactivateInterceptorCallback uses.
                ReportUtils.reportReactivateRiskVerifyEndFailure(riskVerifyActionType.rawType)
                // reactivateCallback is nullable, and with null the failure is only reported.
                reactivateCallback?.onFailure(
                    RiskVerifyException(
                        InternalErrorCode.ERROR_RISK_VERIFY_NULL_WEB_CONTAINER,
                        "Error in reactivate: riskWebviewContainer is null in TorvoVexInfo"
                    )
                )
                return
            }
            // The container is read once into a local, so this check uses the instance seen at the
            // null test. The two branches are separate ifs, but verifyType can equal only one
            // constant, so at most one check starts.
            RiskManager.startWebVerify(
                activity,
                verifyActionTicket,
                riskVerifyActionType,
                riskWebviewContainer,
                callback
            )
        }
        // 1: 极验验证
        if (verifyType == RiskVerifyEntity.VERIFY_TYPE_AIGIS) {
            // Both checks report through the same ReactivateRiskVerifyCallback built above.
            RiskManager.startGeeTestVerify(
                activity,
                verifyActionTicket,
                riskVerifyActionType,
                callback
            )
        }
    }
}
