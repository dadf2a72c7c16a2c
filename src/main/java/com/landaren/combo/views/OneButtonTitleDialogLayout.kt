/*
 * Lays out its children once, in the constructor, stacked vertically: a centred title, the
 * message, then a button whose every click calls the listener. Nothing rebuilds them, so new texts
 * need a new layout.
 */
package com.landaren.combo.views

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A title, a message and one button. */
class OneButtonTitleDialogLayout(context: Context, title: String, content: String, confirm: String, listener: OnClickListener) :
    LinearLayout(context) {
    interface OnClickListener {
        fun onClick()
    }

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = title; gravity = Gravity.CENTER })
        addView(TextView(context).apply { text = content })
        addView(Button(context).apply { text = confirm; setOnClickListener { listener.onClick() } })
    }
}
