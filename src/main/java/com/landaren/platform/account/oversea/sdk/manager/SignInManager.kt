/*
 * Signs users in and out against the remote account service: password login, third-party
 * auth-ticket login, account reactivation, and sign-out under three strategies. Each network entry
 * point first builds a service with HttpUtils.create and stops with an ERROR_NULL_API_SERVICE
 * failure if that returns null. Otherwise it builds headers through RequestUtils, and a sign and a
 * body from one shared param map, then subscribes to the call with a success handler and a failure
 * handler that report metrics and invoke the caller's callbacks. Auth-ticket login can store a
 * reactivation ticket in AccountExtensionManager.memoryFields, and reactivateAccount reads its
 * ticket from that field, failing early when the ticket is absent or empty. Auth-ticket successes
 * write the account into AccountManager, and sign-out clears it there.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.data.remote.api.PassportApi
import com.landaren.platform.account.oversea.sdk.data.remote.api.SignInApiService
import com.landaren.platform.account.oversea.sdk.data.remote.entity.AppLoginByAuthTicketEntity
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.debug.SignInDebugHelper
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountNetUnExpectedException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.domain.model.toAccountNetException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.report.OtherLoginInEvent
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.crypto.RSAUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IReactivateCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback

import kotlin.jvm.JvmStatic

/**
 * Holds no fields of its own; all shared state is kept in AccountManager and
 * AccountExtensionManager.memoryFields.
 */
object SignInManager {

    /**
     * Public entry point that always sends the first attempt with no aigis, verify or real-name
     * parameters, since it relies on loginByPassword's null defaults.
     */
    fun signIn(
        activity: Activity, username: String, password: String, selectedAgreements: ArrayList<String>,
        callback: ISignInCallback?
    ) {
        loginByPassword(activity, username, password, selectedAgreements, callback)
    }

    /**
     * 密码登录
     */
    internal fun loginByPassword(
        activity: Activity,
        username: String,
        password: String,
        selectedAgreements: ArrayList<String>,
        signInCallback: ISignInCallback?,
        aigisParam: String? = null,
        verifyParam: String? = null,
        realNameParam: String? = null
    ) {
        // When no service can be created, the run block logs, fails the callback and returns from
        // loginByPassword, so no request is sent and reportSignInApiCall is skipped.
        val service: SignInApiService =
            HttpUtils.create(SignInApiService::class.java, TorvoVexInfo.apiUrl) ?: run {
                LogUtils.e(
                    "service is null in loginByPassword",
                    tag = LogConstant.PATH_SERVICE_NULL,
                    module = Module.API
                )
                signInCallback?.onFailure(AccountSystemException(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE))
                return
            }
        val additionalHeaders = hashMapOf<String, String>()
        // 关闭人机验证
        val closeCaptchaFlag =
            SignInDebugHelper.closeCaptchaFlagProvider?.closeCaptchaFlag ?: false
        // If no debug provider is registered the flag falls back to false, so the AUTO_TEST header
        // is added only when a provider explicitly returns true.
        if (closeCaptchaFlag) {
            additionalHeaders[HeaderKey.AUTO_TEST] = "true"
        }
        // The three optional parameters are passed through exactly as received, together with the
        // extra header map, which is empty unless the flag above was set.
        val headers = RequestUtils.createHeaders(aigisParam, verifyParam, realNameParam, additionalHeaders)
        // Username and password are both encrypted with RSAUtils before sending, but the plain
        // values are still handed to LoginByPasswordHandler below.
        val encryptedPwd = RSAUtils.encryptByPublicKey(password)
        val params = hashMapOf(
            "account" to RSAUtils.encryptByPublicKey(username),
            "password" to encryptedPwd
        )
        // The sign and the body come from the same map, so every parameter has to be in it before
        // either is built; an entry added later would be missing from both.
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        // The request and its result are handled through the two handlers; neither this method nor
        // signIn returns a value.
        service.signInByPassword(headers, sign, body)
            .dispatchDefault()
            .subscribeNext(
                //密码登录成功
                LoginByPasswordHandler(
                    activity,
                    signInCallback,
                    username,
                    password,
                    selectedAgreements
                ),
                onLoginByPasswordFailure(signInCallback)
            )
        // Runs once subscribeNext returns, whatever the outcome of the request, and is not reached
        // on the null-service path.
        ReportUtils.reportSignInApiCall()
    }

    // 第三方免密登录，使用AuthTicket
    fun loginByAuthTicket(
        authTicket: String,
        aigisParam: String? = null,
        verifyParam: String? = null,
        realNameParam: String? = null,
        onSuccess: (account: Account) -> Unit,
        onFailure: (accountException: AccountException) -> Unit,
        onNeedRiskVerify: (
            actionTicket: String,
            displayMsg: String,
            onNeedRiskVerifyProceed: () -> Unit,
            onNeedRiskVerifyCancel: () -> Unit
        ) -> Unit,
        onNeedProtectiveBan: () -> Unit,
        onNeedAccountBan: (displayMsg: String) -> Unit,
        onNeedVietnamRealName: (
            actionTicket: String,
            onNeedVietnamRealNameProceed: () -> Unit,
            onNeedVietnamRealNameAbort: () -> Unit
        ) -> Unit,
        onNeedReactive: (String) -> Unit,
        onNeedBindEmail: (String) -> Unit
    ) {
        // Same null-service guard as password login; onFailure fires before
        // reportOtherLoginApiCall, so a failed service creation is never counted as an API call.
        val api: PassportApi =
            HttpUtils.create(PassportApi::class.java, TorvoVexInfo.apiUrl) ?: run {
                LogUtils.e(
                    "service is null in loginByAuthTicket",
                    tag = LogConstant.PATH_SERVICE_NULL,
                    module = Module.API
                )
                onFailure(AccountSystemException(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE))
                return
            }

        val additionalHeaders = hashMapOf<String, String>()
        // 关闭人机验证
        val closeCaptchaFlag =
            SignInDebugHelper.closeCaptchaFlagProvider?.closeCaptchaFlag ?: false
        if (closeCaptchaFlag) {
            additionalHeaders[HeaderKey.AUTO_TEST] = "true"
        }
        val headers = RequestUtils.createHeaders(aigisParam, verifyParam, realNameParam, additionalHeaders)
        val params = hashMapOf("ticket" to authTicket)
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        // Unlike password login, the API call is reported before the request is issued, using the
        // code derived from LoginType.AUTHTICKET.
        val loginTypeCode = OtherLoginInEvent.fromLoginType(LoginType.AUTHTICKET)
        ReportUtils.reportOtherLoginApiCall(loginTypeCode)
        // handleResponse takes a success lambda and a failure lambda, then one handler object for
        // each case in its argument list. The retry-style handlers receive the original authTicket
        // and the full set of callbacks.
        api.appLoginByAuthTicket(headers, sign, body)
            .dispatchDefault()
            .handleResponse(
                {
                    // A successful response is passed on to the entity branching below, which
                    // decides between reactivation, email binding and plain success.
                    handleAppLoginByAuthTicketEntity(
                        it,
                        onNeedReactive,
                        onNeedBindEmail,
                        onFailure,
                        onSuccess,
                        loginTypeCode
                    )
                },
                {
                    onFailure(it)
                },
                LoginByAuthTicketGeeTestStart(
                    authTicket,
                    onSuccess,
                    onFailure,
                    onNeedRiskVerify,
                    onNeedProtectiveBan,
                    onNeedAccountBan,
                    onNeedVietnamRealName,
                    onNeedReactive,
                    onNeedBindEmail
                ),
                LoginByAuthTicketRiskVerifyStart(
                    loginTypeCode,
                    onNeedRiskVerify,
                    authTicket,
                    onSuccess,
                    onFailure,
                    onNeedProtectiveBan,
                    onNeedAccountBan,
                    onNeedVietnamRealName,
                    onNeedReactive,
                    onNeedBindEmail
                ),
                LoginByAuthTicketVerify(
                    authTicket,
                    onSuccess,
                    onFailure,
                    onNeedRiskVerify,
                    onNeedProtectiveBan,
                    onNeedAccountBan,
                    onNeedVietnamRealName,
                    onNeedReactive,
                    onNeedBindEmail
                ),
                LoginByAuthTicketProtectiveBan(onNeedProtectiveBan),
                LoginByAuthTicketAccountBan(onNeedAccountBan),
                LoginByAuthTicketVnRealName(
                    loginTypeCode,
                    onNeedVietnamRealName,
                    authTicket,
                    onSuccess,
                    onFailure,
                    onNeedRiskVerify,
                    onNeedProtectiveBan,
                    onNeedAccountBan,
                    onNeedReactive,
                    onNeedBindEmail
                ),
                TokenInvalidFailure(onFailure)
            )
    }

    /**
     * Checks the entity in a fixed priority order: reactivation first, then email binding, then
     * ordinary success. For example, an entity where both needReactive() and needBindEmail() are
     * true only takes the reactivation branch.
     */
    internal fun handleAppLoginByAuthTicketEntity(
        entity: AppLoginByAuthTicketEntity,
        onNeedReactive: (String) -> Unit,
        onNeedBindEmail: (String) -> Unit,
        onFailure: (AccountException) -> Unit,
        onSuccess: (Account) -> Unit,
        loginTypeCode: Int
    ) {
        if (entity.needReactive()) {
            // Saves the ticket where reactivateAccount will later read it. This happens before the
            // callback, so a caller that starts reactivation straight from onNeedReactive finds
            // the ticket already stored.
            AccountExtensionManager.memoryFields =
                MemoryFields(LoginType.AUTHTICKET, entity.reactivateActionTicket)
            // The login itself is reported as ended with failure code -10000, even though the flow
            // continues through reactivation.
            ReportUtils.reportOtherLoginEndFailure(
                loginTypeCode,
                -10000
            )
            // onNeedReactive is invoked only when the ticket is non-null; memoryFields and the
            // failure report are set either way.
            entity.reactivateActionTicket?.let { onNeedReactive.invoke(it) }
        } else if (entity.needBindEmail()) {
            // The bind-email branch still needs a usable account. If toAccount returns null, the
            // caller gets onFailure instead of onNeedBindEmail.
            val account = entity.toAccount(LoginType.AUTHTICKET)
            if (account == null) {
                ReportUtils.reportOtherLoginEndFailure(
                    loginTypeCode,
                    -10000
                )
                onFailure(AccountNetUnExpectedException(debugMsg = "account is null in ${this::class.java.simpleName}"))
            } else {
                ReportUtils.reportOtherLoginBindEmailOpen(loginTypeCode)
                // The account is made current and added to sign-in history before the bind-email
                // ticket is handed out; onSuccess is not called in this branch.
                AccountManager.updateCurrentAccountAndSignInHistory(account)
                entity.bindEmailActionTicket?.let { onNeedBindEmail.invoke(it) }
            }
        } else {
            // Plain success path: a null account from toAccount is reported with code -10000 and
            // surfaces as AccountNetUnExpectedException.
            val account = entity.toAccount(LoginType.AUTHTICKET)
            if (account == null) {
                ReportUtils.reportOtherLoginEndFailure(
                    loginTypeCode,
                    -10000
                )
                onFailure(AccountNetUnExpectedException(debugMsg = "account is null in ${this::class.java.simpleName}"))
            } else {
                ReportUtils.reportOtherLoginEndSuccess(loginTypeCode)
                // The current account and history are updated before onSuccess, so the callback
                // already sees the new signed-in account.
                AccountManager.updateCurrentAccountAndSignInHistory(account)
                onSuccess(account)
            }
        }
    }

    /**
     * 重新激活账号
     */
    fun reactivateAccount(
        activity: Activity,
        selectedAgreements: ArrayList<String>,
        signInCallbackType: Int,
        riskVerifyActionType: RiskVerifyActionType,
        reactivateCallback: IReactivateCallback?,
        verifyParam: String? = null,
        realNameParam: String? = null
    ) {
        // The start is reported before any check, so every early exit below is paired with an
        // end-failure report carrying the same action type.
        ReportUtils.reportReactivateStart(riskVerifyActionType.rawType)
        val memoryFields = AccountExtensionManager.memoryFields
        val reactivateActionTicket = memoryFields?.reactivateActionTicket
        // isNullOrEmpty covers both a missing memoryFields object and an empty ticket, so either
        // case fails with NO_REACTIVATE_TICKET_ERROR and no network call.
        if (reactivateActionTicket.isNullOrEmpty()) {
            ReportUtils.reportReactivateEndFailure(
                riskVerifyActionType.rawType,
                -10000
            )
            reactivateCallback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.NO_REACTIVATE_TICKET_ERROR,
                    ErrorMessage.ACCOUNT_NO_REACTIVATE_TICKET_ERR_TIP
                )
            )
            return
        }
        val service: SignInApiService =
            HttpUtils.create(SignInApiService::class.java, TorvoVexInfo.apiUrl) ?: run {
                LogUtils.e(
                    "service is null in reactivateAccount",
                    tag = LogConstant.PATH_SERVICE_NULL,
                    module = Module.API
                )
                ReportUtils.reportReactivateEndFailure(
                    riskVerifyActionType.rawType,
                    -10000
                )
                // The null-service path reports the end failure before calling back, matching the
                // missing-ticket path.
                reactivateCallback?.onFailure(AccountSystemException(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE))
                return
            }
        // Only verify and real-name parameters are forwarded. No aigis parameter or AUTO_TEST
        // header is sent here, even when the debug flag is on.
        val headers = RequestUtils.createHeaders(verifyParam = verifyParam, realNameParam = realNameParam)
        val params = hashMapOf(
            "action_ticket" to reactivateActionTicket
        )
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        // The memoryFields snapshot read above, not a fresh read, is passed to the response
        // handler, along with the original sign-in context.
        service.reactivateAccount(headers, sign, body)
            .dispatchDefault()
            .subscribeNext(
                //重新激活账号成功
                onReactivateAccountResponse(
                    reactivateCallback,
                    memoryFields,
                    signInCallbackType,
                    selectedAgreements,
                    riskVerifyActionType,
                    activity
                ),
                onReactivateAccountFailure(reactivateCallback, riskVerifyActionType)
            )
    }

    /**
     * 退出账号
     * @param strategy SignOutStrategy 退出策略
     * @param callback SignOutCallback? 回调
     */
    @JvmStatic
    fun signOut(
        strategy: SignOutStrategy = SignOutStrategy.LOCAL_AND_REMOTE,
        callback: SignOutCallback? = null
    ) {
        // The when covers all three strategies; only LOCAL_AND_REMOTE touches the network.
        when (strategy) {
            SignOutStrategy.MEMORY_ONLY -> {
                // Clears only the in-memory account: no callback is invoked and nothing is
                // reported, so a passed callback never fires for this strategy.
                AccountManager.clearCurrentAccountInMemory()
            }
            SignOutStrategy.MEMORY_AND_LOCAL -> {
                ReportUtils.reportSignOutStartSuccess()
                // Skips the server and clears local state straight away, reporting a successful
                // start first.
                doLocalSignOut(callback)
            }
            SignOutStrategy.LOCAL_AND_REMOTE -> {
                val currentAccount: Account? = AccountManager.currentAccount
                val sToken = currentAccount?.sToken
                // The remote call needs a valid sToken and a non-empty mid. Any null, invalid or
                // empty value fails the sign-out before a request is made, and nothing is cleared
                // locally.
                if (currentAccount == null || sToken == null || !sToken.isValid() || currentAccount.mid.isEmpty()) {
                    callback?.onFailure(
                        AccountSystemException(
                            InternalErrorCode.ERROR_INVALID_API_DATA,
                            "Current account is null or broken: $currentAccount"
                        )
                    )
                    ReportUtils.reportSignOutStartFailure()
                    return
                }
                ReportUtils.reportSignOutStartSuccess()
                // Local state is cleared only after the server confirms sign-out. If the server
                // step fails, the account stays signed in locally and the caller receives the
                // exception.
                doRemoteSignOut( sToken, currentAccount.mid, object : InternalSignOutCallback {
                    override fun onSuccess() {
                        doLocalSignOut(callback)
                    }

                    override fun onFailure(exception: AccountException) {
                        callback?.onFailure(exception)
                        ReportUtils.reportSignOutFinishFailure()
                    }
                })
            }
        }
    }

    /**
     * After clearing, isSignedIn is checked again, and success is reported only if the clear
     * actually took effect.
     */
    private fun doLocalSignOut(callback: SignOutCallback?) {
        AccountManager.clearCurrentAccount()
        if (!AccountManager.isSignedIn) {
            callback?.onSuccess()
            ReportUtils.reportSignOutFinishSuccess()
        } else {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_INVALID_SM_STATE,
                    "Current account is not null after clean"
                )
            )
            ReportUtils.reportSignOutFinishFailure()
        }
    }

    /**
     * Sends the token in its entity form together with mid. Default headers are used because no
     * verification parameters apply to sign-out.
     */
    private fun doRemoteSignOut(
        sToken: Token.SToken,
        mid: String,
        callback: InternalSignOutCallback?
    ) {
        val service: SignInApiService =
            HttpUtils.create(SignInApiService::class.java, TorvoVexInfo.apiUrl) ?: run {
                LogUtils.e("service is null in SignOut", tag = LogConstant.PATH_SERVICE_NULL, module = Module.API)
                callback?.onFailure(AccountSystemException(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE))
                return
            }
        val params = hashMapOf(
            "token" to sToken.asTokenEntity(),
            "mid" to mid
        )
        val headers = RequestUtils.createHeaders()
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        // The outcome reaches the caller only through InternalSignOutCallback; the null-service
        // guard above fails it immediately without a request.
        service.signOut(headers, sign, body)
            .dispatchDefault()
            .subscribeNext(onRemoteSignOutResponse(callback), onRemoteSignOutFailure(callback))
    }

    /**
     * A response that arrives but fails isSuccess() becomes an AccountApiException carrying the
     * server retCode and message, so it can be told apart from a transport error.
     */
    private fun onRemoteSignOutResponse(callback: InternalSignOutCallback?): (CommonResponse<Any>) -> Unit = {
        if (it.isSuccess()) callback?.onSuccess()
        else callback?.onFailure(AccountApiException(it.retCode, "sign out failed", it.message))
    }

    /**
     * Transport or other thrown errors are converted with toAccountNetException before reaching
     * the callback.
     */
    private fun onRemoteSignOutFailure(callback: InternalSignOutCallback?): (Throwable) -> Unit =
        { callback?.onFailure(it.toAccountNetException()) }

    /**
     * SDK内部使用回调
     */
    private interface InternalSignOutCallback {
        fun onSuccess()
        fun onFailure(exception: AccountException)
    }
}
