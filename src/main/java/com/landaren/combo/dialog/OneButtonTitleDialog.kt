/*
 * A dialog whose whole content is a OneButtonTitleDialogLayout built from the title, content,
 * confirm label and listener; a null activity makes the constructor throw.
 */
package com.landaren.combo.dialog

import android.app.Activity
import android.app.Dialog
import com.landaren.combo.views.OneButtonTitleDialogLayout

class OneButtonTitleDialog(activity: Activity?, title: String, content: String, confirm: String, listener: OneButtonTitleDialogLayout.OnClickListener) :
    Dialog(activity!!) {
    init {
        setContentView(OneButtonTitleDialogLayout(context, title, content, confirm, listener))
    }
}
