package com.landaren.platform.account.oversea.sdk.internal.constant

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.AccountSystemException

/** A GeeTest outcome as an exception; an empty message takes the code's own text. */
fun geeCode2Exception(code: Int, msg: String): AccountException = AccountSystemException(
    code,
    msg.ifEmpty {
        when (code) {
            InternalErrorCode.GEETEST_UNKNOWN_MMT_TYPE -> ErrorMessage.UNKNOWN_MMT_TYPE
            InternalErrorCode.GEETEST_ENCODE_EXCEPTION -> ErrorMessage.ERR_MSG_GEETEST_ENCODE_EXCEPTION
            else -> ErrorMessage.GEETEST_ERR_TIP
        }
    }
)
