package com.landaren.platform.account.oversea.sdk.internal.shared.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    /** Null for null or malformed text. */
    fun <T> toBean(json: String?, cls: Class<T>): T? = try {
        json?.let { gson.fromJson(it, cls) }
    } catch (e: Exception) {
        null
    }

    fun toString(obj: Any?): String = gson.toJson(obj)
}
