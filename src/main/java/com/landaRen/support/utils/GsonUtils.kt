/*
 * One shared Gson instance for object-to-JSON and JSON-to-object conversion, callable from Java as
 * static methods.
 */
package com.landaRen.support.utils

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toString(any: Any): String = gson.toJson(any)

    /** Null for null text; malformed JSON throws. */
    @JvmStatic
    fun <T> toBean(json: String?, clazz: Class<T>): T? = if (json == null) null else gson.fromJson(json, clazz)
}
