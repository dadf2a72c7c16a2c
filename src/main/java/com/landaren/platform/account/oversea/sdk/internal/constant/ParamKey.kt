/*
 * Defines compile-time string constants used as parameter keys, grouped as account and credential
 * fields, token and verification fields, and risk and action tickets; `internal` limits them to
 * this module.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

@Suppress("MaxLineLength")
internal object ParamKey {
    /**
     * Holds the same string as HeaderKey.ACCOUNT_ID.
     */
    const val PARAM_KEY_ACCOUNT_ID = "account_id"
    const val PARAM_KEY_S_TOKEN = "stoken"
    const val PARAM_KEY_PASSWORD = "password"

    const val PARAM_KEY_TOKEN = "token"
    const val PARAM_KEY_TOKEN_TYPE = "token_type"
    const val PARAM_KEY_UID = "uid"
    const val PARAM_KEY_DST_TOKEN_TYPES = "dst_token_types"
    const val PARAM_KEY_ACCOUNT = "account"
    const val PARAM_KEY_MID = "mid"
    /**
     * The value is "thirdparty_type", with no underscore between "third" and "party", unlike the
     * constant name.
     */
    const val PARAM_KEY_THIRD_PARTY_TYPE = "thirdparty_type"
    const val PARAM_KEY_EMAIL = "email"
    const val PARAM_KEY_EMAIL_CAPTCHA = "email_captcha"

    const val PARAM_KEY_VERIFY_METHOD_COMBINATION = "verify_method_combination"
    const val PARAM_KEY_GAME_TOKEN = "game_token"

    /**
     * The string carries no "risk" prefix, so the value is just "check_data".
     */
    const val PARAM_KEY_RISK_CHECK_DATA = "check_data"
    /**
     * The value is the bare word "ticket", not "risk_ticket".
     */
    const val PARAM_KEY_RISK_TICKET = "ticket"
    const val PARAM_KEY_ACTION_TICKET = "action_ticket"
    const val PARAM_KEY_ACTION_TYPE = "action_type"
    /**
     * Holds the identical string "action_ticket" as PARAM_KEY_ACTION_TICKET, so the two cannot be
     * told apart at runtime.
     */
    const val PARAM_KEY_REACTIVE_ACTION_TICKET = "action_ticket"
}
