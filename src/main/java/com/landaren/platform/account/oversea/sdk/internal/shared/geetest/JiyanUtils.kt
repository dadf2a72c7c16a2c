package com.landaren.platform.account.oversea.sdk.internal.shared.geetest

import android.app.Activity
import com.geetest.captcha.GTCaptcha
import com.landaren.platform.account.oversea.sdk.data.remote.entity.verify.AigisEntity
import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import com.landaren.platform.account.oversea.sdk.internal.shared.utils.GsonUtils
import java.util.Base64

/**
 * Shows a GeeTest challenge and hands back the answer as "<session_id>;<base64 of the GeeTest
 * result>", the form the account server takes in x-rpc-aigis and as check_data.
 */
object JiyanUtils {
    interface AigisCallback {
        fun onSuccess(aigis: String?)
        fun onFailed(code: Int, msg: String)
        fun onCancel(code: Int)
    }

    /** The sign-in captcha the server asked for in its x-rpc-aigis header. */
    fun checkAigis(activity: Activity, aigisParam: String?, callback: AigisCallback) {
        val entity = GsonUtils.toBean(aigisParam, AigisEntity::class.java)
            ?: return callback.onFailed(InternalErrorCode.GEETEST_FAILED, ErrorMessage.GEETEST_ERR_TIP)
        riskGeeTest(activity, entity, callback)
    }

    fun riskGeeTest(activity: Activity, aigisEntity: AigisEntity, callback: AigisCallback) {
        if (aigisEntity.mmtType != 1) {
            return callback.onFailed(InternalErrorCode.GEETEST_UNKNOWN_MMT_TYPE, ErrorMessage.UNKNOWN_MMT_TYPE)
        }
        GTCaptcha(activity, aigisEntity.toJSON()).verify(object : GTCaptcha.Listener {
            override fun onSuccess(result: String) {
                val aigis = try {
                    "${aigisEntity.sessionId};" + Base64.getEncoder().encodeToString(result.toByteArray())
                } catch (e: Exception) {
                    return callback.onFailed(InternalErrorCode.GEETEST_ENCODE_EXCEPTION, ErrorMessage.ERR_MSG_GEETEST_ENCODE_EXCEPTION)
                }
                callback.onSuccess(aigis)
            }

            override fun onFailure(code: Int, msg: String) =
                callback.onFailed(InternalErrorCode.GEETEST_FAILED, "${ErrorMessage.GEETEST_ERR_TIP}: $code $msg")

            override fun onClose() = callback.onCancel(InternalErrorCode.GEETEST_CANCEL_CLOSE)
        })
    }
}
