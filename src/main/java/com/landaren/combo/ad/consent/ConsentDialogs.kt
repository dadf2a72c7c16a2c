/*
 * Builds the consent dialogs from a title, a text and views the caller adds, and records a user's
 * choice. choose stores the choice, answers shown and sets closeUINormal before it dismisses. The
 * dismiss listener answers an error on every close.
 */
package com.landaren.combo.ad.consent

import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.ad.IClosable
import com.landaren.combo.language.MultiLangManager
import com.torvinor.openapi.ComboApplication

/** The consent dialogs' common part: a plain dialog over the current activity, and a user's choice. */
internal object ConsentDialogs {

    /**
     * Shows a dialog of a title, a text and the views [content] adds. Closing it other than by a
     * choice answers the error; with no activity the error is answered at once.
     */
    fun show(titleKey: String, textKey: String, content: LinearLayout.(Dialog) -> Unit): IClosable {
        // With no activity, the game gets the error at once and the returned close does nothing.
        val activity = ComboApplication.getCurrentActivity()
            ?: return IClosable {}.also { ConsentManager.callback(ConsentManager.RETURN_CODE_ERROR, "no activity") }
        val dialog = Dialog(activity)
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is 48 raw pixels on each side.
            setPadding(48, 48, 48, 48)
            addView(TextView(activity).apply { text = MultiLangManager.getString(titleKey); textSize = 18f })
            addView(TextView(activity).apply { text = MultiLangManager.getString(textKey) })
            // Runs with the layout as receiver, after the title and text, so its views appear
            // below them.
            content(dialog)
        }
        dialog.setContentView(layout)
        // Runs on every dismiss, including the ones from choose and close(), and always sends the
        // error code.
        dialog.setOnDismissListener { ConsentManager.callback(ConsentManager.RETURN_CODE_ERROR, "consent dialog closed") }
        dialog.show()
        return IClosable { dialog.dismiss() }
    }

    fun LinearLayout.button(textKey: String, onClick: () -> Unit) =
        addView(Button(context).apply { text = MultiLangManager.getString(textKey); setOnClickListener { onClick() } })

    /** Applies and stores the choice, answers the game "shown", and closes the dialog normally. */
    fun choose(dialog: Dialog, adGranted: Boolean, analyticsGranted: Boolean) {
        // The first argument is true here and false on the no-banner path in ConsentModel.
        ConsentManager.setConsentStatus(true, adGranted, analyticsGranted)
        ConsentManager.callback(ConsentManager.RETURN_CODE_SHOWN, "", hashMapOf("shouldShowEdit" to true))
        // Set after the choice is stored and answered, and before the dismiss that fires the
        // listener.
        ConsentManager.closeUINormal = true
        dialog.dismiss()
    }
}
