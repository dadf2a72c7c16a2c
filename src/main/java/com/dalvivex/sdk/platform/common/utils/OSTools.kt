/*
 * Looks up the SDK's display texts by key through MultiLangManager.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaren.combo.language.MultiLangManager

object OSTools {
    /** The SDK's text by name, in the current language. */
    @JvmStatic
    fun getString(key: String): String = MultiLangManager.getString(key)
}
