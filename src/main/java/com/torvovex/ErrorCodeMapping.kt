package com.torvovex

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

object ErrorCodeMapping {
    /** The server's text for the user, else the SDK's login failure text; null when there is no text. */
    fun exceptionToToastMessage(exception: AccountException): String? =
        (exception.displayMsg?.takeIf { it.isNotEmpty() } ?: OSTools.getString("login_failed")).takeIf { it.isNotEmpty() }
}
