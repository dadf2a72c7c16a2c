package com.torvinor.support.base

import org.json.JSONObject

object Tools {
    /** A flat JSON object as a map of strings; null when the text is empty or not an object. */
    @JvmStatic
    fun jsonStrToMap(json: String?): Map<String, String>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val obj = JSONObject(json)
            obj.keys().asSequence().associateWith { obj.optString(it) }
        } catch (e: Exception) {
            null
        }
    }
}
