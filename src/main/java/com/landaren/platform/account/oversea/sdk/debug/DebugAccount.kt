package com.landaren.platform.account.oversea.sdk.debug

internal data class DebugAccount(val username: String, val password: String)
