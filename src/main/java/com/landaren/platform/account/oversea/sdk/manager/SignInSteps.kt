/*
 * Builds the failure and response handlers that the sign-in and reactivation calls hand to their
 * network requests and risk dialogs. Every handler files a report first and then answers the host
 * callback; when that callback is null, only the report is made. Network throwables are reported
 * with the code -10000 and turned into account exceptions before the callback sees them. The
 * reactivation response handler can start a second round, through the risk dialog's confirm
 * listener or through SignInManager.reactivateAccount after a real-name check, so one reactivation
 * may pass through it more than once before the callback is answered.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity
import com.landaren.platform.account.oversea.sdk.ITorvoVexDialog
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.data.remote.entity.signin.LoginByPasswordEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.signin.toAccount
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountNetUnExpectedException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.RiskVerifyException
import com.landaren.platform.account.oversea.sdk.domain.model.toAccountNetException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.RiskVerifyUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IThirdPartySignInCallback
import com.landaren.platform.account.oversea.sdk.toLocalString
import retrofit2.Response

/** The risk dialog's cancel during a password sign-in: -20702. */
internal class LoginByPasswordRiskVerifyCancelListener(
    private val signInCallback: ISignInCallback?
) : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
    /**
     * Reports the end of risk verification as a failure before failing the sign-in, so the report
     * always comes before the host's callback.
     */
    override fun onClick() {
        ReportUtils.reportSignInRiskVerifyEndFailure()
        signInCallback?.onFailure(RiskVerifyException(InternalErrorCode.ERROR_RISK_VERIFY_DIALOG_CANCEL, "cancel button of dialog for risk verify is clicked"))
    }
}

/** A failed real-name check during a password sign-in. */
internal class LoginByPasswordRealnameResult(
    private val signInCallback: ISignInCallback?
) : (AccountException) -> Unit {
    /**
     * Serves as the real-name step's failure function; the exception from the real-name flow is
     * passed on unchanged after the report.
     */
    override fun invoke(exception: AccountException) {
        ReportUtils.reportSignInVNRealnameEndFailure()
        signInCallback?.onFailure(exception)
    }
}

/**
 * Returns a lambda for a failed password sign-in request. It reports -10000 because a throwable
 * carries no server retCode, and toAccountNetException converts the throwable for the callback.
 */
internal fun onLoginByPasswordFailure(signInCallback: ISignInCallback?): (Throwable) -> Unit = {
    ReportUtils.reportSignInEndFailure(-10000)
    signInCallback?.onFailure(it.toAccountNetException())
}

/**
 * Has the same shape as the password failure handler, but the report also carries trackType, so
 * the provider that failed is recorded.
 */
internal fun appLoginByThirdPartyError(trackType: Int, callback: IThirdPartySignInCallback?): (Throwable) -> Unit = {
    ReportUtils.reportOtherLoginEndFailure(trackType, -10000)
    callback?.onFailure(it.toAccountNetException())
}

/**
 * Unlike the sign-in handlers, this one wraps the throwable instead of converting it: it becomes
 * the cause of an AccountNetUnExpectedException with the SIGN_IN_REACTIVATE_NET_ERROR code.
 */
internal fun onReactivateAccountFailure(
    callback: IReactivateCallback?,
    riskVerifyActionType: RiskVerifyActionType
): (Throwable) -> Unit = {
    ReportUtils.reportReactivateEndFailure(riskVerifyActionType.rawType, -10000)
    callback?.onFailure(AccountNetUnExpectedException(InternalErrorCode.SIGN_IN_REACTIVATE_NET_ERROR, "reactivate network error", it))
}

/**
 * The answer to a reactivation: a risk verification (retried with its x-rpc-verify header), a
 * real-name check (retried with its ticket), a ban, or the account, which becomes current once
 * the host's interceptor, if any, accepts it.
 */
internal fun onReactivateAccountResponse(
    callback: IReactivateCallback?,
    memoryFields: MemoryFields?,
    signInCallbackType: Int,
    selectedAgreements: ArrayList<String>,
    riskVerifyActionType: RiskVerifyActionType,
    activity: Activity
): (Response<CommonResponse<LoginByPasswordEntity>>) -> Unit = { response ->
    val type = riskVerifyActionType.rawType
    val body = response.body()
    fun fail(e: AccountException) {
        // Reports the server's retCode when a body exists and -10000 otherwise; for example, a
        // banned account's retCode goes to the report, while the null-body case reports -10000.
        ReportUtils.reportReactivateEndFailure(type, body?.retCode ?: -10000)
        callback?.onFailure(e)
    }
    when {
        // The branches are tried in order, so a body flagged both for risk verification and for a
        // ban is handled as a risk verification.
        body == null -> fail(AccountSystemException(InternalErrorCode.ERROR_INVALID_API_DATA, "Body is null in reactivateAccount response"))
        // Both risk reasons share one path: the verify header must parse into an entity with a
        // ticket and one of the two supported verify types, and a dialog must be registered,
        // before anything is shown.
        body.needRiskVerifyNewDevice() || body.needRiskVerifyOtherReason() -> {
            val header = response.headers()[HeaderKey.VERIFY]
            val entity = RiskVerifyUtils.getRiskVerifyStrEntity(header)
            val dialog = TorvoVexInfo.torvoVexDialog
            if (entity?.ticket == null || (entity.verifyType != RiskVerifyEntity.VERIFY_TYPE_AIGIS && entity.verifyType != RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY)) {
                // The raw header goes into the message, so an unparsable or unsupported value can
                // be seen in the failure.
                fail(RiskVerifyException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify header is not valid for reactivate: $header"))
            } else if (dialog == null) {
                // Without a dialog registered by the host there is no way to ask the user, so the
                // reactivation fails at once instead of waiting.
                fail(RiskVerifyException(InternalErrorCode.ERROR_RISK_VERIFY_NULL_DIALOG, "risk verify failed for null ITorvoVexDialog in reactivateAccount()"))
            } else {
                ReportUtils.reportReactivateRiskVerifyStart(type)
                // The confirm listener gets the verify type, ticket and raw header so it can retry
                // the reactivation, and the cancel listener below ends it. The dialog body is the
                // server's message, or an empty string when there is none.
                dialog.showRiskVerifyDialog(
                    riskVerifyActionType, activity, "risk_verify_title".toLocalString(), body.message ?: "",
                    ReactivateDialogButtonListener(
                        entity.verifyType, riskVerifyActionType, callback, activity, entity.ticket,
                        selectedAgreements, signInCallbackType, header
                    ),
                    object : ITorvoVexDialog.ITorvoVexDialogButtonClickListener {
                        override fun onClick() {
                            // A cancel produces two reports: the risk-verify end failure here and
                            // the reactivation end failure inside fail.
                            ReportUtils.reportReactivateRiskVerifyEndFailure(type)
                            fail(RiskVerifyException(InternalErrorCode.ERROR_RISK_VERIFY_DIALOG_CANCEL, "cancel button of dialog for risk verify is clicked"))
                        }
                    }
                )
            }
        }
        body.needVNRealname() -> {
            // The real-name ticket comes from a response header, not the body, and an empty ticket
            // is treated like a missing one.
            val ticket = response.headers()[HeaderKey.VN_REAL_NAME]
            if (ticket.isNullOrEmpty()) {
                fail(AccountSystemException(InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET, "vn realname required but action ticket is null or empty"))
            } else {
                ReportUtils.reportReactivateVNRealnameStart(type)
                RealnameManager.startVietnamRealName(ticket, {
                    ReportUtils.reportReactivateVNRealnameEndSuccess(type)
                    // Retries the whole reactivation with the real-name ticket as the last
                    // argument and null before it, so the answer comes back through this handler
                    // again.
                    SignInManager.reactivateAccount(
                        activity, selectedAgreements, signInCallbackType, riskVerifyActionType, callback, null, ticket
                    )
                }, {
                    // A failed real-name flow is reported here, and then again through fail with
                    // its own exception.
                    ReportUtils.reportReactivateVNRealnameEndFailure(type)
                    fail(it)
                })
            }
        }
        // When the server sends a message, it is both the shown text and the detail; the fallback
        // text is used only when the message is absent.
        body.needProtectiveBan() -> fail(AccountApiException(InternalErrorCode.SIGN_IN_PROTECTIVE_BAN, body.message ?: ErrorMessage.ACCOUNT_NEED_RESET_PASSWORD_TIP, body.message))
        body.needAccountBan() -> fail(AccountApiException(InternalErrorCode.SIGN_IN_ACCOUNT_BAN, body.message ?: "account has been suspended", body.message))
        // Reached only when no flag above matched; a success that carries no data still fails
        // below.
        body.isSuccess() -> {
            // The login type and the third-party token and time come from the in-memory fields of
            // the sign-in under way. Without those fields, the type is UNKNOWN and both
            // third-party fields are null.
            val account = body.data?.toAccount(memoryFields?.loginType ?: LoginType.UNKNOWN)?.copy(
                thirdPartyToken = memoryFields?.thirdPartyToken, thirdPartySignInTime = memoryFields?.thirdPartySignInTime
            )
            val interceptor = TorvoVexInfo.signInInterceptor
            if (account == null) {
                fail(AccountSystemException(InternalErrorCode.SIGN_IN_REACTIVATE_ACCOUNT_NULL, "account is null in reactivateAccount response"))
            } else {
                // The in-memory fields are cleared and the account is stored as current and in the
                // history before the interceptor runs, so the interceptor sees the account state
                // already updated.
                AccountExtensionManager.memoryFields = null
                AccountManager.updateCurrentAccountAndSignInHistory(account)
                // With an interceptor, the success report and the callback are left to
                // ReactivateInterceptorCallback, which is given the account to answer with.
                if (interceptor != null) {
                    interceptor.onApiSuccess(
                        TorvoVexActivityManager.getCurrentActivity(), account, signInCallbackType, selectedAgreements,
                        ReactivateInterceptorCallback(riskVerifyActionType, callback, account)
                    )
                } else {
                    ReportUtils.reportReactivateEndSuccess(type)
                    callback?.onSuccess(account)
                }
            }
        }
        else -> fail(AccountApiException(body.retCode, "reactivate failed", body.message))
    }
}
