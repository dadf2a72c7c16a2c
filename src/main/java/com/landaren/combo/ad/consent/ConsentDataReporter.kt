/*
 * Sends consent telemetry. trackConsent adds the region code from ConsentModel's server config to
 * each event's extras, logs it, and hands MDKOSTracker a ConsentEvent for the given stage.
 * reportAttribution passes extras to reportConsent on the attribution component, if there is one.
 * h5logReport logs a message and sends it to KibanaDataReport, tagged with module "consent". Each
 * method first checks m__m: if it is set and isRedirect is true for that method's index (0 to 3),
 * the arguments go to invocationDispatch and the method returns without running its own body.
 */
package com.landaren.combo.ad.consent

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.trace.MDKOSTracker

internal object ConsentDataReporter {

    const val TAG = "consent"

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * trackConsent
     * @param stage Int
     * @param ext HashMap<String, Any>
     */
    @JvmStatic
    fun trackConsent(stage: Int, ext: HashMap<String, Any> = HashMap()) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, null, stage, ext)
                return
            }
        }
        // 加入通用字段 region_code
        ext["region_code"] = ConsentModel.serverConfig.regionCode ?: ""
        logI("trackConsent: $stage, $ext")

        MDKOSTracker.trackBusinessEvent(ConsentEvent(stage), ext)
    }

    /**
     * Wraps one stage value in a trace event with a fixed id, name and UI style. The companion's
     * STAGE_ constants cover stages 1 to 7.
     */
    class ConsentEvent(stage: Int) : ComboTraceEvent(1015, "consentBanner", TYPE_UI_STYLE_1, stage) {
        companion object {
            const val STAGE_PRIVACY_DIALOG_REVEAL = 1

            const val STAGE_PRIVACY_DIALOG_AGREE = 2

            const val STAGE_PRIVACY_DIALOG_MANAGE = 3

            const val STAGE_MANAGE_DIALOG_REVEAL = 4

            const val STAGE_MANAGE_DIALOG_SAVE_AGREE = 5

            const val STAGE_MANAGE_DIALOG_AGREE_NECESSARY = 6

            const val STAGE_PRIVACY_DIALOG_AGREE_NECESSARY = 7

            const val TYPE_UI_STYLE_1 = 1
        }
    }

    /**
     * report Consent
     */
    fun reportAttribution(ext: HashMap<String, String> = HashMap()) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, ext)
                return
            }
        }
        ComboInternal.attributionInternal()?.reportConsent(ext)
    }

    /**
     * 打印log
     */
    fun logI(msg: String?) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, msg)
                return
            }
        }
        msg?.let { d -> ComboLog.i(d) }
    }

    fun h5logReport(msg: String, ext: Map<String, String> = HashMap()) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, msg, ext)
                return
            }
        }
        logI("$TAG: $msg")
        // Entries from ext are added after module and msg, so a key named module or msg in ext
        // replaces those values.
        val data = hashMapOf("module" to TAG, "msg" to msg)
        data.putAll(ext)
        KibanaDataReport.getInstance().report(data)
    }


}
