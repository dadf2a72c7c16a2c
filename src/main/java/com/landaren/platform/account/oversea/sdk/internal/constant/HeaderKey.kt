/*
 * Names the keys the SDK uses in requests. Entries prefixed x-rpc- are custom header names. The
 * lowercase entries from stoken onward carry no such prefix. COOKIE is the standard HTTP Cookie
 * header name.
 */
package com.landaren.platform.account.oversea.sdk.internal.constant

internal object HeaderKey {
    /**
     * HTTP header names are matched without regard to case, so the lowercase and underscore
     * spelling here is sent as written but not required to match exactly.
     */
    const val GAME_BIZ = "x-rpc-game_biz"
    const val LANGUAGE = "x-rpc-language"

    const val DEVICE_ID = "x-rpc-device_id"
    const val DEVICE_FINGERPRINT = "x-rpc-device_fp"
    const val DEVICE_MODEL = "x-rpc-device_model"
    const val DEVICE_NAME = "x-rpc-device_name"
    const val DEVICE_OS = "x-rpc-device_os"

    const val APP_VERSION = "x-rpc-app_version"
    const val APP_ID = "x-rpc-app_id"
    const val CLIENT_TYPE = "x-rpc-client_type"

    const val VERIFY = "x-rpc-verify"
    const val AIGIS = "x-rpc-aigis"

    const val SDK_VERSION = "x-rpc-sdk_version"

    const val PACKAGE_NAME = "x-rpc-package_name"

    const val AUTO_TEST = "x-rpc-auto_test"
    const val LIFECYCLE_ID = "x-rpc-lifecycle_id"
    const val VN_REAL_NAME = "x-rpc-real_name"


    /**
     * From here on, the values are bare field names rather than x-rpc- headers.
     */
    const val S_TOKEN = "stoken"
    const val ST_UID = "stuid"
    const val L_TOKEN = "ltoken"
    const val GAME_TOKEN = "game_token"
    const val LT_UID = "ltuid"
    const val MID = "mid"
    const val LT_MID_V2 = "ltmid_v2"

    const val ACCOUNT_MID_V2 = "account_mid_v2"

    const val COOKIE = "Cookie"
    const val COOKIE_TOKEN = "cookie_token"
    const val L_TOKEN_V2 = "ltoken_v2"
    const val COOKIE_TOKEN_V2 = "cookie_token_v2"
    const val ACCOUNT_ID = "account_id"
}
