/*
 * Turns the Retrofit response of a password sign-in into a single outcome on the sign-in callback.
 * Body flags are checked in a fixed order: captcha, risk verification, Vietnam real-name,
 * protective ban, account ban, success, then any other failure. Only the first matching flag is
 * acted on. Branches that need more user action hand the username, password and selected
 * agreements to a captcha, risk-verify dialog or real-name flow, so that flow can carry the
 * sign-in forward. On success the parsed account is saved through AccountManager and then passed
 * either to the configured sign-in interceptor or straight to onSuccess.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.data.remote.entity.signin.LoginByPasswordEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.signin.toAccount
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.RiskVerifyException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.geetest.JiyanUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.internal.utils.RiskVerifyUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.toLocalString
import retrofit2.Response

/**
 * 密码登录请求成功后的处理
 * 1. 分析请求结果
 * 2. 处理风控等业务逻辑
 */
internal class LoginByPasswordHandler(
    private val activity: Activity,
    private val signInCallback: ISignInCallback?,
    private val username: String,
    private val password: String,
    private val selectedAgreements: ArrayList<String>,
) : ((Response<CommonResponse<LoginByPasswordEntity>>) -> Unit) {
    /**
     * Every flag is read through body()?. and compared with == true, so a null body skips all
     * branches and lands in the final else. There it reports -10000 and fails with
     * SIGN_IN_RESPONSE_RET_ERROR and NETWORK_ERR_TIP.
     */
    override fun invoke(it: Response<CommonResponse<LoginByPasswordEntity>>) {
        if (it.body()?.needCaptcha() == true) {
            ReportUtils.reportSignInCaptchaStart("geetest")

            // The aigis header is passed on even when it is null. The captcha callback is given
            // the credentials and agreements so it can continue the sign-in after the captcha.
            val aigisHeader = it.headers().get(HeaderKey.AIGIS)
            JiyanUtils.checkAigis(
                activity, aigisHeader,
                GeetestCaptchaCallback(
                    activity, username, password, selectedAgreements, signInCallback
                )
            )
        } else if (it.body()?.needRiskVerifyNewDevice() == true || it.body()
                ?.needRiskVerifyOtherReason() == true
        ) {// 进入风控流程
            ReportUtils.reportSignInRiskVerifyStart()

            // The raw header is kept as well as its parsed entity, because the confirm listener
            // below is given both the ticket and this original value.
            val verifyHeaderValue = it.headers().get(HeaderKey.VERIFY)
            // 检验风控参数
            val entity = RiskVerifyUtils.getRiskVerifyStrEntity(
                verifyHeaderValue
            )
            // 用户名/密码登录需要校验账号
            if (
                entity?.ticket != null
                && (
                        (entity.verifyType == RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY) ||
                                (entity.verifyType == RiskVerifyEntity.VERIFY_TYPE_AIGIS)
                        )
            ) {
                // Reached only when the header parsed to an entity with a non-null ticket whose
                // verifyType is either the risk-verify type or the aigis type.
                val riskVerifyDialog = TorvoVexInfo.torvoVexDialog
                // 有风控弹窗实现
                if (riskVerifyDialog != null) {
                    // The dialog message falls back to an empty string when the body has none.
                    // Confirming hands the ticket, type and credentials to
                    // RiskVerifyClickListener, and cancelling goes to the cancel listener.
                    riskVerifyDialog.showRiskVerifyDialog(
                        verifyActionType = RiskVerifyActionType.TYPE_PWD_ACCOUNT,
                        activity = activity,
                        title = "risk_verify_title".toLocalString(),
                        message = it.body()?.message ?: "",
                        confirmButtonClickListener = RiskVerifyClickListener(
                            verifyType = entity.verifyType,
                            signInCallback = signInCallback,
                            activity = activity,
                            verifyActionTicket = entity.ticket,
                            username = username,
                            password = password,
                            selectedAgreements = selectedAgreements,
                            verifyHeaderValue = verifyHeaderValue
                        ),
                        cancelButtonClickListener = LoginByPasswordRiskVerifyCancelListener(
                            signInCallback
                        )
                    )

                    // Nothing more happens here; the outcome arrives later through one of the
                    // dialog's listeners.
                    return
                } else {
                    // 未实现SDK交互弹窗
                    ReportUtils.reportSignInRiskVerifyEndFailure()
                    // With no dialog registered in TorvoVexInfo, the risk flow cannot start, so
                    // the sign-in fails at once.
                    signInCallback?.onFailure(
                        RiskVerifyException(
                            InternalErrorCode.ERROR_RISK_VERIFY_NULL_DIALOG, "risk verify failed for null ITorvoVexDialog in loginByPassword()"
                        )
                    )
                    // 返回错误
                    return
                }
            } else {// entity==null 或者verifyType和ticket校验失败
                // Covers a header that is missing or unparsable, a null ticket, or any other
                // verifyType. The raw header value goes into the exception message.
                ReportUtils.reportSignInRiskVerifyEndFailure()
                signInCallback?.onFailure(
                    RiskVerifyException(
                        InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA,
                        "Verify header is not valid for account sign in: $verifyHeaderValue"
                    )
                )
                return
            }
        } else if (it.body()?.needVNRealname() == true) {// 处理实人
            ReportUtils.reportSignInVNRealnameStart()
            // The action ticket comes from its own response header, not from the body.
            val actionTicket =
                it.headers().get(HeaderKey.VN_REAL_NAME)
            // Only a non-empty ticket starts the real-name flow. The success action gets the
            // credentials, agreements and ticket, and the result listener reports back to the same
            // sign-in callback.
            if (!actionTicket.isNullOrEmpty()) {
                // 收到Action Ticket，跳转实人流程
                RealnameManager.startVietnamRealName(
                    actionTicket,
                    RealNameSuccessAction(
                        activity,
                        username,
                        password,
                        selectedAgreements,
                        signInCallback,
                        actionTicket
                    ),
                    LoginByPasswordRealnameResult(signInCallback)
                )
                return
            } else {
                // A null or empty ticket fails the sign-in; unlike the risk branch, no report is
                // sent here.
                signInCallback?.onFailure(
                    AccountSystemException(
                        InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET,
                        "vn realname required but action ticket is null or empty"
                    )
                )
                return
            }
        } else if (it.body()?.needProtectiveBan() == true) {// 处理临时保护状态
            // The server message is used twice: as the shown text, falling back to the
            // reset-password tip, and as the raw message, which may be null.
            val banMsg = it.body()?.message
            signInCallback?.onFailure(
                AccountApiException(
                    InternalErrorCode.SIGN_IN_PROTECTIVE_BAN,
                    // 如果没有云控消息体 默认走此分支
                    banMsg ?: ErrorMessage.ACCOUNT_NEED_RESET_PASSWORD_TIP,
                    banMsg
                )
            )
            // 发送公共参数上报
            ReportUtils.reportSignInEndFailure(-10000)
            return

        } else if (it.body()?.needAccountBan() == true) {
            // Same shape as the protective ban, with the suspended text as fallback, but no
            // end-of-sign-in report is sent.
            val banMsg = it.body()?.message
            signInCallback?.onFailure(
                AccountApiException(
                    InternalErrorCode.SIGN_IN_ACCOUNT_BAN,
                    banMsg ?: ErrorMessage.ACCOUNT_HAS_BEEN_SUSPENDED,
                    banMsg
                )
            )
            return
        } else if (it.body()?.isSuccess() == true) {// 判定是否登录成功
            val entity = it.body()?.data
            val loginType = if (username.contains("@")) {
                LoginType.PASSWORD.EMAIL
            } else {
                LoginType.PASSWORD.USERNAME
            }

            // An account in deletion is not signed in. Its login type and reactivate ticket are
            // stored in memory before onFailure, so code reacting to SIGN_IN_ACCOUNT_DELETE can
            // read them.
            if (entity?.needReactive() == true) {// 在删除流程中
                val actionTicket = entity.reactivateActionTicket
                AccountExtensionManager.setMemoryFields(
                    MemoryFields(
                        loginType, actionTicket
                    )
                )
                signInCallback?.onFailure(
                    AccountApiException(
                        InternalErrorCode.SIGN_IN_ACCOUNT_DELETE,
                        ErrorMessage.ACCOUNT_DELETING_ERR_TIP,
                        ""
                    )
                )
                ReportUtils.reportSignInEndFailure(-10000)// 上报通用错误
            } else if (entity?.needBindEmail() == true) {// 绑定邮箱
                // The account is saved and onBindEmail receives its bind ticket. onSuccess is not
                // called on this path, and no end report is sent when parsing succeeds.
                val account = entity.toAccount(loginType)?.also { a ->
                    AccountManager.updateCurrentAccountAndSignInHistory(a)
                    signInCallback?.onBindEmail(a.emailBindTicket)
                }

                // A null result from toAccount means no account was saved and no bind callback was
                // made.
                if (account == null) {
                    signInCallback?.onFailure(
                        AccountSystemException(
                            InternalErrorCode.ERROR_INVALID_API_DATA,
                            "Failed to parse account from LoginByPasswordEntity"
                        )
                    )
                    ReportUtils.reportSignInEndFailure(-10000)// 上报公共参数
                }
            } else {// 主动登录成功
                // Covers every successful body without the reactivate or bind-email flags. A null
                // data field yields a null account and falls to the check below.
                val account = entity?.toAccount(loginType)?.also { a ->
                    AccountManager.updateCurrentAccountAndSignInHistory(a)
                    AccountManager.saveLastSignedInUserName(username)
                    val interceptor = TorvoVexInfo.signInInterceptor
                    // 主动登录未进行实人、风控的流程，将需要处理被动登录的逻辑
                    if (interceptor != null) {
                        // The account and username are already saved before the interceptor runs.
                        // Ending the sign-in is left to InterceptorSignInCallback. The
                        // interceptor gets the current activity, not the activity this handler
                        // holds.
                        interceptor.onApiSuccess(
                            TorvoVexActivityManager.getCurrentActivity(),
                            a,
                            1,
                            selectedAgreements,
                            InterceptorSignInCallback(
                                signInCallback,
                                a
                            )
                        )
                    } else {
                        // The success report is sent only on this path; with an interceptor,
                        // neither it nor onSuccess is called here.
                        ReportUtils.reportSignInEndSuccess()
                        signInCallback?.onSuccess(a)
                    }
                }
                // Catches both a missing data field and a failed conversion, since both leave
                // account null.
                if (account == null) {
                    signInCallback?.onFailure(
                        AccountSystemException(
                            InternalErrorCode.ERROR_INVALID_API_DATA,
                            "Failed to parse account from LoginByPasswordEntity"
                        )
                    )
                    ReportUtils.reportSignInEndFailure(-10000)// 上报公共参数
                }
            }
        } else {// 登录失败的情况，包含风控拒绝的情况
            // A risk rejection sends no end report. Its code comes from the body, or ERROR_UNKNOWN
            // if the body has none.
            if (it.body()?.signInRiskRejected() == true) {
                signInCallback?.onFailure(
                    AccountApiException(
                        it.body()?.retCode ?: InternalErrorCode.ERROR_UNKNOWN,
                        "sign in rejected by risk verify", it.body()?.message
                    )
                )
            } else {
                // Here retCode defaults differently: -10000 for the report and
                // SIGN_IN_RESPONSE_RET_ERROR for the exception. The shown text is always
                // NETWORK_ERR_TIP, and the server message is passed as the raw message.
                ReportUtils.reportSignInEndFailure(
                    it.body()?.retCode ?: -10000
                )// 上报公共参数
                signInCallback?.onFailure(
                    AccountApiException(
                        it.body()?.retCode
                            ?: InternalErrorCode.SIGN_IN_RESPONSE_RET_ERROR,
                        ErrorMessage.NETWORK_ERR_TIP, it.body()?.message
                    )
                )
            }
        }
    }
}
