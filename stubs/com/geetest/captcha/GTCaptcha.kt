// Stand-in for the GeeTest captcha SDK (not served as a plain jar): a challenge shown over an
// activity that the user solves or closes. The user's side is solve() / close() on GTCaptcha.shown.
package com.geetest.captcha

import android.app.Activity
import org.json.JSONObject
import java.security.MessageDigest

class GTCaptcha(val activity: Activity, private val challenge: JSONObject) {
    interface Listener {
        fun onSuccess(result: String)
        fun onFailure(code: Int, msg: String)
        fun onClose()
    }

    private var listener: Listener? = null

    /**
     * Displays nothing, unlike the GeeTest SDK's captcha view: it only keeps this instance in
     * shown until solve or close answers.
     */
    fun verify(listener: Listener) {
        if (challenge.optString("challenge").isEmpty()) return listener.onFailure(1, "no challenge")
        this.listener = listener
        shown = this
    }

    /** The solved puzzle: the challenge with its validate code, which the captcha server checks. */
    fun solve() {
        shown = null
        val c = challenge.getString("challenge")
        listener?.onSuccess(JSONObject().put("challenge", c).put("validate", validate(c)).toString())
    }

    fun close() {
        shown = null
        listener?.onClose()
    }

    companion object {
        @JvmStatic
        var shown: GTCaptcha? = null

        fun validate(challenge: String): String =
            MessageDigest.getInstance("SHA-256").digest(challenge.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
