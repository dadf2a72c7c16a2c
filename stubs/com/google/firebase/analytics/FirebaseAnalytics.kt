// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, served only as an AAR):
// the members the SDK calls. It keeps what it is given, for the tests and the stand-in game to read,
// and logs each call under the tag "FA".
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseAnalytics private constructor() {

    enum class ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    /** Every event logged, in order, with its parameters (the default parameters are kept apart). */
    val events = mutableListOf<Pair<String, Bundle>>()
    var collectionEnabled = true
        private set
    val defaultParams = Bundle()
    var userId: String? = null
        private set
    val userProperties = HashMap<String, String>()
    val consent = HashMap<ConsentType, ConsentStatus>()

    private val instanceId = UUID.randomUUID().toString().replace("-", "")

    val appInstanceId: Task<String>
        get() = Task(instanceId).also { log("getAppInstanceId: $instanceId") }

    fun logEvent(name: String, params: Bundle?) {
        // Keeps the event even while collection is disabled and only notes that in the log; the
        // real SDK collects no events while collection is off.
        events.add(name to (params ?: Bundle()))
        log("logEvent $name $params, collection ${if (collectionEnabled) "on" else "off"}")
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        log("setAnalyticsCollectionEnabled $enabled")
    }

    /** Null clears the default parameters; otherwise the given ones are added to them. */
    fun setDefaultEventParameters(params: Bundle?) {
        if (params == null) defaultParams.clear() else defaultParams.putAll(params)
        log("setDefaultEventParameters $params")
    }

    fun setUserId(id: String?) {
        userId = id
        log("setUserId $id")
    }

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
        log("setUserProperty $name=$value")
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
        log("setConsent $consentSettings")
    }

    private fun log(msg: String) {
        Log.i("FA", msg)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        internal fun instance() = instance
    }
}
