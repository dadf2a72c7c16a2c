package com.dalvivex.sdk.platform.module.login

/** What a finished login hands the game. */
data class LoginCallbackParams(
    val uid: String?,
    val token: String,
    val isGuest: Boolean,
    val country: String?,
    val isNewRegister: Boolean = false,
    val loginMethod: String = "",
)
