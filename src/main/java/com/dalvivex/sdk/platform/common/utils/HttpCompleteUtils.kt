/*
 * Builds the JSON bodies that the account requests send, signed over all of their params.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaren.combo.utils.JSONHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.MessageDigest

object HttpCompleteUtils {
    /** The request's JSON body: its header and body params, and "sign", the SHA-256 of the params sorted by name. */
    fun completeSign(header: Map<String, Any?>, body: Map<String, Any?>): RequestBody {
        // Body params replace header params of the same name. Sorting makes the sign independent
        // of map order: b=2 and a=1 sign "a=1&b=2", and a null value signs as "null".
        val params = (header + body).toSortedMap()
        val plain = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        // The digest is written as lowercase hex, two digits per byte.
        val sign = MessageDigest.getInstance("SHA-256").digest(plain.toByteArray()).joinToString("") { "%02x".format(it) }
        return JSONHelper.toJSONString(params + ("sign" to sign)).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
