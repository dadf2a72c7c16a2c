/*
 * Names the numeric ret codes found in server responses. Zero means success, -100 an invalid
 * token, and every other failure falls in the -3xxx range.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

@Suppress("MaxLineLength")
internal object RetErrorCode {
    const val RET_SUCCESS = 0
    const val RET_INVALID_VERIFY = -3003
    const val RET_TOKEN_INVALID = -100

    const val RET_ACCOUNT_BANNED = -3201
    const val RET_ACCOUNT_NOT_EXIST = -3203
    const val RET_EMAIL_REGISTERED = -3204
    const val RET_WRONG_ACCOUNT_PASSWORD = -3208
    const val RET_PASSWORD_NOT_SET = -3233
    /**
     * Both risk codes call for extra verification, one for a new device and one for any other
     * reason.
     */
    const val RET_RISK_NEED_VERIFY_FOR_NEW_DEVICE = -3239
    const val RET_RISK_NEED_VERIFY_FOR_OTHER_REASON = -3240
    const val RET_NEED_CAPTCHA = -3101
    const val RET_AIGIS_FAILED = -3102
    const val RET_LOGIN_REJECTED = -3104
    const val RET_PROTECTIVE_BAN = -3105
    const val RET_VN_REALNAME = -3264

}
