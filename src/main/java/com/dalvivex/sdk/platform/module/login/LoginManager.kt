/*
 * Tracks one game login: login stores the game's callback, marks logining and opens the passport
 * flow, and loginResult or loginCancel later hands that callback exactly one outcome.
 */
package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.dalvivex.sdk.platform.callback.LoginCallback
import com.dalvivex.sdk.platform.module.login.passport.PassportLoginManager
import com.landaRen.support.utils.LogUtils

/** The game's login (the passport login screens): one attempt at a time ([logining]), whose result goes to the game's [LoginCallback]. */
class LoginManager private constructor() {
    @Volatile
    var logining = false
        private set
    private var callback: LoginCallback? = null
    val notifyCallbacks = mutableListOf<IMiHoYoSDKNotifyCallback>()

    fun login(callback: LoginCallback) {
        // A second login replaces the stored callback, so the first caller hears nothing.
        this.callback = callback
        logining = true
        PassportLoginManager.login()
    }

    fun loginResult(params: LoginCallbackParams) {
        LogUtils.i("login result: uid ${params.uid}, method ${params.loginMethod}")
        // Without a pending callback, the result is only logged. The callback is cleared before it
        // is called, so a login started from onSuccess keeps its own callback.
        val cb = callback ?: return
        callback = null
        logining = false
        cb.onSuccess(params)
    }

    fun loginResult(uid: String, token: String, isGuest: Boolean, country: String?) =
        loginResult(LoginCallbackParams(uid, token, isGuest, country))

    /** The user left the login screens. */
    fun loginCancel() {
        val cb = callback ?: return
        callback = null
        logining = false
        cb.onCancel()
    }

    fun registerMiHoYoSDKNotifyCallback(notifyCallback: IMiHoYoSDKNotifyCallback?) {
        // Null is ignored, and the same listener added twice is kept twice.
        notifyCallback?.let { notifyCallbacks.add(it) }
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
