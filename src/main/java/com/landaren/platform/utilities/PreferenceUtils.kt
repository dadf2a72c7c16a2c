/*
 * Reads and writes single strings in a private preferences file. getString gives null for an
 * absent key, and saveString writes asynchronously through apply.
 */
package com.landaren.platform.utilities

import android.content.Context

/** Strings kept in a named SharedPreferences file. */
object PreferenceUtils {
    fun getString(context: Context, file: String, key: String): String? =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)

    fun saveString(context: Context, file: String, key: String, value: String) =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply()
}
