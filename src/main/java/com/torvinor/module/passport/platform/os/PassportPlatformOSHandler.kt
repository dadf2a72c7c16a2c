/*
 * Starts the account SDK from the integration config and keeps that config as the sign that setup
 * ran; until it is set, every getter answers null or false. The sign-in switch starts from the
 * local AB cache and is overwritten when the server answers, so isEnable can change after init
 * returns.
 */
package com.torvinor.module.passport.platform.os

import android.app.Application
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.TorvoVexNonUI
import com.landaren.platform.account.oversea.sdk.manager.TorvoVexEnvironment
import com.torvinor.module.passport.platform.os.abtest.ABTestHandler
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler
import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import java.util.Locale

/**
 * Sets the passport platform up at the game's init from the game's integration config: the
 * account SDK is started when the config is there (isEnableInternal), and the AB test (cached,
 * then fetched) decides whether the game signs in through it (isEnable).
 */
object PassportPlatformOSHandler {
    private var config: ComboConfigEntity? = null
    private var enable = false

    fun initPassportPlatformOS() {
        // With no config nothing is set up and config stays null.
        val config = ComboConfigHandler.analyzeComboTorvoVexConfig() ?: return PassportLogUtil.d("passport platform os is not configured")
        val application = ComboApplication.getContext() as Application
        // A missing device id goes in as empty text, and the same value keys the AB cache.
        val deviceId = SDKInfo.deviceId() ?: ""
        val env = ConfigCenter.currentConfig().env
        // The env number picks the first of the six environments whose toInt matches it; a number
        // none of them match falls back to PROD.
        TorvoVexNonUI.init(
            application, config.appId, SDKInfo.getCallerInfo().gameVersion, SDKInfo.gameBiz(), deviceId,
            Locale.getDefault().language,
            listOf(TorvoVexEnvironment.TEST, TorvoVexEnvironment.PRE, TorvoVexEnvironment.PROD, TorvoVexEnvironment.UE,
                TorvoVexEnvironment.PTS, TorvoVexEnvironment.SANDBOX).firstOrNull { it.toInt() == env } ?: TorvoVexEnvironment.PROD,
            config.product, config.twitterKey
        )
        TorvoVexInfo.riskWebviewContainer = PassportOSWebHelper
        TorvoVexInfo.torvoVexDialog = PassportOSRiskDialog
        // Stored only after the SDK init returns, so a throw from init leaves the module
        // unconfigured.
        this.config = config
        enable = ABTestHandler.loadLocalABTestCache(config.appId, deviceId, config.defaultPassport)
        ABTestHandler.fetchABTestFromServer(config.appId, config.appKey, deviceId, config.experimentId, config.sceneId) { configStr, open ->
            ABTestHandler.saveABTestResultToLocalCache(config.appId, deviceId, configStr)
            // The server answer is saved for the next start, then replaces the cached decision for
            // this run.
            enable = open
        }
    }

    fun isEnableInternal(): Boolean = config != null

    fun isEnable(): Boolean = config != null && enable

    fun passportAppId(): String? = config?.appId

    fun getHoyolabAuthorizeKey(): String? = config?.hoyolabAuthorizeKey

    /**
     * Returns the same helper object whenever configured, and null before.
     */
    fun getWebHelper(): IPassportOSWebHelper? = PassportOSWebHelper.takeIf { config != null }
}
