/*
 * Shows the privacy banner as a dialog the user can't cancel, and wires its three buttons. Each
 * button first reports its stage to ConsentDataReporter. Accept and reject then pass the dialog to
 * ConsentDialogs.choose with both grants all true or all false. Manage closes this dialog and
 * opens the preferences dialog through ConsentManager.
 */
package com.landaren.combo.ad.consent.privacy

import com.landaren.combo.ad.IClosable
import com.landaren.combo.ad.consent.ConsentDataReporter
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_PRIVACY_DIALOG_AGREE
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_PRIVACY_DIALOG_AGREE_NECESSARY
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_PRIVACY_DIALOG_MANAGE
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_PRIVACY_DIALOG_REVEAL
import com.landaren.combo.ad.consent.ConsentDialogs
import com.landaren.combo.ad.consent.ConsentDialogs.button
import com.landaren.combo.ad.consent.ConsentManager

/** The privacy banner: accept all, reject all, or manage preferences in the next dialog. */
class ConsentPrivacyPluginUIController {

    /**
     * Returns the handle that ConsentDialogs.show gives back for the banner.
     */
    fun show(): IClosable = ConsentDialogs.show("consent_privacy_title", "consent_privacy_text") { dialog ->
        dialog.setCancelable(false)
        button("consent_accept_all") {
            ConsentDataReporter.trackConsent(STAGE_PRIVACY_DIALOG_AGREE)
            ConsentDialogs.choose(dialog, adGranted = true, analyticsGranted = true)
        }
        button("consent_reject_all") {
            ConsentDataReporter.trackConsent(STAGE_PRIVACY_DIALOG_AGREE_NECESSARY)
            ConsentDialogs.choose(dialog, adGranted = false, analyticsGranted = false)
        }
        button("consent_manage_preferences") {
            ConsentDataReporter.trackConsent(STAGE_PRIVACY_DIALOG_MANAGE)
            // The manage dialog answers the game.
            ConsentManager.closeUINormal = true
            // The flag is set before the dismiss and before the next dialog opens, so both steps
            // run with it already true.
            dialog.dismiss()
            ConsentManager.showManagePreferencesDialog(true)
        }
        // Reported last in the block, after all three buttons have been added.
        ConsentDataReporter.trackConsent(STAGE_PRIVACY_DIALOG_REVEAL)
    }
}
