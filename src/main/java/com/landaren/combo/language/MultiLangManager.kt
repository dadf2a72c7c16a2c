/*
 * Looks each text up by resource name on every call, with no cache. getIdentifier returns 0 for an
 * unknown name, and that is what selects the empty answer.
 */
package com.landaren.combo.language

import com.torvinor.openapi.ComboApplication

/** The SDK's texts, by name, from the string resources of the current locale; "" for an unknown name. */
object MultiLangManager {
    fun getString(key: String): String {
        val ctx = ComboApplication.getContext() ?: return ""
        val id = ctx.resources.getIdentifier(key, "string", ctx.packageName)
        return if (id == 0) "" else ctx.resources.getString(id)
    }
}
