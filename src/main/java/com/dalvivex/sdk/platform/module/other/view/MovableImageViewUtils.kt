/*
 * Adds a fixed-size square view to an activity's decor view and lets the user drag it with a
 * finger.
 */
package com.dalvivex.sdk.platform.module.other.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/** The age-rating logo over the game, which the user can drag aside. */
object MovableImageViewUtils {
    @SuppressLint("ClickableViewAccessibility")
    fun show(activity: Activity?) {
        // A null activity adds nothing.
        activity ?: return
        val logo = View(activity).apply { setBackgroundColor(Color.RED) }
        var dx = 0f
        var dy = 0f
        // On down, the listener stores the offset between the view's position and the finger's raw
        // screen point; on move, it keeps that offset so the view follows without jumping.
        // Example: view at x 100, finger down at 130 gives dx -30; moving the finger to 200 places
        // the view at 170.
        logo.setOnTouchListener { v, e ->
            if (e.action == MotionEvent.ACTION_DOWN) { dx = v.x - e.rawX; dy = v.y - e.rawY }
            if (e.action == MotionEvent.ACTION_MOVE) { v.x = e.rawX + dx; v.y = e.rawY + dy }
            // Consuming every event keeps the move events coming to this listener.
            true
        }
        // 48 density-independent pixels converted to pixels, e.g. 144 px at density 3.0.
        val size = (48 * activity.resources.displayMetrics.density).toInt()
        (activity.window.decorView as FrameLayout).addView(logo, FrameLayout.LayoutParams(size, size))
    }
}
