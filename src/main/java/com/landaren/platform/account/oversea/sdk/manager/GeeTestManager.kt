/*
 * Runs GeeTest-based risk checks through JiyanUtils and the risk-verify API, turning their
 * callbacks into the SDK's own success and failure shapes. startCheckAigis shows a challenge on
 * the current activity and hands back the resulting token. startGeeTestVerify chains three steps
 * in order: the server turns a ticket into challenge data, JiyanUtils shows that challenge on the
 * given activity, and the server checks the answer against the same ticket. A failure at any step
 * stops the chain and goes to the caller's callback.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.app.Activity

import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.data.remote.api.RiskVerifyService
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.AigisEntity
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException
import com.landaren.platform.account.oversea.sdk.domain.model.toAccountNetException
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.constant.geeCode2Exception
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.geetest.JiyanUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.TorvoVexActivityManager
import com.landaren.platform.account.oversea.sdk.internal.utils.network.RequestUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.IRiskVerifyCallback

internal object GeeTestManager {
    @JvmStatic
    fun startCheckAigis(
        aigisParam: String?,
        onSuccess: (String?) -> Unit,
        onFailure: (AccountException) -> Unit
    ) {
        // The challenge needs a host activity. Without a current one, the caller gets
        // ERROR_NULL_ACTIVITY and nothing is shown.
        val context = TorvoVexActivityManager.getCurrentActivity() ?: run {
            onFailure(
                AccountSystemException(
                    InternalErrorCode.ERROR_NULL_ACTIVITY,
                    "activity is null in startCheckAgis"
                )
            )
            return
        }
        JiyanUtils.checkAigis(
            context,
            aigisParam,
            object : JiyanUtils.AigisCallback {
                override fun onSuccess(aigis: String?) {
                    onSuccess(aigis)
                }

                override fun onFailed(code: Int, msg: String) {
                    onFailure(geeCode2Exception(code, msg))
                }

                // A cancel is reported through onFailure like a failure, built from the cancel
                // code with an empty message.
                override fun onCancel(code: Int) {
                    onFailure(geeCode2Exception(code, ""))
                }
            }
        )
    }

    @JvmStatic
    fun startGeeTestVerify(ticket: String, activity: Activity, callback: IRiskVerifyCallback) {
        // Each stage starts only from the previous stage's success callback, and the same ticket
        // is passed unchanged to both the creation call and the check call. A closed challenge
        // reaches onClose. Failures from the network, from empty data or from the challenge SDK
        // reach onFailed with their code.
        createBySmartCaptchaTicket(
            ticket, object : ICreateBySmartCaptchaTicketCallback {
                override fun onSuccess(aigisEntity: AigisEntity) {
                    JiyanUtils.riskGeeTest(activity, aigisEntity, object : JiyanUtils.AigisCallback {
                        override fun onSuccess(aigis: String?) {
                            checkSmartCaptcha(ticket, aigis, object : ICheckSmartCaptchaCallback {
                                override fun onSuccess() {
                                    callback.onVerifySuccess()
                                }

                                override fun onFailed(code: Int, msg: String) {
                                    callback.onFailed(code, msg)
                                }
                            })
                        }

                        override fun onFailed(code: Int, msg: String) {
                            callback.onFailed(code, msg)
                        }

                        override fun onCancel(code: Int) {
                            callback.onClose(code)
                        }
                    })
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.onFailed(code, msg)
                }
            })
    }

    /**
     * Result of createBySmartCaptchaTicket: onSuccess carries the challenge data, and onFailed
     * carries a code and message.
     */
    interface ICreateBySmartCaptchaTicketCallback {
        fun onSuccess(aigisEntity: AigisEntity)
        fun onFailed(code: Int, msg: String)
    }

    private fun createBySmartCaptchaTicket(
        ticket: String,
        callback: ICreateBySmartCaptchaTicketCallback
    ) {
        val service = HttpUtils.create(RiskVerifyService::class.java, TorvoVexInfo.apiUrl) ?: run {
            callback.onFailed(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE)
            return
        }

        // Both the sign and the body are derived from this same map, so a request field goes here
        // before either call.
        val params = hashMapOf<String, String>().apply {
            put("ticket", ticket)
        }
        // A reply without data calls onFailed with ERROR_INVALID_API_DATA and returns from the
        // lambda, so onSuccess is skipped. Transport or server errors are mapped to a code through
        // toAccountNetException and carry the error's message.
        service.createBySmartCaptchaTicket(
            sign = RequestUtils.createSign(params),
            body = RequestUtils.createBody(params)
        ).dispatchDefault().subscribeNext(
            onNext = { response ->
                callback.onSuccess(response.data ?: return@subscribeNext callback.onFailed(InternalErrorCode.ERROR_INVALID_API_DATA, ErrorMessage.ERROR_COMMON_UNKNOWN))
            },
            onError = {
                callback.onFailed(it.toAccountNetException().code, "Failed to get geetest data. Message: ${it.message}")
            }
        )
    }

    /**
     * Result of checkSmartCaptcha. onSuccess has no payload because the reply body is not read.
     */
    interface ICheckSmartCaptchaCallback {
        fun onSuccess()
        fun onFailed(code: Int, msg: String)
    }

    private fun checkSmartCaptcha(
        ticket: String,
        checkData: String?,
        callback: ICheckSmartCaptchaCallback
    ) {
        val service = HttpUtils.create(RiskVerifyService::class.java, TorvoVexInfo.apiUrl) ?: run {
            callback.onFailed(InternalErrorCode.ERROR_NULL_API_SERVICE, ErrorMessage.NULL_SIGN_IN_API_SERVICE)
            return
        }

        // An empty answer from the challenge is rejected locally, before any request is sent. The
        // service is created first, so a missing service is reported ahead of missing data.
        if (checkData.isNullOrEmpty()) {
            callback.onFailed(InternalErrorCode.ERROR_INVALID_API_DATA, ErrorMessage.ERROR_COMMON_UNKNOWN)
            return
        }

        val params = hashMapOf<String, String>().apply {
            put("ticket", ticket)
            put("check_data", checkData)
        }
        // Any reply that reaches onNext counts as a pass; its content is not inspected here.
        service.checkSmartCaptcha(
            sign = RequestUtils.createSign(params),
            body = RequestUtils.createBody(params)
        ).dispatchDefault().subscribeNext(
            onNext = {
                callback.onSuccess()
            },
            onError = {
                callback.onFailed(it.toAccountNetException().code, "Failed to check smart captcha data. Message: ${it.message}")
            }
        )
    }
}
