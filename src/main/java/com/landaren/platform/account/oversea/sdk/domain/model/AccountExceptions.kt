package com.landaren.platform.account.oversea.sdk.domain.model

import com.landaren.platform.account.oversea.sdk.internal.constant.ErrorMessage
import com.landaren.platform.account.oversea.sdk.internal.constant.InternalErrorCode
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

open class AccountBusinessException(code: Int, debugMsg: String?, displayMsg: String?) :
    AccountException(code, debugMsg, displayMsg, null)

/** The server refused: its code, and its message for the user. */
class AccountApiException(code: Int, debugMsg: String?, displayMsg: String?) :
    AccountBusinessException(code, debugMsg, displayMsg)

/** A failure found on the device, with one of the SDK's own codes. */
class AccountSystemException(code: Int, debugMsg: String) : AccountBusinessException(code, debugMsg, null)

class AccountNetUnExpectedException(code: Int = InternalErrorCode.ERROR_INVALID_API_DATA, debugMsg: String, cause: Throwable? = null) :
    AccountException(code, debugMsg, null, cause)

class RiskVerifyException(code: Int, msg: String) : AccountException(code, msg, null, null)

/** A failed request: timeout -20004, HTTP status -20005, other I/O -20006, anything else -20007. */
fun Throwable.toAccountNetException(): AccountException = when (this) {
    is AccountException -> this
    is SocketTimeoutException -> AccountNetUnExpectedException(InternalErrorCode.ERROR_NET_SOCKET_TIMEOUT_EXCEPTION, ErrorMessage.NETWORK_TIMEOUT, this)
    is HttpException -> AccountNetUnExpectedException(InternalErrorCode.ERROR_NET_HTTP_EXCEPTION, "http ${code()}: ${message()}", this)
    is IOException -> AccountNetUnExpectedException(InternalErrorCode.ERROR_NET_IO_EXCEPTION, "network err, retry please: $message", this)
    else -> AccountNetUnExpectedException(InternalErrorCode.ERROR_NET_UNKNOWN_EXCEPTION, "unexpected: $this", this)
}
