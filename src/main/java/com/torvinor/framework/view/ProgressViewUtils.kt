/*
 * hide looks up the view tagged TAG under the activity's content root and removes it.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** The SDK's progress view over an activity, found by its tag. */
object ProgressViewUtils {
    const val TAG = "combo_progress_view"

    fun hide(activity: Activity?) {
        // A null activity or content root ends the call quietly.
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewWithTag<View>(TAG)?.let { content.removeView(it) }
    }
}
