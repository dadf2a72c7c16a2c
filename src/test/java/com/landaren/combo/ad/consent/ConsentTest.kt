/*
 * Tests the consent banner flow of the "ad" module under a de-DE locale, with a GameActivity and a
 * combo stub server, finding dialogs through Robolectric's ShadowDialog. banner sends a request
 * with a fresh callback id and returns the answers seen so far. choose checks that a shown banner
 * answers only after the user's choice. assertConsent then checks Firebase consent, the latest
 * start log line and ConsentModel together. Stored choices live in the combo_consent preferences,
 * which forget clears after setup and between choices.
 */
package com.landaren.combo.ad.consent

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Switch
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE
import com.google.firebase.analytics.analytics
import com.landaren.combo.ad.consent.ConsentManager.RETURN_CODE_ERROR
import com.landaren.combo.ad.consent.ConsentManager.RETURN_CODE_NOT_SHOWN
import com.landaren.combo.ad.consent.ConsentManager.RETURN_CODE_SHOWN
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.language.MultiLangManager
import com.landaren.game.GameActivity
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.combo.ComboServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de-rDE")
class ConsentTest {
    private val server = ComboServer()
    private val lines = mutableListOf<JSONObject>()
    /**
     * Last callback id used; banner pre-increments it, so every request gets a new id.
     */
    private var id = 0

    @Before
    fun start() {
        ComboNetClient.hosts.putAll(server.hostSettings())
        ComboApplication.setReceiver { lines.add(JSONObject(it)) }
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // Clears any choice stored earlier so the banner is offered again.
        forget()
    }

    @After
    fun stop() = server.close()

    private fun forget() = ComboApplication.getContext().getSharedPreferences("combo_consent", Context.MODE_PRIVATE).edit().clear().commit()

    /**
     * Runs the main looper up to 250 rounds, 20 ms apart; with the default condition it returns
     * after a single pass.
     */
    private fun idle(until: () -> Boolean = { true }) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Asks for the banner; the answers to this request. */
    private fun banner(level: String): List<JSONObject> {
        val request = ++id
        ComboApplication.invoke("ad", "check_and_show_consent_banner", """{"level":"$level"}""", request)
        idle()
        // An answer not yet sent, such as that of a banner awaiting a choice, is missing from the
        // result.
        return lines.filter { it.getInt("callbackId") == request }
    }

    private fun shown(): Dialog {
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.button(textKey: String): View {
        val found = ArrayList<View>()
        // Finds views by the localized string of the key; single fails unless exactly one Button
        // carries that text.
        window!!.decorView.findViewsWithText(found, MultiLangManager.getString(textKey), View.FIND_VIEWS_WITH_TEXT)
        return found.single { it is Button }
    }

    private fun Dialog.click(textKey: String) {
        button(textKey).performClick()
        idle()
    }

    /** The answer's code and shouldShowEdit. */
    private fun JSONObject.answer() = getInt("ret") to Regex("shouldShowEdit\\W+(\\w+)").find(getString("data"))?.groupValues?.get(1)

    /**
     * Only the latest start log line is compared, so a later start replaces what an earlier one
     * reported.
     */
    private fun appsFlyerStarted(gdpr: Boolean, ad: Boolean) =
        ShadowLog.getLogs().last { it.msg.startsWith("startAppsFlyer") }.msg == "startAppsFlyer isGDPRUser=$gdpr adGranted=$ad"

    private fun assertConsent(ad: Boolean, analytics: Boolean) {
        // AD_STORAGE is expected to be granted when either choice is granted, e.g. ad false and
        // analytics true gives GRANTED; the other three follow their own choice.
        val status = { granted: Boolean -> if (granted) GRANTED else DENIED }
        assertEquals(
            mapOf(ANALYTICS_STORAGE to status(analytics), AD_USER_DATA to status(ad), AD_PERSONALIZATION to status(ad), AD_STORAGE to status(ad || analytics)),
            Firebase.analytics.consent
        )
        assertTrue(appsFlyerStarted(true, ad))
        assertEquals(ad, ConsentModel.adCookiesStatus)
        assertEquals(analytics, ConsentModel.analyticsCookiesStatus)
    }

    /** Asks for the banner, makes the choice, and checks the game's one answer. */
    private fun choose(choice: Dialog.() -> Unit) {
        // Captured before banner increments id, so it is the id the request will use.
        val request = id + 1
        // A shown banner sends nothing until the user chooses, so the immediate answer list is
        // empty.
        assertEquals(emptyList<JSONObject>(), banner("privacy"))
        shown().choice()
        val answers = lines.filter { it.getInt("callbackId") == request }
        // Exactly one answer after the choice: shown, with shouldShowEdit true.
        assertEquals(listOf(RETURN_CODE_SHOWN to "true"), answers.map { it.answer() })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun privacyBannerChoices() {
        choose { click("consent_accept_all") }
        assertConsent(ad = true, analytics = true)
        forget()
        choose { click("consent_reject_all") }
        assertConsent(ad = false, analytics = false)
        forget()
        choose {
            click("consent_manage_preferences")
            val manage = shown()
            // Manage preferences opens a second dialog instead of changing the banner in place.
            assertFalse(this === manage)
            (manage.button("consent_analytics") as Switch).isChecked = true
            manage.click("consent_save")
        }
        assertConsent(ad = false, analytics = true)
    }

    @Test
    fun notShownAfterAChoiceWhenDisabledForUnknownLevelsAndOutsideTheGdpr() {
        choose { click("consent_reject_all") }
        // Once a choice is stored, the banner isn't shown again, and the stored rejection still
        // drives the start log line.
        assertEquals(RETURN_CODE_NOT_SHOWN to "true", banner("privacy").single().answer())
        assertTrue(appsFlyerStarted(true, false))
        // Turns the banner off in the live prod config map; the finally block restores it so that
        // the rest of this test and later tests see it enabled.
        val config = ConfigCenter.prodConfig().config as MutableMap<String, Any?>
        config["consent_banner_enable"] = false
        try {
            assertEquals(RETURN_CODE_NOT_SHOWN to "true", banner("privacy").single().answer())
            assertConsent(ad = false, analytics = false)
            forget()
            // With no stored choice and the banner disabled, the answer is not shown with
            // shouldShowEdit false, and the start log reports a non-GDPR user with ad granted.
            assertEquals(RETURN_CODE_NOT_SHOWN to "false", banner("privacy").single().answer())
            assertTrue(appsFlyerStarted(false, true))
            assertFalse(ConsentModel.userAlreadySet)
        } finally {
            config["consent_banner_enable"] = true
        }
        // A level other than privacy is never shown.
        assertEquals(RETURN_CODE_NOT_SHOWN to "false", banner("other").single().answer())
        // Under a US locale the user falls outside the GDPR; this answer may not be ready after
        // one looper pass, so the test waits for it.
        java.util.Locale.setDefault(java.util.Locale.US)
        val request = id + 1
        banner("privacy")
        idle { lines.any { it.getInt("callbackId") == request } }
        assertEquals(RETURN_CODE_NOT_SHOWN to "false", lines.single { it.getInt("callbackId") == request }.answer())
        assertTrue(appsFlyerStarted(false, true))
    }

    @Test
    fun reconnectionClosesAnOpenBanner() {
        banner("privacy")
        val dialog = shown()
        // Sent to all modules; the open banner closes, and its pending request gets exactly one
        // answer, RETURN_CODE_ERROR.
        ComboApplication.invoke("all", "game_reconnection", null, -1)
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(RETURN_CODE_ERROR), lines.filter { it.getInt("callbackId") == id }.map { it.getInt("ret") })
    }
}
