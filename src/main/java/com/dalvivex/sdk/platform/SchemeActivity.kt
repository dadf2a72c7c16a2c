/*
 * Receives an incoming scheme intent and never shows its own screen. While AuthLoginManager
 * reports an auth in progress, it passes the intent's data URI on for handling. Otherwise it
 * starts the launch activity named in the app's manifest meta-data. In either case it finishes at
 * once.
 */
package com.dalvivex.sdk.platform

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager
import com.dalvivex.sdk.platform.module.login.passport.AuthState

class SchemeActivity : Activity() {

    companion object {
        const val TAG = "SchemeActivityOversea"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AuthLoginManager.authState == AuthState.Authing) {
            intent?.apply {
                AuthLoginManager.handleHoYoLabScheme(data)
            } ?: run {
                PassportLogUtil.e("SchemeActivity, intent is null")
                ReplaceableUIManager.showToast(OSTools.getString("game_auth_failed"))
            }
        } else {
            jumpToLauncherActivity()
        }
        // Runs on every path, so this activity does not stay on the back stack.
        finish()
    }

    private fun jumpToLauncherActivity() {
        try {
            Intent().apply {
                component = ComponentName(this@SchemeActivity, getLaunchActivityName())
                startActivity(this)
            }
            // Passing 0 for both animations removes the transition, so the jump to the launch
            // activity shows no visible animation.
            overridePendingTransition(0, 0)
        } catch (e: Exception) {
            Log.e(TAG, "jumpToLauncherActivity error:$e|LaunchActivityName${getLaunchActivityName()}")
        }
    }

    private fun getLaunchActivityName(): String {
        return try {
            // Reads "scheme_oversea_launch_activity" from application meta-data and falls back to
            // an empty string when the info, the bundle or the key is missing, or when an
            // exception is thrown.
            packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.metaData?.let {
                it.get("scheme_oversea_launch_activity")?.toString() ?: ""
            } ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "getLaunchActivityName error:$e")
            ""
        }
    }
}
