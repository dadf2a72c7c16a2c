/*
 * One Gson instance is shared by all callers; fromJSON lets Gson's exception escape on malformed
 * JSON.
 */
package com.landaren.combo.utils

import com.google.gson.Gson

object JSONHelper {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJSON(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    @JvmStatic
    fun toJSONString(any: Any): String = gson.toJson(any)
}
