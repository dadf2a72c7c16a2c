/*
 * Implements the account SDK's dialog hook with a platform AlertDialog on the given activity. Its
 * buttons are labelled from the SDK's localized confirm and cancel strings.
 */
package com.torvinor.module.passport.platform.os

import android.app.Activity
import android.app.AlertDialog
import com.landaren.platform.account.oversea.sdk.ITorvoVexDialog
import com.landaren.platform.account.oversea.sdk.RiskVerifyActionType
import com.landaren.platform.account.oversea.sdk.toLocalString

/** The account SDK's risk-verification dialog: title and message over the activity; confirm or cancel closes it. */
object PassportOSRiskDialog : ITorvoVexDialog {
    override fun showRiskVerifyDialog(
        verifyActionType: RiskVerifyActionType,
        activity: Activity,
        title: String,
        message: String,
        confirmButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener,
        cancelButtonClickListener: ITorvoVexDialog.ITorvoVexDialogButtonClickListener
    ) {
        // Not cancelable, so back or an outside tap cannot close it; the user must pick a button,
        // which fires the matching SDK listener.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton("confirm".toLocalString()) { _, _ -> confirmButtonClickListener.onClick() }
            .setNegativeButton("cancel".toLocalString()) { _, _ -> cancelButtonClickListener.onClick() }
            .show()
    }
}
