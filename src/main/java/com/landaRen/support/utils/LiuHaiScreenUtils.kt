/*
 * Sets an activity window's display cutout mode on API 28 and later; older versions return with no
 * change.
 */
package com.landaRen.support.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/** Notch screens: whether the page lays out into the cutout at the short edges. */
object LiuHaiScreenUtils {
    @JvmStatic
    fun deal(activity: Activity, useCutout: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // The attributes are assigned back after the change so the window applies them.
        activity.window.attributes = activity.window.attributes.apply {
            // SHORT_EDGES lets content extend into a cutout on the short edges; DEFAULT leaves
            // that choice to the system.
            layoutInDisplayCutoutMode = if (useCutout) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }
    }
}
