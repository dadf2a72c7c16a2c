/*
 * Collects fixed English message strings for internal errors: absent API services, account state,
 * network failures and geetest verification problems.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

internal object ErrorMessage {
    /**
     * These three say which API service was absent, and each one ends in "is null".
     */
    const val NULL_SIGN_IN_API_SERVICE = "sign in api service is null"
    const val NULL_THIRD_PARTY_SIGN_IN_API_SERVICE = "third party sign in api service is null"
    const val NULL_SIGN_UP_API_SERVICE = "sign up api service is null"

    const val ERROR_COMMON_UNKNOWN = "Unknown Error"
    const val ERROR_ACCOUNT_NOT_VALID = "Account is not valid, check if user signed in"
    const val ACCOUNT_HAS_BEEN_SUSPENDED = "Your HoYoverse account has been suspended"
    const val ACCOUNT_NEED_RESET_PASSWORD_TIP = "Due to protective ban, account needs reset password"

    const val ACCOUNT_DELETING_ERR_TIP = "account deleting"
    const val ACCOUNT_NO_REACTIVATE_TICKET_ERR_TIP = "no reactivate ticket"

    /**
     * NETWORK_ERR_TIP asks the user to retry, while NETWORK_TIMEOUT only states the cause.
     */
    const val NETWORK_ERR_TIP = "network err, retry please"
    const val NETWORK_TIMEOUT = "network timeout"

    const val UNKNOWN_MMT_TYPE = "unknown mmt type"
    const val GEETEST_ERR_TIP = "geetest failed"
    const val ERR_MSG_GEETEST_ENCODE_EXCEPTION = "exception when encode geetest success result"


}
