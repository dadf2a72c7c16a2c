/*
 * Builds query strings for static pages that hide the back button, header, sidebar and footer;
 * caller entries override these defaults.
 */
package com.landaren.platform.account.oversea.sdk.webview

sealed class StaticWeb : WebUrl() {
    fun getParams(customParams: Map<String, String> = emptyMap()): String {
        val map = mutableMapOf(
            "hide_back" to "1",
            "hide_header" to "1",
            "hide_sidebar" to "1",
            "hide_footer" to "1",
            "lang" to lang()
        )
        map.putAll(customParams)
        return map.asUrlParams()
    }
}
