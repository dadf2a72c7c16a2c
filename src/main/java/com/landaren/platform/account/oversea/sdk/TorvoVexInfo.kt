/*
 * Process-wide mutable settings held in one object, written by init and updateLanguage and read
 * without locking. The url getters are computed on every read, so a change to environment or
 * hostOverride shows in the next url asked for.
 */
package com.landaren.platform.account.oversea.sdk

import android.content.Context
import com.landaren.platform.account.oversea.sdk.manager.TorvoVexEnvironment
import com.landaren.platform.account.oversea.sdk.manager.callback.ISignInInterceptor

/** The account SDK's settings and state: set by [TorvoVexNonUI.init], read everywhere. */
object TorvoVexInfo {
    var applicationContext: Context? = null
    var environment: TorvoVexEnvironment = TorvoVexEnvironment.PROD

    /** Points every host at one origin; null uses the environment's hosts. */
    var hostOverride: String? = null
    /**
     * The first three urls end in a slash and webUrl does not: hostOverride "x" gives apiUrl "x/"
     * and webUrl "x".
     */
    val apiUrl get() = "${hostOverride ?: environment.apiHost}/"
    val staticConfigUrl get() = "${hostOverride ?: environment.staticConfigHost}/"
    val dataUploadUrl get() = "${hostOverride ?: environment.reportHost}/"
    val webUrl get() = hostOverride ?: environment.webHost

    var appId = ""
    var appVersion = ""
    var gameBiz = ""
    var product = HoYoverseProducts.GAME
    var twitterKey: String? = null
    var deviceID = ""
    var deviceFP = ""
    var deviceModel: String = android.os.Build.MODEL ?: ""
    var deviceName: String = android.os.Build.DEVICE ?: ""
    /**
     * Fixed when the object is first loaded, for example "Android 13".
     */
    var deviceOs = "Android ${android.os.Build.VERSION.RELEASE}"
    var languageCode = "en"

    /** The host's risk-verification dialog, web container and sign-in interceptor. */
    var torvoVexDialog: ITorvoVexDialog? = null
    var riskWebviewContainer: ITorvoVexRiskWebViewContainer? = null
    var signInInterceptor: ISignInInterceptor? = null
}

/** The SDK's text for a key, from its resources (names carry the SDK's prefix); the key if absent. */
fun String.toLocalString(): String {
    val context = TorvoVexInfo.applicationContext ?: return this
    // The key "title", for example, is looked up as the prefix followed by "_title".
    val id = context.resources.getIdentifier("m4c2566d66ffd4bb7_$this", "string", context.packageName)
    // getIdentifier gives 0 when no such resource exists, and then the untranslated key itself is
    // returned.
    return if (id == 0) this else context.getString(id)
}
