/*
 * Verifies and exchanges account tokens against the token API, and keeps the stored current
 * account and sign-in history in step with the results. autoSignInVerify and
 * accountListSignInVerify pick an account (the current one or a history entry by aid) and pass it
 * to sTokenOrGameTokenVerify, which calls verifySToken or getByGameToken and then updates or
 * clears AccountManager state. Each network method creates its service through HttpUtils.create,
 * fails through the callback when that is null, builds cookies or a signed body with RequestUtils,
 * and reports the response to a nullable callback through dispatchDefault and subscribeNext.
 * verifySToken and getByGameToken answer a real-name demand by running RealnameManager and then
 * calling themselves again with the returned ticket as realNameParam.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.data.remote.api.TokenApiService
import com.landaren.platform.account.oversea.sdk.data.remote.entity.token.toAccount
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.domain.model.toAccountNetException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.report.ReportUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.ExchangeTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.GetActionTicketBySTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.ITokenSignInCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifySTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenCallback

/**
 * manage data of account token
 */
object TokenManager {

    /**
     * The sToken is preferred. The game token is used only when there is no sToken and aid parses
     * as a Long. With neither, the caller gets -20008 and no request is sent. On success the
     * returned account replaces the current account and its sign-in history entry.
     */
    private fun sTokenOrGameTokenVerify(
        currentAccount: Account,
        callback: ITokenSignInCallback? = null
    ) {
        // Both tokens and the parsed aid are read once into locals, and the branches below test
        // these locals rather than the account.
        val sToken = currentAccount.sToken
        val gameToken = currentAccount.gameToken
        // toLongOrNull gives null for an empty or non-numeric aid, so an aid such as "12a" rules
        // out the game token path even when a game token exists. An aid of "12345" becomes 12345L.
        val aid = currentAccount.aid?.toLongOrNull()
        if (sToken != null) {
            // No realNameParam is passed, so the first request carries none; any real-name retry
            // happens inside verifySToken before this callback fires.
            verifySToken(
                currentAccount,
                object : VerifySTokenCallback {
                    override fun onSuccess(account: Account) {
                        // The verified account from the server replaces both the current account
                        // and its history entry, so tokens refreshed by the server are kept.
                        AccountManager.updateCurrentAccountAndSignInHistory(account)
                        callback?.onSuccess(account)
                    }

                    override fun onFailure(exception: AccountException) {
                        // Only -20352 clears stored state: the history entry, and the current account
                        // when it is this one. Other API codes and network errors
                        // (toAccountNetException) leave the history entry and the current account
                        // as they were, so a transient failure does not sign the user out.
                        if (exception.code == InternalErrorCode.TOKEN_INVALID_S_TOKEN) {
                            // token失效 清除AccountList 和CurrentAccount
                            AccountManager.removeSignInHistoryByAccount(currentAccount)
                            // AccountManager.currentAccount is read when the failure arrives, so
                            // it may no longer be the account that was passed in. Comparing aid
                            // clears it only if the same user is still current.
                            if (AccountManager.currentAccount?.aid == currentAccount.aid) AccountManager.clearCurrentAccount()
                        }
                        callback?.onFailure(exception)
                    }
                }
            )
        } else if (gameToken != null && aid != null) {
            // Asks for the single destination token type 1 and sends no real-name parameter on the
            // first attempt; getByGameToken adds one itself when it retries.
            getByGameToken(
                currentAccount,
                gameToken,
                aid,
                listOf(1),
                null,
                object : ExchangeTokenCallback {
                    override fun onSuccess(account: Account) {
                        AccountManager.updateCurrentAccountAndSignInHistory(account)
                        callback?.onSuccess(account)
                    }

                    override fun onFailure(exception: AccountException) {
                        // Same rule as the sToken path: getByGameToken reports -20352 only for an
                        // invalid token, and only then is the history entry removed, with the
                        // current account when it is this one.
                        if (exception.code == InternalErrorCode.TOKEN_INVALID_S_TOKEN) {
                            // token失效 清除AccountList 和CurrentAccount
                            AccountManager.removeSignInHistoryByAccount(currentAccount)
                            if (AccountManager.currentAccount?.aid == currentAccount.aid) AccountManager.clearCurrentAccount()
                        }
                        callback?.onFailure(exception)
                    }
                })
        } else {
            // No request is made here, so the failure reaches the callback on the caller's thread
            // before this method returns.
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
        }
    }

    @JvmStatic
    fun autoSignInVerify(
        callback: ITokenSignInCallback? = null,
    ) {
        val currentAccount = AccountManager.currentAccount
        if (currentAccount == null) {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
            return
        }
        sTokenOrGameTokenVerify(currentAccount, callback)
    }

    /**
     * Verifies a stored history entry even when it is not the current account. On success
     * sTokenOrGameTokenVerify makes that account current, so this can switch the signed-in user.
     */
    @JvmStatic
    fun accountListSignInVerify(
        aid: String,
        callback: ITokenSignInCallback? = null,
        realNameParam: String? = null,
    ) {
        // find returns the first history entry whose account has this aid, so if there are
        // duplicates only the earliest one is verified.
        val currentAccount = AccountManager.getSignInHistory().data.find {
            it.account.aid == aid
        }?.account

        if (currentAccount == null) {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
            return
        }

        // The history account goes through the same token choice and the same failure cleanup as
        // autoSignInVerify.
        sTokenOrGameTokenVerify(currentAccount, callback)
    }

    /**
     * Checks the sToken with the server. This method does not change AccountManager; callers
     * decide what to store. When the server asks for real-name checking, the method runs that flow
     * and then calls itself with the ticket, so the callback gets only the final outcome.
     */
    @JvmStatic
    fun verifySToken(
        currentAccount: Account,
        callback: VerifySTokenCallback? = null,
        realNameParam: String? = null,
    ) {
        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        // A missing service fails before the token is checked, so no request is built.
        if (service == null) {
            LogUtils.e(
                "service is null in verifySToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                AccountSystemException(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE)
            )
            return
        }

        val sToken = currentAccount.sToken
        // Public callers can pass an account with no sToken, so this check repeats the one in
        // sTokenOrGameTokenVerify.
        if (sToken == null) {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
            return
        }

        val mid = currentAccount.mid
        val aid = currentAccount.aid
        // RequestUtils builds the cookie from the sToken, mid and aid; only its "Cookie" entry is
        // used below.
        var cookieHeader = RequestUtils.createCookieHeader(
            sToken,
            mid,
            aid,
        )
        // Replaces the map with a single Cookie entry that has ";stuid=" and the aid appended; any
        // other entries in the built map are dropped. With aid "123" the cookie ends in
        // ";stuid=123", and a null aid leaves "stuid=" empty.
        cookieHeader = mapOf(
            "Cookie" to cookieHeader["Cookie"] + ";stuid=" + (aid ?: "")
        )

        // realNameParam is null on a first call and holds the real-name ticket on the retry from
        // the real-name branch below.
        service.verifySToken(
            headers = RequestUtils.createHeaders(
                realNameParam = realNameParam,
                customCookieMap = cookieHeader
            )
        )
            .dispatchDefault()
            .subscribeNext(
                onNext = {
                    if (it.body()?.isTokenInvalid() == true) {
                        // The branches run in order: an invalid token wins over a real-name
                        // demand, which wins over success. This code is the one
                        // sTokenOrGameTokenVerify uses to remove the stored account.
                        callback?.onFailure(
                            AccountApiException(
                                InternalErrorCode.TOKEN_INVALID_S_TOKEN,
                                "sToken is invalid in verifySToken",
                                null
                            )
                        )
                    } else if (it.body()?.needVNRealname() == true) {
                        // The report is sent before the header is checked, so it is sent even when
                        // the ticket turns out to be missing.
                        ReportUtils.reportSignInVNRealnameStart()
                        // The real-name ticket comes from a response header, not from the body.
                        val actionTicket = it.headers()[HeaderKey.VN_REAL_NAME]
                        if (actionTicket.isNullOrEmpty()) {
                            callback?.onFailure(
                                AccountApiException(
                                    InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET,
                                    "vn realname required but action ticket is null or empty",
                                    null
                                )
                            )
                            // This returns from the onNext lambda only; no other branch runs for
                            // this response.
                            return@subscribeNext
                        }
                        // After the real-name flow succeeds, the same request is sent again with
                        // the same account and callback and the ticket as realNameParam. A failure
                        // in the flow goes straight to the callback.
                        RealnameManager.startVietnamRealName(
                            actionTicket,
                            successCallback = {
                                verifySToken(
                                    currentAccount,
                                    callback,
                                    actionTicket
                                )
                            },
                            failureCallback = { exception ->
                                callback?.onFailure(exception)
                            },
                        )
                    } else if (it.body()?.isSuccess() == true) {
                        val data = it.body()?.data
                        // toAccount builds on the stored account and carries over its login type
                        // and third-party token and time, so these values survive the refresh.
                        val account = if (data != null) {
                            data.toAccount(
                                currentAccount,
                                currentAccount.loginType,
                                currentAccount.thirdPartyToken,
                                currentAccount.thirdPartySignInTime,
                            )
                        } else {
                            null
                        }
                        if (account != null) {
                            callback?.onSuccess(account)
                            LogUtils.i(
                                "verifySToken success",
                                tag = "token/verifySToken/success",
                                module = Module.API
                            )
                        } else {
                            // A success response without usable data is reported as an invalid
                            // sToken, so through sTokenOrGameTokenVerify it also removes the
                            // stored account.
                            callback?.onFailure(
                                AccountApiException(
                                    InternalErrorCode.TOKEN_INVALID_S_TOKEN,
                                    "sToken is invalid in verifySToken",
                                    ""
                                )
                            )
                        }
                    } else {
                        // A null body fails all three checks above and lands here with code
                        // -10000. Otherwise the server's retCode and message are passed on.
                        callback?.onFailure(
                            AccountApiException(
                                it.body()?.retCode ?: -10000,
                                "verifySToken",
                                it.body()?.message
                            )
                        )
                        // The log is written after the callback, so it runs even if the callback
                        // changes state.
                        LogUtils.i(
                            "verifySToken failed: code=${it.body()?.retCode}, msg=${it.body()?.message}",
                            tag = "token/verifySToken/failed",
                            module = Module.API
                        )
                    }
                },
                onError = {
                    callback?.onFailure(it.toAccountNetException())
                    LogUtils.e(
                        "verifySToken exception",
                        throwable = it,
                        tag = LogConstant.PATH_TOKEN_VERIFY_S_TOKEN,
                        module = Module.API
                    )
                }
            )
    }

    /**
     * Checks a cookie token with the server. Both outcomes return the same cToken to the callback
     * so the caller can match results to tokens. No stored account state is changed, and the
     * response object is checked directly rather than through body().
     */
    @JvmStatic
    fun verifyCookieToken(
        cToken: Token.CToken,
        account: Account,
        callback: VerifyTokenCallback? = null,
    ) {
        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        if (service == null) {
            LogUtils.e(
                "service is null in verifySToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                cToken, AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_SIGN_IN_API_SERVICE
                )
            )
            return
        }
        // The cookie map from RequestUtils is sent as is; unlike verifySToken, no stuid is
        // appended here.
        val customCookieHeaderMap = RequestUtils.createCookieHeader(
            cToken,
            account.mid,
            account.aid
        )

        service.verifyCookieToken(
            headers = RequestUtils.createHeaders(
                customCookieMap = customCookieHeaderMap
            )
        ).dispatchDefault().subscribeNext(
            onNext = {
                if (it.isSuccess()) {
                    // The callback only receives the token that was checked; the response carries
                    // no new data for it.
                    callback?.onSuccess(cToken)
                    LogUtils.i(
                        "verifyCookieToken success",
                        tag = "token/verifyCToken/success",
                        module = Module.API
                    )
                } else {
                    // The server's retCode and message are passed through unchanged inside an
                    // AccountApiException.
                    callback?.onFailure(
                        cToken, AccountApiException(
                            it.retCode, "verifyCookieToken", it.message
                        )
                    )
                    LogUtils.i(
                        "verifyCookieToken failed: code=${it.retCode}, msg=${it.message}",
                        tag = "token/verifyCToken/failed",
                        module = Module.API
                    )
                }
            },
            onError = {
                callback?.onFailure(cToken, it.toAccountNetException())
                LogUtils.e(
                    "verifyCookieToken exception",
                    throwable = it,
                    tag = LogConstant.PATH_TOKEN_VERIFY_C_TOKEN,
                    module = Module.API
                )
            }
        )
    }

    /**
     * Works like verifyCookieToken but for an LToken: the same service-null fallback, cookie
     * headers built from the token and account ids, and token-tagged callbacks. Stored account
     * state is not changed.
     */
    @JvmStatic
    fun verifyLToken(
        lToken: Token.LToken,
        account: Account,
        callback: VerifyTokenCallback? = null,
    ) {
        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        if (service == null) {
            LogUtils.e(
                "service is null in verifyLToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                lToken, AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_SIGN_IN_API_SERVICE
                )
            )
            return
        }
        // As with the cookie token, the cookie map is used unchanged and has no stuid appended.
        val customCookieHeaderMap = RequestUtils.createCookieHeader(
            lToken,
            account.mid,
            account.aid,
        )
        service.verifyLToken(
            headers = RequestUtils.createHeaders(
                customCookieMap = customCookieHeaderMap
            )
        ).dispatchDefault().subscribeNext(
            onNext = {
                if (it.isSuccess()) {
                    // Success passes back only the checked token.
                    callback?.onSuccess(lToken)
                    LogUtils.i(
                        "verifyLToken success",
                        tag = "token/verifyLToken/success",
                        module = Module.API
                    )
                } else {
                    // Non-success responses keep the server's retCode and message.
                    callback?.onFailure(
                        lToken,
                        AccountApiException(
                            it.retCode,
                            "verifyLToken",
                            it.message
                        )
                    )
                    LogUtils.i(
                        "verifyLToken failed: code=${it.retCode}, msg=${it.message}",
                        tag = "token/verifyLToken/failed",
                        module = Module.API
                    )
                }
            },
            onError = {
                callback?.onFailure(lToken, it.toAccountNetException())
                LogUtils.e(
                    "verifyLToken exception",
                    throwable = it,
                    tag = LogConstant.PATH_TOKEN_VERIFY_L_TOKEN,
                    module = Module.API
                )
            })
    }

    /**
     * 获取交互TOKEN
     */
    @JvmStatic
    fun getActionTicket(
        actionType: String,
        callback: GetActionTicketBySTokenCallback? = null
    ) {
        // The current account is read once. It must exist, pass isValid and hold an sToken, or the
        // request is never sent.
        val currentAccount = AccountManager.currentAccount
        val sToken = currentAccount?.sToken
        if (currentAccount == null || !currentAccount.isValid() || sToken == null) {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
            return
        }
        // A non-numeric aid becomes null here and is sent as a null uid value instead of blocking
        // the request.
        getActionTicketBySToken(
            actionType = actionType,
            aid = currentAccount.aid?.toLongOrNull(),
            sTokenStr = sToken.tokenStr,
            mid = currentAccount.mid,
            callback = callback
        )
    }

    @JvmStatic
    private fun getActionTicketBySToken(
        actionType: String,
        aid: Long?,
        sTokenStr: String,
        mid: String?,
        callback: GetActionTicketBySTokenCallback? = null,
    ) {
        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        if (service == null) {
            LogUtils.e(
                "service is null in getActionTicketBySToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_SIGN_IN_API_SERVICE
                )
            )
            return
        }

        // These headers have no cookie and no real-name parameter; the caller is identified by
        // uid, stoken and mid in the body.
        val headers = RequestUtils.createHeaders()
        val params = hashMapOf(
            "uid" to aid,
            "stoken" to sTokenStr,
            "action_type" to actionType,
            "mid" to mid
        )
        // The sign and the body are built from the same map, so the two stay consistent only while
        // the map is left unchanged between these calls.
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        service.getActionTicketBySToken(
            query = sign,
            body = body,
            headers = headers,
        ).dispatchDefault().subscribeNext(
            onNext = {
                if (it.isSuccess()) {
                    // The ticket must be non-null and non-empty to count as success. A response
                    // with ticket "" is reported as ERROR_INVALID_API_DATA.
                    val ticket = it.data?.ticket
                    // Missing user info is replaced by an empty map, so onSuccess never receives
                    // null for it.
                    val userInfo = it.data?.userInfo ?: emptyMap()
                    if (!ticket.isNullOrEmpty()) {
                        callback?.onSuccess(
                            ticket = ticket,
                            userInfo = userInfo
                        )
                    } else {
                        callback?.onFailure(
                            AccountSystemException(
                                InternalErrorCode.ERROR_INVALID_API_DATA,
                                "Data is null in getActionTicketBySToken",
                            )
                        )
                    }
                } else {
                    // A non-success response keeps the server's retCode and message.
                    callback?.onFailure(
                        AccountApiException(
                            it.retCode,
                            "getActionTicketBySToken",
                            it.message
                        )
                    )
                }
            },
            onError = {
                callback?.onFailure(it.toAccountNetException())
            })
    }

    /**
     * Exchanges a game token for the requested token types. This method does not change
     * AccountManager. Like verifySToken, it retries itself with the real-name ticket when the
     * server asks for real-name checking.
     */
    internal fun getByGameToken(
        currentAccount: Account,
        gameToken: String,
        aid: Long,
        dstTokenTypes: List<Int>,
        realNameParam: String? = null,
        callback: ExchangeTokenCallback? = null,
    ) {
        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        if (service == null) {
            LogUtils.e(
                "service is null in getByGameToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_SIGN_IN_API_SERVICE
                )
            )
            return
        }

        // The numeric account id, the game token and the requested types go in one map, which is
        // used for both the sign and the body.
        val body = hashMapOf(
            "account_id" to aid,
            "game_token" to gameToken,
            "dst_token_types" to dstTokenTypes
        )
        val sign = RequestUtils.createSign(body)
        val bodyJson = RequestUtils.createBody(body)
        // Only realNameParam is added to the headers; there is no cookie, because identity travels
        // in the signed body.
        service.getByGameToken(
            query = sign,
            body = bodyJson,
            headers = RequestUtils.createHeaders(
                realNameParam = realNameParam
            )
        )
            .dispatchDefault()
            .subscribeNext(
                onNext = {
                    if (it.body()?.isTokenInvalid() == true) {
                        // A rejected game token is still reported with TOKEN_INVALID_S_TOKEN,
                        // which is the only code sTokenOrGameTokenVerify treats as grounds for
                        // removing the stored account.
                        callback?.onFailure(
                            AccountApiException(
                                InternalErrorCode.TOKEN_INVALID_S_TOKEN,
                                "sToken is invalid in verifySToken",
                                ""
                            )
                        )
                    } else if (it.body()?.needVNRealname() == true) {
                        // As in verifySToken, the real-name start is reported before the ticket
                        // header is checked.
                        ReportUtils.reportSignInVNRealnameStart()
                        val actionTicket = it.headers()[HeaderKey.VN_REAL_NAME]
                        if (actionTicket.isNullOrEmpty()) {
                            callback?.onFailure(
                                AccountApiException(
                                    InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET,
                                    "vn realname required but action ticket is null or empty",
                                    null
                                )
                            )
                            return@subscribeNext
                        }
                        // On success the retry passes the ticket in the realNameParam position,
                        // followed by the same callback.
                        RealnameManager.startVietnamRealName(
                            actionTicket,
                            successCallback = {
                                getByGameToken(
                                    currentAccount,
                                    gameToken,
                                    aid,
                                    dstTokenTypes,
                                    actionTicket,
                                    callback,
                                )
                            },
                            failureCallback = { exception ->
                                callback?.onFailure(exception)
                            },
                        )
                    } else if (it.body()?.isSuccess() == true) {
                        val data = it.body()?.data
                        val account = if (data == null) {
                            null
                        } else {
                            // Unlike verifySToken, the stored account is not given to toAccount as
                            // a base; only its login type and third-party token and time are
                            // carried into the new account.
                            data.toAccount(
                                loginType = currentAccount.loginType,
                                thirdPartySignInTime = currentAccount.thirdPartySignInTime,
                                thirdPartyToken = currentAccount.thirdPartyToken
                            )
                        }
                        if (account != null) {
                            callback?.onSuccess(account)
                        } else {
                            // Success without data is reported as ERROR_INVALID_API_DATA rather
                            // than as an invalid token, so sTokenOrGameTokenVerify keeps the
                            // stored account.
                            callback?.onFailure(
                                AccountSystemException(
                                    InternalErrorCode.ERROR_INVALID_API_DATA,
                                    "Data is null in getByGameToken",
                                )
                            )
                        }
                    } else {
                        // A null body falls through to here with code -10000.
                        callback?.onFailure(
                            AccountApiException(
                                it.body()?.retCode ?: -10000,
                                "getByGameToken",
                                it.body()?.message
                            )
                        )
                        LogUtils.i(
                            "getByGameToken failed: code=${it.body()?.retCode}, msg=${it.body()?.message}",
                            tag = "token/getByGameToken/failed",
                            module = Module.API
                        )
                    }
                },
                onError = {
                    callback?.onFailure(it.toAccountNetException())
                }
            )
    }

    /**
     * 根据sToken和stuid换取新的token
     * @param dstTokenTypes 换取token的类型
     */
    @JvmStatic
    fun getBySToken(
        dstTokenTypes: List<Int>,
        callback: ExchangeTokenCallback? = null,
    ) {
        // Uses the current account as the source of identity and requires it to be non-null, valid
        // and holding an sToken before any request is sent.
        val currentAccount = AccountManager.currentAccount
        val sToken = currentAccount?.sToken
        if (currentAccount == null || !currentAccount.isValid() || sToken == null) {
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_USER_NOT_SIGNED_IN,
                    ErrorMessage.ERROR_ACCOUNT_NOT_VALID,
                )
            )
            // The warning is logged after the callback has already been told about the failure.
            LogUtils.w("stoken is not valid, getBySToken failure", tag = "token/getBySToken/failed", module = Module.API)
            return
        }
        val aid = currentAccount.aid
        val mid = currentAccount.mid

        val service = HttpUtils.create(
            TokenApiService::class.java,
            TorvoVexInfo.apiUrl,
        )
        if (service == null) {
            LogUtils.e(
                "service is null in getBySToken",
                tag = LogConstant.PATH_SERVICE_NULL,
                module = Module.API
            )
            callback?.onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_API_SERVICE,
                    ErrorMessage.NULL_SIGN_IN_API_SERVICE
                )
            )
            return
        }
        // The sToken, mid and aid travel in the cookie, and nothing is appended to it here, unlike
        // verifySToken.
        val customCookieMap =
            RequestUtils.createCookieHeader(sToken, mid, aid)

        // Only the requested token types go into the signed body; identity comes from the cookie.
        val body = hashMapOf(
            "dst_token_types" to dstTokenTypes
        )
        val sign = RequestUtils.createSign(body)
        val bodyJson = RequestUtils.createBody(body)
        service.getBySToken(
            headers = RequestUtils.createHeaders(
                customCookieMap = customCookieMap,
            ), query = sign, body = bodyJson
        )
            .dispatchDefault()
            .subscribeNext(
                onNext = {
                    if (it.isSuccess()) {
                        val data = it.data
                        val account = if (data != null) {
                            // The new account keeps the stored login type and third-party token
                            // and time.
                            data.toAccount(
                                loginType = currentAccount.loginType,
                                thirdPartySignInTime = currentAccount.thirdPartySignInTime,
                                thirdPartyToken = currentAccount.thirdPartyToken,
                            )
                        } else {
                            null
                        }
                        if (account != null) {
                            // Only the current account is updated, not the sign-in history. This
                            // happens before the callback, so the callback already sees the new
                            // current account.
                            AccountManager.updateCurrentAccount(account)
                            callback?.onSuccess(account)
                        } else {
                            callback?.onFailure(
                                AccountSystemException(
                                    InternalErrorCode.ERROR_INVALID_API_DATA,
                                    "Data is null in getBySToken",
                                )
                            )
                        }
                    } else {
                        // A non-success response reports the server's retCode and message and
                        // leaves stored state unchanged.
                        callback?.onFailure(
                            AccountApiException(
                                it.retCode,
                                "getBySToken",
                                it.message
                            )
                        )
                    }
                },
                onError = {
                    callback?.onFailure(it.toAccountNetException())
                }
            )
    }
}
