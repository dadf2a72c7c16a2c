/*
 * Singleton adapter that forwards analytics calls to one FirebaseAnalytics instance and passes
 * event logging, the collection switch and instance-id lookups through AnalyticsBlacklistHelper
 * first. The nested Dispatcher takes calls by string name with JSON parameters, parses them,
 * routes them to the outer methods and answers through DefaultInvokeCallback. init or initAnalysis
 * must run first: until then mAnalytics is null, so forwarding calls do nothing and the instance
 * id comes back null. Consent work goes to ConsentManager, and the environment, language and most
 * game lifecycle hooks are empty.
 */
package com.landaren.combo.ad

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.landaren.combo.ad.consent.ConsentManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

object AnalyticsReporter : IAdReport {

    /**
     * Set only by initAnalysis; every use goes through a null check or ?., so calls made before
     * init are dropped without error.
     */
    private var mAnalytics: FirebaseAnalytics? = null

    fun trackEvent(event: String?, ext: JSONObject?) {
        // A null event name drops the call, while a null ext still logs the event with an empty
        // bundle.
        if (null == event) {
            return
        }
        logEvent(event, jsonToValueBundle(ext))
    }

    fun enableAnalytics(enable: String?) {
        // Only the exact string "1" enables collection; null, "0" or "true" all disable it, and
        // the helper may still override the result.
        setCollectionEnable(enable == "1")
    }

    fun configDefaultParams(params: String?) {
        // Valid JSON replaces the default parameters, null or empty text clears them by passing
        // null, and invalid JSON only prints the stack trace and leaves the current defaults in
        // place.
        if (params != null && !TextUtils.isEmpty(params)) {
            try {
                setDefaultEventParameters(jsonToBundle(JSONObject(params)))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            setDefaultEventParameters(null)
        }
    }

    fun configUserId(userId: String?) {
        // A null id is ignored, so the previously set id stays.
        if (userId != null) {
            setUserId(userId)
        }
    }

    fun configUserProps(name: String?, property: String?) {
        // Both name and value must be present; otherwise nothing is set.
        if (name != null && property != null) {
            setUserProperty(name, property)
        }
    }

    @Throws(
        InterruptedException::class,
        ExecutionException::class,
        TimeoutException::class
    )
    /**
     * Returns null when not initialised or blacklisted; otherwise blocks the calling thread for up
     * to timeout seconds on the Firebase task, and a slow or failed task surfaces as the declared
     * exceptions.
     */
    override fun getFirebaseAppInstanceId(timeout: Long): String? {
        if (mAnalytics != null){
            if (AnalyticsBlacklistHelper.isInBlacklist()) {
                return null
            }
            return  Tasks.await(mAnalytics!!.appInstanceId, timeout, TimeUnit.SECONDS)
        }
        return null
    }

    override fun refreshBlacklistConfig(enableBlacklist: Boolean, blacklistVersion: Int) {
        AnalyticsBlacklistHelper.init(enableBlacklist,blacklistVersion)
    }

    override fun setEnvironment(@RemoteSDKEnv env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * Builds event parameters: Int values are widened to Long (so {"lvl":3} becomes a Long 3),
     * nested objects become nested Bundles, and arrays or JSONObject.NULL fall through to
     * toString, so a JSON null is stored as the string "null".
     */
    private fun jsonToValueBundle(jsonObject: JSONObject?): Bundle {
        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject.opt(key)
            if (value != null) {
                if (value is JSONObject) {
                    bundle.putBundle(key, jsonToValueBundle(value))
                } else if (value is Int) {
                    bundle.putLong(key, value.toLong())
                } else if (value is Long) {
                    bundle.putLong(key, value)
                } else if (value is Float) {
                    bundle.putFloat(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, value)
                } else if (value is Boolean) {
                    bundle.putBoolean(key, value)
                } else if (value is String) {
                    bundle.putString(key, value)
                } else {
                    bundle.putString(key, value.toString())
                }
            }
        }
        return bundle
    }

    /**
     * Same walk as jsonToValueBundle except that Int values stay Int; used only for default event
     * parameters.
     */
    private fun jsonToBundle(jsonObject: JSONObject?): Bundle {
        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject.opt(key)
            if (value != null) {
                if (value is JSONObject) {
                    bundle.putBundle(key, jsonToBundle(value))
                } else if (value is Int) {
                    bundle.putInt(key, value)
                } else if (value is Long) {
                    bundle.putLong(key, value)
                } else if (value is Float) {
                    bundle.putFloat(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, value)
                } else if (value is Boolean) {
                    bundle.putBoolean(key, value)
                } else if (value is String) {
                    bundle.putString(key, value)
                } else {
                    bundle.putString(key, value.toString())
                }
            }
        }
        return bundle
    }

    override fun initAnalysis(context: Context) {
        mAnalytics = FirebaseAnalytics.getInstance(context)
        // Collection starts as whatever the helper returns for a requested "on", so the blacklist
        // can keep it off from the start.
        mAnalytics?.setAnalyticsCollectionEnabled(AnalyticsBlacklistHelper.isReportEnable(true))
    }

    /**
     * 上报埋点
     */
    override fun logEvent(key: String, bundle: Bundle) {
        // Checked on every event, so a blacklist refreshed at runtime takes effect on the next
        // logEvent.
        if (AnalyticsBlacklistHelper.isInBlacklist()) {
            return
        }
        mAnalytics?.logEvent(key, bundle)
    }

    /**
     * 设置默认参数，所有上报的事件都会携带此默认属性
     */
    override fun setDefaultEventParameters(bundle: Bundle?) {
        mAnalytics?.setDefaultEventParameters(bundle)
    }

    /**
     * 设置用户属性
     * @param key
     * @param value
     */
    override fun setUserProperty(key: String, value: String) {
        mAnalytics?.setUserProperty(key, value)
    }

    /**
     * 设置用户 id
     * @param id
     */
    override fun setUserId(id: String) {
        mAnalytics?.setUserId(id)
    }

    /**
     * 设置 firebaseAnalytics开关
     * @param enable 当前的上报开关状态。
     */
    override fun setCollectionEnable(enable: Boolean) {
        // The requested state is only a proposal; the helper decides the value actually passed to
        // Firebase.
        mAnalytics?.setAnalyticsCollectionEnabled(AnalyticsBlacklistHelper.isReportEnable(enable))
    }

    override fun checkAndShowConsentBanner(
        level: String,
        callback: IInvokeCallback
    ) {
        ConsentManager.checkAndShowConsentBanner(level, callback)
    }

    override fun init(context: Application) {
        this.initAnalysis(context)
    }

    override fun onGameEnter(
        userId: String,
        region: String
    ) {

    }

    override fun onGameExit() {

    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {

    }


    override fun onGameReconnection() {
        ConsentManager.onGameReconnection()
    }

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Missing or malformed params become an empty object, so the opt lookups below return
            // their defaults instead of throwing.
            val paramJson = json(params)
            val callback = DefaultInvokeCallback(callbackId, "")
            when (functionName) {
                "track_event" -> trackEvent(paramJson.optString("event", null), paramJson.optJSONObject("ext"))
                "enable_analytics" -> enableAnalytics(paramJson.optString("enable"))
                // These receive the raw params string: the default parameters' JSON, the user id.
                "config_default_params" -> configDefaultParams(params)
                "config_user_id" -> configUserId(params)
                "config_user_props" -> configUserProps(paramJson.optString("name", null), paramJson.optString("property", null))
                "get_firebase_app_instance_id" -> {
                    // Answers with the id as plain text and returns early, so the generic success
                    // reply at the end is not also sent.
                    callback.callbackPlainText(invokeReturn(functionName, params))
                    return
                }
                "refresh_blacklist_config" ->
                    refreshBlacklistConfig(paramJson.optBoolean("enable"), paramJson.optInt("version"))
                "check_and_show_consent_banner" -> {
                    // ConsentManager answers on the callback id, once the banner is done with.
                    checkAndShowConsentBanner(paramJson.optString("level"), callback)
                    // Returns without the generic reply, leaving the answer to ConsentManager.
                    return
                }
                else -> {
                    // A negative callbackId means the caller expects no reply; otherwise an
                    // unknown name is answered with code -10.
                    if (callbackId >= 0) callback.callback(-10, "no such method: $functionName found in combo.")
                    return
                }
            }
            // Reached only by the calls that return nothing, which answer code 0 with an empty
            // message.
            if (callbackId >= 0) callback.callback(0, "")
        }

        override fun invokeReturn(functionName: String, params: String?): String = when (functionName) {
            // The id, or "" when there is none (not initialised, blacklisted, or the wait failed).
            "get_firebase_app_instance_id" -> try {
                // The wait defaults to 5 seconds when no timeout is given; {"timeout":2} waits at
                // most 2 seconds before the exception path returns "".
                getFirebaseAppInstanceId(json(params).optLong("timeout", 5)) ?: ""
            } catch (e: Exception) {
                ""
            }
            else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }

        private fun json(params: String?) = try {
            // Null params, or text that is not a JSON object, fall back to an empty JSONObject.
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
