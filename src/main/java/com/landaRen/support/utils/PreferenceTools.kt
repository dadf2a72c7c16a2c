/*
 * Writes a boolean into the SDK's private preferences file. apply writes to disk in the
 * background, so the call returns before the write finishes.
 */
package com.landaRen.support.utils

import android.content.Context

object PreferenceTools {
    @JvmStatic
    fun saveBoolean(context: Context, key: String, value: Boolean) =
        context.getSharedPreferences("combo_sdk_preference", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
}
