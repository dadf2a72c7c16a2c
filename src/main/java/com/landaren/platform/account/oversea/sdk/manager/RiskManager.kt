/*
 * Launches risk verification either through GeeTest or through a web page shown by a
 * caller-supplied container, and reports each attempt's lifecycle as it goes. Every entry point
 * first reports an open event tagged with the action's raw type and a verify type, then starts
 * verification with a wrapping callback. For each outcome, that callback reports success or
 * failure, then close, and only then tells the caller. The first overload turns failure codes into
 * an AccountException, while the others pass codes through unchanged. The object holds no state,
 * so calls are independent.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity
import android.content.Context
import com.landaren.platform.account.oversea.sdk.ITorvoVexRiskWebViewContainer
import com.landaren.platform.account.oversea.sdk.TorvoVexNonUI
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.geeCode2Exception
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import kotlin.jvm.JvmStatic

public object RiskManager {

    /**
     * 拉起GeeTest验证 使用当前Activity处理验证界面
     * @param actionTicket 风控动作票
     * @param actionType 风控验证动作类型
     * @param onSuccess 验证成功
     * @param onFailure 验证失败，AccountException
     */

    @JvmStatic
    public fun startGeeTestVerify(
        actionTicket: String,
        actionType: RiskVerifyActionType,
        onSuccess: () -> Unit,
        onFailure: (AccountException) -> Unit
    ) {
        // The open event is reported before the activity check, so a call that fails for lack of
        // an activity still records an open event but no close event.
        ReportUtils.reportRiskVerifyOpen(
            eventThirdPartyType = actionType.getRawType(), riskVerifyType = "geetest"
        )
        // The activity comes from TorvoVexActivityManager rather than the caller, so this overload
        // needs some activity to be current at call time.
        val currentActivity = TorvoVexActivityManager.getCurrentActivity()
        // With no current activity, GeeTest is never started and the caller gets
        // ERROR_NULL_ACTIVITY through onFailure.
        if (currentActivity == null) {
            onFailure.invoke(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_ACTIVITY,
                    "activity is null in startCheckAgis"
                )
            )
            return
        }

        TorvoVexNonUI.startGeeTestVerify(actionTicket, currentActivity, object : IRiskVerifyCallback {

            override fun onVerifySuccess() {
                ReportUtils.reportRiskVerifySuccess(actionType.getRawType())
                // Close is always reported after the success or failure event, so each finished
                // attempt produces exactly two report events in that order before the caller hears
                // of it.
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                onSuccess.invoke()
            }

            override fun onFailed(code: Int, msg: String) {
                ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                onFailure.invoke(geeCode2Exception(code, msg))
            }

            override fun onClose(code: Int) {
                ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                // A close is delivered through onFailure with an empty message, so callers of this
                // overload see cancellation only as an exception built from the close code.
                onFailure.invoke(geeCode2Exception(code, ""))

            }
        })
    }

    /**
     * 拉起GeeTest验证
     * @param actionTicket 风控动作票
     * @param actionType 风控验证动作类型
     * @param callback 验证结果回调
     */

    @JvmStatic
    public fun startGeeTestVerify(
        activity: Activity,
        actionTicket: String,
        actionType: RiskVerifyActionType,
        callback: IRiskVerifyCallback
    ) {
        ReportUtils.reportRiskVerifyOpen(
            eventThirdPartyType = actionType.getRawType(), riskVerifyType = "geetest"
        )
        // The activity is supplied by the caller and is not null-checked here, and raw codes and
        // messages reach the caller's callback, which keeps close distinct from failure.
        TorvoVexNonUI.startGeeTestVerify(actionTicket, activity, object : IRiskVerifyCallback {

            override fun onVerifySuccess() {
                ReportUtils.reportRiskVerifySuccess(actionType.getRawType())
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                callback.onVerifySuccess()
            }

            override fun onFailed(code: Int, msg: String) {
                ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                callback.onFailed(code, msg)
            }

            override fun onClose(code: Int) {
                ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                callback.onClose(code)

            }
        })

    }

    /**
     * 拉起网页验证
     * @param actionTicket 风控动作票
     * @param actionType 风控验证动作类型
     * @param webviewContainer 实现拉起Webview的回调
     * @param callback 验证结果回调
     */

    @JvmStatic
    public fun startWebVerify(
        context: Context,
        actionTicket: String,
        actionType: RiskVerifyActionType,
        webviewContainer: ITorvoVexRiskWebViewContainer,
        callback: IRiskVerifyCallback
    ) {
        // The verify type security_verify separates web verification from geetest in the reported
        // open events.
        ReportUtils.reportRiskVerifyOpen(
            eventThirdPartyType = actionType.getRawType(), riskVerifyType = "security_verify"
        )
        // The container decides how the page is shown; success, failure and close are reported
        // only when the container invokes this wrapped callback.
        webviewContainer.showRiskVerifyWeb(
            context, actionTicket, actionType, object : IRiskVerifyCallback {

                override fun onVerifySuccess() {
                    ReportUtils.reportRiskVerifySuccess(actionType.getRawType())
                    ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                    callback.onVerifySuccess()
                }

                override fun onFailed(code: Int, msg: String) {
                    ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                    ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                    callback.onFailed(code, msg)
                }

                override fun onClose(code: Int) {
                    ReportUtils.reportRiskVerifyFailure(actionType.getRawType())
                    ReportUtils.reportRiskVerifyClose(actionType.getRawType())
                    callback.onClose(code)
                }
            })
    }
}
