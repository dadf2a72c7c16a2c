/*
 * Reads the game's string resources by name on every call, with no caching. Each lookup falls back
 * to a default when the resource is missing or, for numbers, not an integer. Before the
 * application context exists, every lookup gives its fallback. Only the device id is stored, in
 * private shared preferences.
 */
package com.landaren.combo.info

import android.content.Context
import com.torvinor.openapi.ComboApplication
import java.util.UUID

/** What the SDK knows of the game it runs in, from the game's settings. */
object SDKInfo {

    @JvmStatic
    var hasFetchABTest = false

    /** The game's `combo_channel_id` setting; 1, the SDK's own channel, when it gives none. */
    @JvmStatic
    fun getChannelId(): Int = gameSetting("combo_channel_id")?.toIntOrNull() ?: 1

    /** Made once and kept on the device across starts. */
    @JvmStatic
    @Synchronized
    fun deviceId(): String? {
        // Synchronized so that two first calls can't each create and store a different id; returns
        // null before the context exists.
        val sp = ComboApplication.getContext()?.getSharedPreferences("combo_sdk_info", Context.MODE_PRIVATE) ?: return null
        return sp.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("device_id", it).apply() }
    }

    /**
     * A missing or non-numeric app id gives 0.
     */
    @JvmStatic
    fun getEnvInfo() = EnvInfo(gameSetting("combo_app_id")?.toIntOrNull() ?: 0)

    @JvmStatic
    fun getClientType(): Int = gameSetting("combo_client_type")?.toIntOrNull() ?: 0

    @JvmStatic
    fun gameBiz(): String = gameSetting("combo_game_biz") ?: ""

    /** The game's `combo_webview_animation_enable` setting: the SDK's web pages fade out on close. */
    val webviewAnimationEnable get() = gameSetting("combo_webview_animation_enable") == "true"

    /**
     * Case-sensitive prefix test on the game biz; a missing setting reads as empty and gives
     * false.
     */
    @JvmStatic
    fun isNap(): Boolean = gameBiz().startsWith("nap")

    /** The game's version is its package's version name. */
    @JvmStatic
    fun getCallerInfo(): CallerInfo {
        val context = ComboApplication.getContext()
        // With no context the version is empty. Otherwise the package's own version name is read.
        val version = context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }
        return CallerInfo(version ?: "")
    }

    private fun gameSetting(name: String): String? {
        val context = ComboApplication.getContext() ?: return null
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    class EnvInfo(val appId: Int)

    class CallerInfo(val gameVersion: String)
}
