/*
 * Signs a user in with a token from a third-party provider and turns the server's answer into
 * exactly one outcome for the optional callback: a ban, reactivation, an email-binding step, a
 * normal sign-in, risk verification, realname verification or a generic failure. The request is
 * sent through ThirdPartyApiService. The first response predicate that matches picks the branch.
 * Risk verification and realname verification restart appLoginByThirdParty from the top, carrying
 * the header value they received. Shared state lives outside this object: AccountManager holds the
 * current account and history, and AccountExtensionManager receives reactivation fields.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.ITorvoVexDialog
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.toLocalString
import com.landaren.platform.account.oversea.sdk.data.remote.api.ThirdPartyApiService
import com.landaren.platform.account.oversea.sdk.data.remote.entity.thirdparty.toAccount
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountBusinessException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.RiskVerifyException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.report.OtherLoginInEvent
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.internal.utils.RiskVerifyUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInInterceptor
import com.landaren.platform.account.oversea.sdk.manager.callback.IThirdPartySignInCallback

/**
 * A stateless singleton: everything a sign-in attempt needs travels through parameters and
 * closures, and all persistent effects go to AccountManager, AccountExtensionManager and
 * ReportUtils.
 */
internal object ThirdPartySignInManager {
    /**
     * Returns immediately; the result arrives later through callback, or never if callback is
     * null, in which case only reports and account updates happen. Retries after verification call
     * this same method again with the same activity, token, agreements and callback, so one caller
     * request can span several network calls.
     */
    fun appLoginByThirdParty(
        activity: Activity,
        thirdPartyType: ThirdPartyType,
        token: String,
        selectedAgreements: ArrayList<String>,
        callback: IThirdPartySignInCallback? = null,
        verifyParam: String? = null,
        realNameParam: String? = null
    ) {
        // The type code is used three ways: as the request's thirdparty_type field, to pick the
        // tracking type, and later in LoginType.fromName and toAccount.
        val thirdPartyTypeStr = thirdPartyType.typeCode
        val trackThirdPartyType = OtherLoginInEvent.fromThirdPartyType(thirdPartyTypeStr)
        // The service is created per attempt against the current TorvoVexInfo.apiUrl, and create
        // may yield null.
        val accountApi = HttpUtils.create(ThirdPartyApiService::class.java, TorvoVexInfo.apiUrl)
        // Failing here happens before reportOtherLoginApiCall, so tracking sees an end failure
        // with no matching API call for this attempt.
        if (accountApi == null) {
            ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
            LogUtils.e(
                msg = "service is null in appLoginByThirdParty",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_THIRD_PARTY_SIGN_IN_API_SERVICE
                )
            )
            return
        }

        // Reported on every attempt, retries included, so a sign-in that passes risk verification
        // records two API calls.
        ReportUtils.reportOtherLoginApiCall(trackThirdPartyType)
        // The same map goes to both createSign and createBody, so a field added here reaches the
        // signature input and the body together.
        val bodyMap = hashMapOf(
            "thirdparty_type" to thirdPartyTypeStr,
            "token" to token,
        )
        // verifyParam and realNameParam carry the proof from a previous verification step. On a first attempt
        // both are null.
        val headers = RequestUtils.createHeaders(verifyParam = verifyParam, realNameParam = realNameParam)
        // The first lambda receives every response, whatever its status. The handler built by
        // appLoginByThirdPartyError is passed as the second argument for the error path.
        accountApi
            .appLoginByThirdParty(headers, RequestUtils.createSign(bodyMap), RequestUtils.createBody(bodyMap))
            .dispatchDefault()
            .subscribeNext(
                {
                    // The branches are tested in order and the first match wins. If a body
                    // satisfies several predicates, protective ban beats account ban, and both
                    // beat success, risk verification and realname.
                    if (it.body()?.needProtectiveBan() == true) {

                        // The server message serves as both the display text, with a local
                        // fallback, and the raw third argument. When it is null, the tip is shown
                        // and the raw value stays null.
                        val message = it.body()?.message
                        callback?.onFailure(
                            AccountApiException(
                                InternalErrorCode.SIGN_IN_PROTECTIVE_BAN,
                                message ?: ErrorMessage.ACCOUNT_NEED_RESET_PASSWORD_TIP,
                                message
                            )
                        )
                        // This branch reports after invoking the callback, whereas most other
                        // failure branches report first.
                        ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                    } else if (it.body()?.needAccountBan() == true) {

                        // Unlike the protective-ban branch, no end-failure report is sent here.
                        val message = it.body()?.message
                        callback?.onFailure(
                            AccountApiException(
                                InternalErrorCode.SIGN_IN_ACCOUNT_BAN,
                                message ?: "Your Acme account has been suspended",
                                message
                            )
                        )
                    } else if (it.body()?.isSuccess() == true) {
                        // data can be null even when isSuccess is true. Traced: both predicates
                        // then compare null with true and fail, toAccount is skipped, account is
                        // null, and the run block below reports ERROR_INVALID_API_DATA.
                        val responseOfThirdPartySignIn = it.body()?.data
                        if (responseOfThirdPartySignIn?.needReactive() == true) {

                            // The login type, reactivate ticket, original token and current time
                            // are kept in memory instead of being handed to the callback. The
                            // callback only learns the deletion error code.
                            AccountExtensionManager.setMemoryFields(
                                MemoryFields(
                                    LoginType.fromName(thirdPartyTypeStr),
                                    responseOfThirdPartySignIn.reactivateActionTicket,
                                    token,
                                    System.currentTimeMillis()
                                )
                            )
                            ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                            // The raw-message argument is an empty string here, where the ban
                            // branches pass the server message.
                            callback?.onFailure(
                                AccountApiException(InternalErrorCode.SIGN_IN_ACCOUNT_DELETE, ErrorMessage.ACCOUNT_DELETING_ERR_TIP, "")
                            )
                        } else if (responseOfThirdPartySignIn?.needBindEmail() == true) {
                            // 需要绑定邮箱
                            val account = responseOfThirdPartySignIn.toAccount(thirdPartyTypeStr, token)
                            // The account becomes current and enters sign-in history before
                            // onBindEmail is called. isNewRegister is true only when actionType
                            // equals "regist_by_third_party" exactly.
                            account?.also {
                                AccountManager.updateCurrentAccountAndSignInHistory(it)
                                callback?.onBindEmail(
                                    bindEmailTicket = account.emailBindTicket,
                                    isNewRegister = responseOfThirdPartySignIn.actionType == "regist_by_third_party"
                                )
                            } ?: let {

                                // Reached when toAccount yields null even though the body asked
                                // for email binding.
                                callback?.onFailure(
                                    AccountSystemException(
                                        InternalErrorCode.ERROR_INVALID_API_DATA,
                                        "Failed to parse account from ThirdPartySignInEntity"
                                    )
                                )
                                ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                            }
                        } else {
                            // 正常登录
                            val account = responseOfThirdPartySignIn?.toAccount(thirdPartyTypeStr, token)
                            // The account is stored as current before the interceptor runs. An
                            // interceptor failure later undoes this with clearCurrentAccount.
                            account?.also {
                                // 更新缓存
                                AccountManager.updateCurrentAccountAndSignInHistory(it)
                                // Read at response time, so an interceptor registered or removed
                                // while the request is in flight is the one that applies.
                                val signInInterceptor = TorvoVexInfo.signInInterceptor
                                if (signInInterceptor != null) {
                                    // The interceptor gets the activity TorvoVexActivityManager
                                    // reports as current, not the activity passed in, along with
                                    // the agreements the caller selected.
                                    signInInterceptor.onApiSuccess(
                                        TorvoVexActivityManager.getCurrentActivity(),
                                        account,
                                        3,
                                        selectedAgreements,
                                        object : ISignInInterceptor.ISignInInterceptorCallback {
                                            // The end-success report comes first. The
                                            // bind-email-open report is sent only when the account
                                            // carries a non-empty emailBindTicket. The callback is
                                            // called last.
                                            override fun onSuccess() {
                                                ReportUtils.reportOtherLoginEndSuccess(trackThirdPartyType)
                                                if (!account.emailBindTicket.isNullOrEmpty()) {
                                                    ReportUtils.reportOtherLoginBindEmailOpen(trackThirdPartyType)
                                                }

                                                callback?.onSuccess(responseOfThirdPartySignIn?.actionType == "regist_by_third_party")
                                            }

                                            // Rejection by the interceptor turns a server success
                                            // into a failure and removes the account just saved as
                                            // current.
                                            override fun onFailure() {
                                                ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                                                // 清除当前账号
                                                AccountManager.clearCurrentAccount()

                                                callback?.onFailure(
                                                    AccountSystemException(
                                                        InternalErrorCode.ERROR_ON_SIGN_IN_INTERCEPTOR_FAILURE,
                                                        "Sign in interceptor onFailure is called in appLoginByThirdParty"
                                                    )
                                                )
                                            }
                                        })
                                } else {
                                    // With no interceptor, the server success is final at once,
                                    // and no bind-email-open report is sent here even if a ticket
                                    // exists.
                                    ReportUtils.reportOtherLoginEndSuccess(trackThirdPartyType)
                                    callback?.onSuccess(responseOfThirdPartySignIn?.actionType == "regist_by_third_party")
                                }
                            } ?: run {
                                // Covers both null data and a toAccount result of null.
                                ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                                callback?.onFailure(AccountSystemException(InternalErrorCode.ERROR_INVALID_API_DATA, "account is null in appLoginByThirdParty response"))
                            }
                        }
                    } else if (it.body()?.needRiskVerifyNewDevice() == true
                        || it.body()?.needRiskVerifyOtherReason() == true
                    ) {
                        // The start is reported before the header is checked, so the
                        // invalid-header branch below calls the callback without a risk-verify end
                        // report.
                        ReportUtils.reportOtherLoginRiskVerifyStart(trackThirdPartyType)
                        // The raw header string is kept as received, because the success path
                        // sends it back unchanged as verifyParam on the retry.
                        val verify = it.headers()[HeaderKey.VERIFY]
                        val riskVerifyHeaderEntity = RiskVerifyUtils.getRiskVerifyStrEntity(verify)
                        val actionTicket = riskVerifyHeaderEntity?.ticket
                        val riskVerifyType = riskVerifyHeaderEntity?.verifyType
                        // The header must yield a ticket and one of the two known verify types.
                        // Passing this check guarantees that exactly one of the two verifier
                        // branches under the OK button runs.
                        if (actionTicket == null ||
                            (riskVerifyType != RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY &&
                            riskVerifyType != RiskVerifyEntity.VERIFY_TYPE_AIGIS)) {
                            callback?.onFailure(
                                RiskVerifyException(
                                    InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA,
                                    "Verify header is not valid for thirdparty sign in: $verify"
                                )
                            )
                        } else {
                                // The same action type goes to the dialog and to whichever
                                // verifier starts, so both describe the same action.
                                val actionType = thirdPartyType.toRiskVerifyActionType()
                                val localStringOfRiskVerifyTitle = "risk_verify_title".toLocalString()
                                // A null body message becomes an empty dialog message rather than
                                // a fallback tip.
                                val message = it.body()?.message ?: ""

                                // When no dialog is configured, the safe call yields null and the
                                // trailing let block reports ERROR_RISK_VERIFY_NULL_DIALOG.
                                val torvoVexDialog = TorvoVexInfo.torvoVexDialog
                                torvoVexDialog?.showRiskVerifyDialog(
                                    actionType,
                                    activity,
                                    localStringOfRiskVerifyTitle,
                                    message,
                                    object : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
                                        // Nothing starts until the user confirms. The shared
                                        // riskVerifyCallback is built first, so both verifiers
                                        // report through identical success, failure and close
                                        // handling.
                                        override fun onClick() {
                                            // ok clicked
                                            // 启动三方登录验证码校验
                                            val riskVerifyCallback = object : IRiskVerifyCallback {
                                                // A retry can again require risk verification or
                                                // realname, and each round goes through the full
                                                // dialog flow again with the same callback.
                                                override fun onVerifySuccess() {
                                                    ReportUtils.reportOtherLoginRiskVerifyEndSuccess(trackThirdPartyType)
                                                    // 用户验证成功后重试
                                                    appLoginByThirdParty(
                                                        activity,
                                                        thirdPartyType,
                                                        token,
                                                        selectedAgreements,
                                                        callback,
                                                        verify,
                                                        null
                                                    )
                                                }

                                                // The verifier's own code and message are forwarded
                                                // unchanged rather than mapped to an internal code.
                                                override fun onFailed(code: Int, msg: String) {
                                                    ReportUtils.reportOtherLoginRiskVerifyEndFailure(trackThirdPartyType)
                                                    callback?.onFailure(
                                                        RiskVerifyException(
                                                            code,
                                                            msg
                                                        )
                                                    )
                                                }

                                                // Closing the verifier counts as a failure, carrying
                                                // the verifier's code with a fixed message.
                                                override fun onClose(code: Int) {
                                                    ReportUtils.reportOtherLoginRiskVerifyEndFailure(trackThirdPartyType)
                                                    callback?.onFailure(
                                                        RiskVerifyException(
                                                            code,
                                                            "thirdparty sign in failed for risk verify close"
                                                        )
                                                    )
                                                }
                                            }
                                            // Web verification needs a container configured in
                                            // TorvoVexInfo. Without one it fails at once instead
                                            // of falling back to the other verifier.
                                            if (riskVerifyType == RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY) {
                                                // 启动网页验证码校验
                                                val riskWebviewContainer = TorvoVexInfo.riskWebviewContainer
                                                if (riskWebviewContainer == null) {
                                                    ReportUtils.reportOtherLoginRiskVerifyEndFailure(trackThirdPartyType)
                                                    callback?.onFailure(
                                                        RiskVerifyException(
                                                            InternalErrorCode.ERROR_RISK_VERIFY_NULL_WEB_CONTAINER,
                                                            "Error in appLoginByThirdParty: riskWebviewContainer is null in TorvoVexInfo"
                                                        )
                                                    )
                                                } else {
                                                    // Unlike the interceptor call, this uses the
                                                    // activity the caller passed in.
                                                    RiskManager.startWebVerify(
                                                        context = activity,
                                                        actionTicket = actionTicket,
                                                        actionType = actionType,
                                                        webviewContainer = riskWebviewContainer,
                                                        callback = riskVerifyCallback
                                                    )
                                                }
                                            } else if (riskVerifyType == RiskVerifyEntity.VERIFY_TYPE_AIGIS) {
                                                // 启动极验验证码校验
                                                RiskManager.startGeeTestVerify(
                                                    activity,
                                                    actionTicket,
                                                    actionType,
                                                    riskVerifyCallback
                                                )
                                            }
                                        }
                                    },
                                    object : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
                                        // Cancelling ends the attempt with
                                        // ERROR_RISK_VERIFY_DIALOG_CANCEL and starts no verifier.
                                        override fun onClick() {

                                            ReportUtils.reportOtherLoginRiskVerifyEndFailure(trackThirdPartyType)
                                            callback?.onFailure(
                                                RiskVerifyException(
                                                    InternalErrorCode.ERROR_RISK_VERIFY_DIALOG_CANCEL,
                                                    "cancel button of dialog for risk verify is clicked"
                                                )
                                            )
                                        }
                                    }
                                ) ?: let {
                                    // The end-failure report is paired here with the start
                                    // reported when this branch was entered.
                                    ReportUtils.reportOtherLoginRiskVerifyEndFailure(trackThirdPartyType)
                                    callback?.onFailure(
                                        RiskVerifyException(
                                            InternalErrorCode.ERROR_RISK_VERIFY_NULL_DIALOG,
                                            "risk verify failed for null ITorvoVexDialog in appLoginByThirdParty()"
                                        )
                                    )
                                }

                        }
                    } else if (it.body()?.needVNRealname() == true) {
                        // 越南实名校验：startVietnamRealName成功后再次调用appLoginByThirdParty
                        ReportUtils.reportOtherLoginVNRealnameStart(trackThirdPartyType)
                        // A missing or empty ticket header fails at once with
                        // VN_REAL_NAME_NULL_ACTION_TICKET, so startVietnamRealName never receives
                        // an empty ticket.
                        val vnRealnameTicket = it.headers()[HeaderKey.VN_REAL_NAME]
                        if (vnRealnameTicket.isNullOrEmpty()) {
                            ReportUtils.reportOtherLoginVNRealnameEndFailure(trackThirdPartyType)
                            callback?.onFailure(
                                AccountSystemException(
                                    InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET,
                                    "vn realname required but action ticket is null or empty"
                                )
                            )
                        } else {
                            // The first lambda runs on success and the second on failure.
                            RealnameManager.startVietnamRealName(
                                vnRealnameTicket,
                                {
                                    // 越南实名校验成功再次请求三方登录
                                    ReportUtils.reportOtherLoginVNRealnameEndSuccess(trackThirdPartyType)
                                    // The retry sends the realname ticket as realNameParam and
                                    // passes verifyParam as null, so a verify header from an
                                    // earlier round is not carried into this request.
                                    appLoginByThirdParty(
                                        activity,
                                        thirdPartyType,
                                        token,
                                        selectedAgreements,
                                        callback,
                                        null,
                                        vnRealnameTicket
                                    )
                                },
                                {
                                    ReportUtils.reportOtherLoginVNRealnameEndFailure(trackThirdPartyType)
                                    // The realname error object is passed to the callback as is.
                                    callback?.onFailure(it)
                                }
                            )
                        }
                    } else {
                        // Every remaining response ends here, including bodies that fail every
                        // predicate. With a body, the server retCode is both the report code and
                        // the exception code. For example, retCode 1001 with a null message gives
                        // report code 1001 and AccountApiException(1001, NETWORK_ERR_TIP, null).
                        // Without a body, the report code is -10000 and the exception is
                        // ERROR_INVALID_API_DATA.
                        val exception: AccountBusinessException = it.body()
                            ?.let {

                                ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, it.retCode)
                                AccountApiException(
                                    it.retCode,
                                    it.message ?: ErrorMessage.NETWORK_ERR_TIP,
                                    it.message
                                )
                            }
                            ?: let {

                                ReportUtils.reportOtherLoginEndFailure(trackThirdPartyType, -10000)
                                AccountSystemException(
                                    InternalErrorCode.ERROR_INVALID_API_DATA,
                                    "Body is null in appLoginByThirdParty response"
                                )
                            }
                        // The exception is chosen first, so this branch makes a single callback
                        // call whichever case applied.
                        callback?.onFailure(exception)
                    }
                },
                appLoginByThirdPartyError(trackThirdPartyType, callback)
            )
    }
}
