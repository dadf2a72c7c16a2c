/*
 * Builds slash-separated log path strings from private feature prefixes under one root, and
 * exposes only the full leaf paths. Each public value is a compile-time string template, so adding
 * a path means appending one segment to an existing prefix.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

/**
 * The suppression applies to the whole object, silencing both line-length lint rules for every
 * constant in it.
 */
@Suppress("MaxLineLength", "MaximumLineLength")
internal object LogConstant {
    /**
     * Every path starts with this root, so paths form a slash-separated tree: ACCOUNT_MANAGER plus
     * "/init" gives "torvoVexNonUI/accountManager/init".
     */
    private const val ROOT = "torvoVexNonUI"
    // feature
    private const val ACCOUNT_MANAGER = "$ROOT/accountManager"
    /**
     * Each private prefix has at least one public leaf below it, for example ACCOUNT_REPOSITORY
     * plus /restore gives "torvoVexNonUI/accountRepository/restore".
     */
    private const val ACCOUNT_REPOSITORY = "$ROOT/accountRepository"

    private const val WEB = "$ROOT/web"
    private const val REPORT = "$ROOT/report"
    private const val TOKEN_VERIFY = "$ROOT/tokenVerify"
    private const val SERVICE = "$ROOT/service"
    private const val CRYPTO = "$ROOT/crypto"
    private const val GEETEST = "$ROOT/geetest"
    private const val SIGN_UP = "$ROOT/signUp"
    private const val DEVICE_FP = "$ROOT/deviceFp"
    private const val FEATURE_SWITCH = "$ROOT/featureSwitch"

    // other
    const val PATH_JSON = "$ROOT/json"
    /**
     * PATH_JSON and PATH_NETWORK sit directly under the root, with no feature prefix between.
     */
    const val PATH_NETWORK = "$ROOT/network"

    // GEETEST
    const val PATH_GEETEST_START = "$GEETEST/start"
    /**
     * Listed under the geetest heading but built on WEB, giving "torvoVexNonUI/web/version".
     */
    const val PATH_WEB_VERSION = "$WEB/version"

    // account
    const val PATH_ACCOUNT_MANAGER_INIT = "$ACCOUNT_MANAGER/init"
    const val PATH_ACCOUNT_REPOSITORY_RESTORE = "$ACCOUNT_REPOSITORY/restore"
    const val PATH_ACCOUNT_REPOSITORY_GET_SIGNED_IN_ACCOUNT = "$ACCOUNT_REPOSITORY/getSignedInAccount"
    const val PATH_ACCOUNT_REPOSITORY_UPDATE = "$ACCOUNT_REPOSITORY/update"

    // service
    const val PATH_SERVICE_NULL = "$SERVICE/null"

    // sign up
    const val PATH_SIGN_UP_CAPTCHA = "$SIGN_UP/captcha"

    // report
    const val PATH_REPORT_DATA_BASE = "$REPORT/dataBase"

    /**
     * The segment keeps the Token subclass spelling, giving "torvoVexNonUI/tokenVerify/SToken"
     * with a capital S.
     */
    const val PATH_TOKEN_VERIFY_S_TOKEN = "$TOKEN_VERIFY/SToken"
    const val PATH_TOKEN_VERIFY_L_TOKEN = "$TOKEN_VERIFY/LToken"
    const val PATH_TOKEN_VERIFY_C_TOKEN = "$TOKEN_VERIFY/CToken"

    // crypto
    const val PATH_CRYPTO_KEY_SET = "$CRYPTO/keySet"
    const val PATH_CRYPTO_ENCRYPT = "$CRYPTO/encrypt"

    // device fp
    const val PATH_DEVICE_FP_INIT = "$DEVICE_FP/init"

    // feature switch
    const val PATH_FEATURE_SWITCH_PARSE = "$FEATURE_SWITCH/parse"
}
