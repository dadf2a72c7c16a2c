package com.landaren.combo.info

import com.torvinor.openapi.ComboApplication

/** What the SDK knows of the game it runs in, from the game's settings. */
object SDKInfo {

    /** The game's `combo_channel_id` setting; 1, the SDK's own channel, when it gives none. */
    @JvmStatic
    fun getChannelId(): Int = gameSetting("combo_channel_id")?.toIntOrNull() ?: 1

    private fun gameSetting(name: String): String? {
        val context = ComboApplication.getContext() ?: return null
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }
}
