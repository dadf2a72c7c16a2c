package com.landaren.platform.account.oversea.sdk.domain.model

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

class AccountNetUnExpectedException(code: Int = -20003, debugMsg: String, cause: Throwable? = null) :
    AccountException(code, debugMsg, null, cause)

class RiskVerifyException(code: Int, msg: String) : AccountException(code, msg, null, null)

/** A failed request: timeout -20004, HTTP status -20005, other I/O -20006, anything else -20007. */
fun Throwable.toAccountNetException(): AccountException = when (this) {
    is AccountException -> this
    is SocketTimeoutException -> AccountNetUnExpectedException(-20004, "network timeout", this)
    is HttpException -> AccountNetUnExpectedException(-20005, "http ${code()}: ${message()}", this)
    is IOException -> AccountNetUnExpectedException(-20006, "network err, retry please: $message", this)
    else -> AccountNetUnExpectedException(-20007, "unexpected: $this", this)
}
