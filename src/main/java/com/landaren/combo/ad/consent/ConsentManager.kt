/*
 * Runs the consent banner flow and applies the user's choice. checkAndShowConsentBanner stores the
 * caller's callback and then, depending on level, opens the manage-preferences dialog, opens the
 * privacy dialog, or answers at once with RETURN_CODE_NOT_SHOWN. The stored callback is fired
 * through callback() and then cleared. setConsentStatus maps the two grants onto Firebase
 * Analytics consent types, calls startAppsFlyer on the attribution component and can save the
 * choice in ConsentModel. Dialogs opened here are kept as weak references so onGameReconnection
 * can close them, and every method and accessor first offers the call to m__m.
 */
package com.landaren.combo.ad.consent

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.analytics.analytics
import com.landaren.combo.ad.IClosable
import com.landaren.combo.ad.consent.manage.ConsentManagePreferencesPluginUIController
import com.landaren.combo.ad.consent.privacy.ConsentPrivacyPluginUIController
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.lang.ref.WeakReference

object ConsentManager {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 返回码 0：已展示
     */
    const val RETURN_CODE_SHOWN = 0

    /**
     * 返回码 1：未展示
     */
    const val RETURN_CODE_NOT_SHOWN = 1

    /**
     * 返回码 2：错误
     */
    const val RETURN_CODE_ERROR = 2

    /**
     * 隐私政策弹窗
     */
    const val LEVEL_PRIVACY = "privacy"

    /**
     * 更改设置弹窗
     */
    const val LEVEL_MANAGE_PREFERENCES = "manage_preferences"

    /**
     * Holds only the latest caller's callback. A second checkAndShowConsentBanner before the first
     * is answered replaces it, so the first caller never hears back.
     */
    private var callback: IInvokeCallback? = null

    /**
     * Read by callback() to drop one RETURN_CODE_ERROR that arrives while it is true. callback()
     * and checkAndShowConsentBanner reset it to false.
     */
    var closeUINormal = false
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    // 错误码回调在界面正常关闭后被忽略
    fun callback(returnCode: Int, returnMessage: String, data: Any? = null) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, returnCode, returnMessage, data)
                return
            }
        }
        // Example: closeUINormal is true and code 2 arrives. The flag is cleared, and the stored
        // callback stays pending, so a later non-error result can still reach the caller.
        if (returnCode == RETURN_CODE_ERROR && closeUINormal) {
            closeUINormal = false
            return
        }
        closeUINormal = false
        callback?.callback(returnCode, returnMessage, data)
        // Clearing the callback after the call makes each one fire at most once. Later results
        // find callback null and go nowhere.
        callback = null
    }

    // 检查弹窗是否展示，如果已经展示过，直接回调
    fun checkAndShowConsentBanner(level: String, callback: IInvokeCallback) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, level, callback)
                return
            }
        }
        ConsentDataReporter.logI("invoke checkAndShowConsentBanner")
        // The flag is reset here so that a value left from an earlier banner cannot suppress an
        // error for this one.
        this.callback = callback
        closeUINormal = false
        when (level) {
            LEVEL_MANAGE_PREFERENCES -> {
                // Passing false adds this dialog to closableList, so reconnection closes it.
                showManagePreferencesDialog(false)
            }
            LEVEL_PRIVACY -> {
                val enable = isBoxEnabled()
                ConsentDataReporter.logI("isConsentEnable $enable")
                if (!enable) {
                    //隐私政策弹窗不展示，则跳过
                    val shouldShowEdit = ConsentModel.userAlreadySet
                    if (shouldShowEdit) {
                        setConsentStatus(
                            true,
                            ConsentModel.adCookiesStatus,
                            ConsentModel.analyticsCookiesStatus,
                            false
                        )
                    } else {
                        setConsentStatus(
                            false,
                            adGranted = true,
                            analyticalGranted = true,
                            needSave = false
                        )
                    }
                    // shouldShowEdit carries the value of userAlreadySet back to the caller.
                    callback(RETURN_CODE_NOT_SHOWN, "", hashMapOf("shouldShowEdit" to shouldShowEdit))
                    return
                }
                showPrivacyDialog()
            }
            else -> {
                //未定义的弹窗，直接回调
                ConsentDataReporter.h5logReport("unknown level", hashMapOf("level" to level))
                // The unknown level is reported through h5logReport before the caller gets
                // RETURN_CODE_NOT_SHOWN.
                callback(RETURN_CODE_NOT_SHOWN, "", hashMapOf("shouldShowEdit" to false))
            }
        }
    }

    private fun isBoxEnabled(): Boolean {
        m__m?.let {
            if (it.isRedirect(4)) {
                return it.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Boolean
            }
        }
        // Examples: true or "true" enables the banner, "false" or any other value disables it, and
        // a missing key enables it.
        val enable = ConfigCenter.prodConfig().config["consent_banner_enable"]
        // 未配置时默认开启
        return if (enable != null) enable.toString() == "true" else true
    }


    private fun showPrivacyDialog() {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, *ArrayHelper.EMPTY)
                return
            }
        }
        // 查询用户是否已经设置过 Consent 的状态
        if (ConsentModel.userAlreadySet) {
            // 直接上报 SDK 中的状态
            setConsentStatus(
                isGDPRUser = true,
                adGranted = ConsentModel.adCookiesStatus,
                ConsentModel.analyticsCookiesStatus,
                needSave = false
            )
            // Here shouldShowEdit is always true, because this branch runs only when
            // userAlreadySet is true.
            callback(RETURN_CODE_NOT_SHOWN, "", hashMapOf("shouldShowEdit" to true))
            return
        }
        // 查询服务器
        ConsentModel.fetchFromServer {
            // The privacy dialog is created only inside the block given to fetchFromServer. This
            // path does not call callback() itself.
            ConsentPrivacyPluginUIController().show().also {
                closableList.add(WeakReference(it))
            }
        }
    }

    fun showManagePreferencesDialog(fromPrivacy: Boolean) {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, fromPrivacy)
                return
            }
        }
        // When the dialog is opened from the privacy dialog, it is not added to closableList, so
        // onGameReconnection does not close it directly.
        ConsentManagePreferencesPluginUIController().show().also {
            if (!fromPrivacy) {
                closableList.add(WeakReference(it))
            }
        }
    }

    fun setConsentStatus(isGDPRUser: Boolean, adGranted: Boolean, analyticalGranted: Boolean, needSave: Boolean = true) {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, isGDPRUser, adGranted, analyticalGranted, needSave)
                return
            }
        }
        ConsentDataReporter.logI("setConsentStatus isGDPRUser: $isGDPRUser, adGranted: $adGranted, analyticalGranted: $analyticalGranted")
        val ad = if (adGranted) ConsentStatus.GRANTED else ConsentStatus.DENIED
        val analytical = if (analyticalGranted) ConsentStatus.GRANTED else ConsentStatus.DENIED
        // AD_STORAGE is granted if either grant is true. Example: ad false and analytics true give
        // DENIED for AD_USER_DATA and AD_PERSONALIZATION but GRANTED for AD_STORAGE.
        val adStorage = if (adGranted || analyticalGranted) ConsentStatus.GRANTED else ConsentStatus.DENIED
        Firebase.analytics.setConsent(
            mapOf(
                ConsentType.ANALYTICS_STORAGE to analytical,
                ConsentType.AD_USER_DATA to ad,
                ConsentType.AD_PERSONALIZATION to ad,
                ConsentType.AD_STORAGE to adStorage
            )
        )
        // This runs on every call, whatever needSave is, and is skipped when attributionInternal()
        // returns null.
        ComboInternal.attributionInternal()?.startAppsFlyer(isGDPRUser, adGranted)

        // Callers that apply stored choices again pass false, so the saved values are not
        // rewritten.
        if (needSave) {
            ConsentModel.saveAdCookiesStatus(adGranted)
            ConsentModel.saveAnalyticsCookiesStatus(analyticalGranted)
        }
    }

    /**
     * Weak references let closed dialogs be collected. Entries whose target is gone are skipped by
     * get() and removed by clear().
     */
    private val closableList = mutableListOf<WeakReference<IClosable>>()

    fun onGameReconnection() {
        m__m?.let {
            if (it.isRedirect(8)) {
                it.invocationDispatch(8, this, *ArrayHelper.EMPTY)
                return
            }
        }
        ConsentDataReporter.logI("onGameReconnection close consent banner")
        // The list is cleared after closing, so each registered dialog is closed here at most
        // once.
        closableList.forEach { it.get()?.close() }
        closableList.clear()
    }
}
