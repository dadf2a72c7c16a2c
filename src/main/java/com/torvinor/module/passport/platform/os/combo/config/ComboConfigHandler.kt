/*
 * Builds a ComboConfigEntity from the JSON string resource combo_porte_os_config_json, keeping the
 * environment entry that matches the current ConfigCenter environment. analyzeComboTorvoVexConfig
 * reads the top-level enable flag, product, client id and default_passport. It then reads the
 * environments array, the chosen entry's keys and that entry's abtest block. A missing required
 * piece or any exception returns null, never a partial entity.
 */
package com.torvinor.module.passport.platform.os.combo.config

import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.config.ConfigCenter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import org.json.JSONObject

object ComboConfigHandler {

    /**
     * Same redirect check as the other handler, at index 0 with an empty argument array.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * @description 获取Haoyverse接入时配置json的信息
     * @return ComboConfigEntity? haoyverse接入的信息
     */
    fun analyzeComboTorvoVexConfig(): ComboConfigEntity? {
        m__m?.let { runtime ->
            if (runtime.isRedirect(0)) {
                return runtime.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ComboConfigEntity?
            }
        }

        try {
            val context = ComboApplication.getContext() ?: return null
            // getIdentifier returns 0 when no such string exists. getString(0) then throws, and
            // the catch turns that into null.
            val resId = context.resources.getIdentifier("combo_porte_os_config_json",
                "string", context.packageName)

            val comboConfigJson = context.resources.getString(resId)
            if (comboConfigJson.isEmpty()) {
                return null
            }

            val jsonObject = JSONObject(comboConfigJson)
            // optBoolean gives false for a missing or non-boolean "enable", so the flag must be
            // present and true.
            if (!jsonObject.optBoolean("enable")) {
                PassportLogUtil
                    .d("analyzeComboTorvoVexConfig. porte os is not enabled. please check the combo config")
                return null
            }
            val product = HoYoverseProducts.fromName(jsonObject.optString("product"))
            val googleWebClientId = jsonObject.optString("google_client_id")
            val environments = jsonObject.optJSONArray("environments")
            if (environments == null || environments.length() <= 0) {
                PassportLogUtil
                    .d("analyzeComboTorvoVexConfig. envs is empty or null. please check the combo config")
                return null
            }
            val targetEnv = ConfigCenter.currentConfig().env.toString()
            val envList = (0 until environments.length())
                .map { index -> environments.optJSONObject(index) }
            // The first match wins. If two entries both have enable_envs equal to the current
            // env's toString, only the earlier one is used. No match returns null without logging.
            val targetEnvObj = envList.firstOrNull { jsonObject ->
                jsonObject != null && jsonObject.optString("enable_envs") == targetEnv
            } ?: return null

            val twitterKey = targetEnvObj.optString("twitter_key")
            val hoyolabAuthorize = targetEnvObj.optString("hoyolab_authorize_key")
            val abTestObj = targetEnvObj.optJSONObject("abtest")
            if (abTestObj == null || abTestObj.length() <= 0) {
                PassportLogUtil
                    .d("analyzeComboTorvoVexConfig. abtest is empty or null. please check the combo config")
                return null
            }

            val appId = abTestObj.optString("app_id")
            val appKey = abTestObj.optString("app_key")
            val sceneId = abTestObj.optString("scene_id")
            val experimentId = abTestObj.optString("experiment_id")

            // default_passport is read at the top level, so it is shared by every environment, and
            // it is false when absent.
            val defaultIsPorte = jsonObject.optBoolean("default_passport", false)

            // Only app_id and app_key are required. An empty scene_id or experiment_id still
            // yields an entity.
            if (appId.isEmpty() || appKey.isEmpty()) {
                return null
            }

            PassportLogUtil.d("analyzeComboTorvoVexConfig success")

            return ComboConfigEntity(
                appId = appId,
                appKey = appKey,
                sceneId = sceneId,
                experimentId = experimentId,
                product = product,
                twitterKey = twitterKey,
                googleClientId = googleWebClientId,
                defaultPassport = defaultIsPorte,
                hoyolabAuthorizeKey = hoyolabAuthorize
            )
        } catch (e: Exception) {
            PassportLogUtil.d("analyzeComboTorvoVexConfig error exception: $e")
            PassportLogUtil.h5LogErrorReport("analyzeComboTorvoVexConfig error exception: $e", PassportOSLogConst.PATH_INIT)
            return null
        }
    }
}
