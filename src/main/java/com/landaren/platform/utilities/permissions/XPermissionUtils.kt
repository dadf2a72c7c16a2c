/*
 * Keeps each open request in one shared map, keyed by request code, from requestPermission until
 * its callback is answered. A new request with a code that is already pending replaces that entry.
 */
package com.landaren.platform.utilities.permissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.Settings

/**
 * Checks and requests runtime permissions. A denied request offers the app's system settings page;
 * the activity's permission and settings results must be passed to [onRequestPermissionsResult]
 * and [onActivityResult], which answer the request of the same code.
 */
object XPermissionUtils {
    private val pending = HashMap<Int, RequestPermissionParam>()

    /**
     * Checks against this process's pid and uid, so it answers for the app itself.
     */
    fun checkPermission(context: Context, permission: String): Boolean =
        context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(activity: Activity, param: RequestPermissionParam) {
        // A permission that is already granted is answered at once and never enters the pending
        // map.
        if (checkPermission(activity, param.permission)) {
            param.callback.onSuccess()
            return
        }
        pending[param.requestCode] = param
        activity.requestPermissions(arrayOf(param.permission), param.requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Codes that were not issued through requestPermission are ignored, so the activity's
        // other requests pass through untouched.
        val param = pending[requestCode] ?: return
        // An empty result array counts as a denial and leads to the settings dialog.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending.remove(requestCode)
            param.callback.onSuccess()
            return
        }
        val ui = param.gotoSettingUIParam
        // The dialog cannot be cancelled, so the user must choose: cancel fails the request, and
        // confirm opens the settings page while the request stays pending for onActivityResult.
        AlertDialog.Builder(activity).setTitle(ui.title).setMessage(ui.content).setCancelable(false)
            .setNegativeButton(ui.cancel) { _, _ ->
                pending.remove(requestCode)
                param.callback.onFailure()
            }
            .setPositiveButton(ui.confirm) { _, _ ->
                activity.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                    requestCode
                )
            }
            .show()
    }

    /** The user is back from the settings page: the request succeeds if the permission is now granted. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // The entry is removed whatever the result code is, because the settings page gives no
        // grant result; the permission is checked afresh instead.
        val param = pending.remove(requestCode) ?: return
        if (checkPermission(activity, param.permission)) param.callback.onSuccess() else param.callback.onFailure()
    }
}
