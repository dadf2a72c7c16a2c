/*
 * Creates web URL objects by class and turns string maps into encoded query strings.
 */
package com.landaren.platform.account.oversea.sdk.webview

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class TorvoVexWebUrlManager {
    companion object {
        /**
         * Reflective creation needs a public no-argument constructor, and any failure is thrown to
         * the caller.
         */
        fun <T> get(webUrl: Class<T>): T {
            return webUrl.newInstance()
        }
    }
}

/**
 * Null or empty values are skipped and only values are encoded, so lang to "en" plus x to "" gives
 * "lang=en"; substring(1) needs at least one value left.
 */
internal fun Map<String, String?>.asUrlParams(): String {
    val builder = StringBuilder()
    for (key in this.keys) {
        val value = this[key]
        if (value.isNullOrEmpty()) {
            continue
        }
        var encodedValue = value
        try {
            encodedValue = URLEncoder.encode(value, "utf-8")
        } catch (ignore: UnsupportedEncodingException) {
        }

        builder.append("&")
            .append(key)
            .append("=")
            .append(encodedValue)
    }
    return builder.substring(1)
}
