/*
 * Subscribes to a stream of Retrofit responses wrapped in CommonResponse and routes each emitted
 * response to one of several caller-supplied callbacks. The success path checks the headers, the
 * body and the data in that order. A `when` then runs only the first status check that matches, so
 * branch order decides which callback fires when several checks could hold. For risk-verify
 * responses, a header is parsed into a ticket and a verify type before dispatch. Stream errors are
 * converted, logged and passed to the same failure callback, completion does nothing, and the
 * caller owns the returned Disposable.
 */
package com.landaren.platform.account.oversea.sdk.manager

import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.RiskVerifyEntity
import com.landaren.platform.account.oversea.sdk.domain.model.AccountApiException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountNetUnExpectedException
import com.landaren.platform.account.oversea.sdk.domain.model.toAccountNetException
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.utils.RiskVerifyUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * 解析response body的扩展方法
 */
internal fun <T> Observable<Response<CommonResponse<T>>>.handleResponse(
    onGetEntitySuccessResponse: (entity: T) -> Unit,
    onFailureResponse: (e: AccountException) -> Unit,
    onNeedCaptchaResponse: (aigis: String?) -> Unit = {},
    onNeedRiskVerifyResponse: (actionTicket: String, header: String, message: String) -> Unit = { _, _, _ -> },
    onNeedRiskVerifyAigisResponse: (actionTicket: String, header: String, message: String) -> Unit = { _, _, _ -> },
    onNeedProtectiveBanResponse: (message: String) -> Unit = {},
    onNeedAccountBanResponse: (message: String) -> Unit = {},
    onNeedVietnamRealNameResponse: (vnApiToken: String) -> Unit = {},
    onTokenInvalidResponse: () -> Unit = {}
): Disposable =
    subscribe(
        {
            // Headers are read first because the captcha and risk-verify branches need them; if
            // they are missing, the emission ends with a failure before the body is touched.
            val responseHeaders = it.headers()
            if (responseHeaders == null) {
                onFailureResponse(
                    AccountNetUnExpectedException(
                        debugMsg = "responseHeaders is null in ${javaClass.simpleName}"
                    )
                )
                return@subscribe
            }
            // Retrofit returns a null body for non-2xx responses, and that case is reported here
            // as an unexpected failure instead of reaching the status checks.
            val responseBody = it.body()
            if (responseBody == null) {
                onFailureResponse(
                    AccountNetUnExpectedException(
                        debugMsg = "responseBody is null in ${javaClass.simpleName}"
                    )
                )
                return@subscribe
            }
            when {
                // Branches are tested from top to bottom and only the first true one runs, so a
                // body that satisfies more than one check is handled by the earliest.
                responseBody.isSuccess() -> {
                    val entity = responseBody.data
                    // A success status with no data still counts as a failure, so the success
                    // callback only ever receives a non-null entity.
                    if (entity == null) {
                        onFailureResponse(
                            AccountNetUnExpectedException(
                                debugMsg = "responseBody.data is null in ${javaClass.simpleName}"
                            )
                        )
                        return@subscribe
                    }
                    onGetEntitySuccessResponse(entity)
                }
                responseBody.needCaptcha() -> {
                    // The header value may be null and is passed through as is; the callback
                    // decides how to handle its absence.
                    onNeedCaptchaResponse(
                        responseHeaders[HeaderKey.AIGIS]
                    )
                }
                (
                    responseBody.needRiskVerifyNewDevice() || responseBody.needRiskVerifyOtherReason()
                ) -> {
                    // Risk verification needs the raw header, a parsed entity, a ticket and an
                    // accepted verify type. Each missing piece stops with
                    // ERROR_RISK_VERIFY_INVALID_DATA and its own debug message, so the failing
                    // step can be told apart in logs.
                    val header = responseHeaders[HeaderKey.VERIFY]
                    if (header == null) {
                        onFailureResponse(
                            AccountNetUnExpectedException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify header is not valid")
                        )
                        return@subscribe
                    }
                    val verifyEntity = RiskVerifyUtils.getRiskVerifyStrEntity(header)
                    if (verifyEntity == null) {
                        onFailureResponse(
                            AccountNetUnExpectedException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify Entity is not valid ")
                        )
                        return@subscribe
                    }
                    val actionTicket = verifyEntity.ticket
                    if (actionTicket == null) {
                        onFailureResponse(
                            AccountNetUnExpectedException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify action ticket is not valid")
                        )
                        return@subscribe
                    }
                    val verifyType = verifyEntity.verifyType
                    // Only the two known verify types pass; any other value fails here, before
                    // dispatch.
                    if (!(verifyType == RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY || verifyType == RiskVerifyEntity.VERIFY_TYPE_AIGIS)) {
                        onFailureResponse(
                            AccountNetUnExpectedException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify type is not expected $verifyType")
                        )
                        return@subscribe
                    }
                    // A null server message becomes an empty string, so both risk callbacks always
                    // get a non-null String.
                    val message = responseBody.message ?: ""
                    // Each callback gets the ticket, the unparsed header and the message, so it
                    // can forward the header unchanged.
                    when (verifyType) {
                        RiskVerifyEntity.VERIFY_TYPE_AIGIS -> {
                            onNeedRiskVerifyAigisResponse(actionTicket, header, message)
                        }
                        RiskVerifyEntity.VERIFY_TYPE_RISK_VERIFY -> {
                            onNeedRiskVerifyResponse(actionTicket, header, message)
                        }
                        else -> {
                            onFailureResponse(
                                AccountNetUnExpectedException(InternalErrorCode.ERROR_RISK_VERIFY_INVALID_DATA, "Verify type is not expected $verifyType")
                            )
                        }
                    }
                }
                // Both ban branches pass only the server message, which defaults to empty when it
                // is null.
                responseBody.needProtectiveBan() -> {
                    onNeedProtectiveBanResponse(responseBody.message ?: "")
                }
                responseBody.needAccountBan() -> {
                    onNeedAccountBanResponse(responseBody.message ?: "")
                }
                responseBody.needVNRealname() -> {
                    // The token comes from the VN_REAL_NAME header. If that header is absent, the
                    // run block reports VN_REAL_NAME_NULL_ACTION_TICKET and the real-name callback
                    // is not called.
                    it.headers()[HeaderKey.VN_REAL_NAME]?.let { vnApiToken ->
                        onNeedVietnamRealNameResponse(vnApiToken)
                    } ?: kotlin.run {
                        onFailureResponse(
                            AccountNetUnExpectedException(InternalErrorCode.VN_REAL_NAME_NULL_ACTION_TICKET, "vn realname required but action ticket is null")
                        )
                        return@subscribe
                    }
                }
                // A risk rejection is reported as an API exception that carries the server retCode
                // and message, unlike the other failures here, which use unexpected-data
                // exceptions.
                responseBody.signInRiskRejected() -> {
                    onFailureResponse(
                        AccountApiException(responseBody.retCode, "sign in rejected by risk verify", responseBody.message ?: "")
                    )
                }
                // Token invalidation has its own callback with no arguments; nothing from the body
                // is passed on.
                responseBody.isTokenInvalid() -> {
                    onTokenInvalidResponse()
                }
                else -> {
                    // Any status not matched above falls through to a generic invalid-data failure
                    // whose debug message embeds the server message.
                    onFailureResponse(
                        AccountNetUnExpectedException(InternalErrorCode.ERROR_INVALID_API_DATA, "Unknown error: ${responseBody.message ?: ""}")
                    )
                }
            }
        },
        {
            // Any upstream throwable is converted once, so the log line and the failure callback
            // see the same exception object.
            val netException = it.toAccountNetException()
            LogUtils.e(
                "error code: ${netException.code}, debugMsg: ${netException.debugMsg}, displayMsg: ${netException.displayMsg}, throwable: ${netException.cause}",
                module = Module.API,
                pathType = LogConstant.PATH_NETWORK
            )
            // After logging, the converted exception goes to the same failure callback used for
            // malformed responses; the empty completion handler means nothing else runs when the
            // stream ends.
            onFailureResponse(
                netException
            )
        },
        {}
    )
