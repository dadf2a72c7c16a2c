/*
 * Tracks the login, register, bind and related flows by logging each event name with its values.
 * Every public method passes into the private track, which joins the values with commas into one
 * info log line.
 */
package com.dalvivex.sdk.platform.trace

import com.landaren.combo.base.IComboTraceEvent
import com.torvinor.framework.utils.ComboLog

/** The login flows' tracker: each event is written as one log line. */
object MDKOSTracker {
    /** Stage values of an attempt's end. */
    enum class Result(val value: Int) { SUCCESS(3), FAIL(4) }

    /**
     * traceVerify logs this constant's name, so renaming it changes the logged event.
     */
    enum class VerifyEvent { verifyLoginType }

    fun trackLogin(loginType: Int, stage: Int) = track("login", loginType, stage)

    fun trackAutoLogin(autoType: Int, loginType: Int, stage: Int) = track("autoLogin", autoType, loginType, stage)

    fun trackRegister(registerType: Int, stage: Int, source: String) = track("register", registerType, stage, source)

    fun trackAccountBan(stage: Int) = track("accountBan", stage)

    fun trackAccountList(stage: Int, uid: String) = track("accountList", stage, uid)

    fun trackActive(stage: Int) = track("active", stage)

    fun trackBind(bindType: Int, stage: Int) = track("bind", bindType, stage)

    fun trackForeignDevice(verifyType: Int, stage: Int) = track("foreignDevice", verifyType, stage)

    fun traceVerify(event: VerifyEvent, loginType: Int) = track(event.name, loginType)

    /**
     * Both the event and the map are logged through their toString; the map's entries appear in
     * its iteration order.
     */
    fun trackBusinessEvent(event: IComboTraceEvent, ext: HashMap<String, Any>) = track(event.toString(), ext)

    /**
     * Example: trackLogin(2, 3) logs "trace login: 2, 3".
     */
    private fun track(event: String, vararg values: Any) {
        ComboLog.i("trace $event: ${values.joinToString()}")
    }
}
