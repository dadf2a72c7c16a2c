/*
 * Shows the manage-preferences dialog through ConsentDialogs, with one switch each for ads and
 * analytics. On save it stores both switches and tracks which stage the user reached.
 */
package com.landaren.combo.ad.consent.manage

import android.widget.Switch
import com.landaren.combo.ad.IClosable
import com.landaren.combo.ad.consent.ConsentDataReporter
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_MANAGE_DIALOG_AGREE_NECESSARY
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_MANAGE_DIALOG_REVEAL
import com.landaren.combo.ad.consent.ConsentDataReporter.ConsentEvent.Companion.STAGE_MANAGE_DIALOG_SAVE_AGREE
import com.landaren.combo.ad.consent.ConsentDialogs
import com.landaren.combo.ad.consent.ConsentDialogs.button
import com.landaren.combo.ad.consent.ConsentModel
import com.landaren.combo.language.MultiLangManager

/** The manage-preferences dialog: the ads and analytics switches (the stored choice), and save. */
class ConsentManagePreferencesPluginUIController {

    fun show(): IClosable = ConsentDialogs.show("consent_manage_title", "consent_manage_text") { dialog ->
        fun switch(textKey: String, checked: Boolean) =
            Switch(context).apply { text = MultiLangManager.getString(textKey); isChecked = checked }.also { addView(it) }
        // Switches start from the stored choices, both off when none is stored.
        val ads = switch("consent_ads", ConsentModel.adCookiesStatus)
        val analytics = switch("consent_analytics", ConsentModel.analyticsCookiesStatus)
        button("consent_save") {
            // Any switch on tracks save-agree; both off tracks agree-necessary.
            val any = ads.isChecked || analytics.isChecked
            ConsentDataReporter.trackConsent(if (any) STAGE_MANAGE_DIALOG_SAVE_AGREE else STAGE_MANAGE_DIALOG_AGREE_NECESSARY)
            // Stores and answers the switches' states, then closes the dialog.
            ConsentDialogs.choose(dialog, ads.isChecked, analytics.isChecked)
        }
        // Tracked while the content is built, just before ConsentDialogs shows the dialog.
        ConsentDataReporter.trackConsent(STAGE_MANAGE_DIALOG_REVEAL)
    }
}
