package com.landaren.platform.account.oversea.sdk.internal.utils.network

import com.google.gson.Gson
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.domain.model.Token
import com.landaren.platform.account.oversea.sdk.internal.constant.HeaderKey
import com.landaren.platform.account.oversea.sdk.internal.utils.CommUtils
import com.landaren.platform.utilities.LifecycleIdHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.MessageDigest

object RequestUtils {
    private val gson = Gson()

    /** The app and device headers, the proofs of earlier challenges (captcha, risk, real name), and any extra ones. */
    fun createHeaders(
        aigisParam: String? = null,
        verifyParam: String? = null,
        realNameParam: String? = null,
        additionalHeaders: Map<String, String>? = null,
        customCookieMap: Map<String, String>? = null
    ): Map<String, String> = hashMapOf(
        HeaderKey.APP_ID to TorvoVexInfo.appId,
        HeaderKey.APP_VERSION to TorvoVexInfo.appVersion,
        HeaderKey.CLIENT_TYPE to "2",
        HeaderKey.SDK_VERSION to CommUtils.getExtractedSdkVersion(),
        HeaderKey.GAME_BIZ to TorvoVexInfo.gameBiz,
        HeaderKey.LANGUAGE to TorvoVexInfo.languageCode,
        HeaderKey.DEVICE_ID to TorvoVexInfo.deviceID,
        HeaderKey.DEVICE_FINGERPRINT to TorvoVexInfo.deviceFP,
        HeaderKey.DEVICE_MODEL to TorvoVexInfo.deviceModel,
        HeaderKey.DEVICE_OS to TorvoVexInfo.deviceOs,
        HeaderKey.LIFECYCLE_ID to LifecycleIdHelper.loginLifecycleId
    ).apply {
        aigisParam?.let { put(HeaderKey.AIGIS, it) }
        verifyParam?.let { put(HeaderKey.VERIFY, it) }
        realNameParam?.let { put(HeaderKey.VN_REAL_NAME, it) }
        additionalHeaders?.let { putAll(it) }
        customCookieMap?.let { putAll(it) }
    }

    /** The SHA-256 of the body built from the same params, which the server checks. */
    fun createSign(params: Map<String, Any?>): String =
        MessageDigest.getInstance("SHA-256").digest(gson.toJson(params).toByteArray()).joinToString("") { "%02x".format(it) }

    fun createBody(params: Map<String, Any?>): RequestBody = createBody(gson.toJson(params))

    fun createBody(json: String): RequestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())

    /** The token as the Cookie header names it, with the account ids that go with it. */
    fun createCookieHeader(token: Token, mid: String?, aid: String?): Map<String, String> {
        val cookie = when (token) {
            is Token.SToken -> "${HeaderKey.S_TOKEN}=${token.tokenStr};${HeaderKey.MID}=$mid"
            is Token.LToken -> if (token.isV2) "${HeaderKey.L_TOKEN_V2}=${token.tokenStr};${HeaderKey.LT_MID_V2}=$mid"
            else "${HeaderKey.L_TOKEN}=${token.tokenStr};${HeaderKey.LT_UID}=$aid"
            is Token.CToken -> if (token.isV2) "${HeaderKey.COOKIE_TOKEN_V2}=${token.tokenStr};${HeaderKey.ACCOUNT_MID_V2}=$mid"
            else "${HeaderKey.COOKIE_TOKEN}=${token.tokenStr};${HeaderKey.ACCOUNT_ID}=$aid"
        }
        return mapOf(HeaderKey.COOKIE to cookie)
    }
}
