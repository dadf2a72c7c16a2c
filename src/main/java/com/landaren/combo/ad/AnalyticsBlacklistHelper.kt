/*
 * Decides whether analytics reporting is allowed on this device by checking a device blacklist
 * config. The config is read from SharedPreferences first, with bundled string resources as the
 * fallback. init compares that local config's version and enable flag with values supplied by the
 * caller. On a mismatch it starts a server fetch, and a successful response is written to the
 * cache for later reads. isReportEnable combines a caller default with isInBlacklist, which
 * re-reads the config on every call, and most decisions and errors go through h5logReport.
 */
package com.landaren.combo.ad

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.ICallback
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper

/**
 * 数据上报的设备黑名单
 */
object AnalyticsBlacklistHelper {
    const val TAG = "AnalyticsBlacklist"
    const val SP_NAME = "analytics_blacklist_sp"
    const val SP_KEY_ENABLE = "enable_blacklist"
    const val SP_KEY_VERSION = "blacklist_version"
    const val SP_KEY_CONFIG = "blacklist_config"

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /**
     * init方法用于更新配置
     */
    fun init(enableBlacklist: Boolean, blacklistVersion: Int) {
        val cacheConfig = getLocalBlacklistConfig()
        // The server version is compared as a string, so a cached "3" matches 3. The fetch is
        // asynchronous, so the current session keeps using the old config until the response has
        // been cached.
        if (cacheConfig == null || cacheConfig.version != blacklistVersion.toString() || cacheConfig.enable != enableBlacklist) {
            h5logReport("local version: ${cacheConfig?.version} server version: $blacklistVersion, update blacklist config from server")
            updateBlacklistConfigFromServer()
        }
    }

    /**
     * 是否能够上报，在基于defEnable的基础上，结合黑名单配置决策
     */
    fun isReportEnable(defEnable: Boolean): Boolean {
        val isInBlacklist = isInBlacklist()
        val isReportEnable = defEnable && !isInBlacklist
        // The ext entry tags the report with "enable" or "disable" next to the message.
        h5logReport("defEnable: $defEnable, isInBlacklist: $isInBlacklist, isReportEnable: $isReportEnable", hashMapOf(Pair("event", if (isReportEnable) "enable" else "disable")))
        return isReportEnable
    }

    /**
     * 判断当前设备是否在黑名单中
     */
    fun isInBlacklist(): Boolean {
        val cacheConfig = getLocalBlacklistConfig()
        // With no config at all, the device is treated as not blacklisted.
        if (cacheConfig == null) {
            h5logReport("isInBlacklist: config is null")
            return false
        }
        if (!cacheConfig.enable) {
            ComboLog.i("isInBlacklist: blacklist is not enable")
            return false
        }

        // 检测api level
        if (Build.VERSION.SDK_INT <= (cacheConfig.blacklist?.minApi?.toInt() ?: 0)) {
            ComboLog.i("isInBlacklist: api level is too low")
            return true
        }

        // 检测设备黑名单
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        if (manufacturer == null || model == null) {
            return false
        }
        val deviceList = cacheConfig.blacklist?.device ?: emptyList()
        for (device in deviceList) {
            // The manufacturer must equal firm exactly, ignoring case.
            if (manufacturer.equals(device.firm, true)) {
                // This is a case-insensitive substring test of the model within the models text.
                // Models "sm-a105,sm-a205" match model "SM-A105", and also match a shorter model
                // such as "SM-A1".
                if (device.models?.lowercase()?.contains(model.lowercase()) == true) {
                    ComboLog.i("isInBlacklist: $manufacturer $model")
                    return true
                }
            }

        }
        return false
    }

    /**
     * 打印日志， 并且上报到服务端
     */
    fun h5logReport(msg: String, ext: Map<String, String> = HashMap()) {
        ComboLog.i("${TAG}: $msg")

        // module and msg are put first, so ext entries with the same keys overwrite them.
        val map = hashMapOf(Pair("module", TAG), Pair("msg", msg))
        map.putAll(ext)
        KibanaDataReport.getInstance().report(map)
    }

    /**
     * 获取本地黑名单配置
     */
    private fun getLocalBlacklistConfig(): AnalyticsBlacklistConfig? {
        // Once a server response has been cached, it always wins over the bundled resources.
        return getBlacklistConfigFromCache() ?: getBlacklistConfigFromRes()
    }

    /**
     * 从资源文件中读取黑名单配置
     */
    private fun getBlacklistConfigFromRes(): AnalyticsBlacklistConfig? {
        return try {
            val context = ComboApplication.getContext() ?: return null
            val id = context.resources.getIdentifier("firebase_device_blacklist",
                "string",
                context.packageName)
            // The resource holds JSON that may be XML-escaped, so it is unescaped before parsing.
            // A missing resource gives id 0, getString throws, and the catch returns null.
            val blacklist = JSONHelper.fromJSON(handleStringFromXML(context.resources.getString(id)), AnalyticsBlacklist::class.java)

            val versionId = context.resources.getIdentifier("firebase_device_blacklist_version",
                "string",
                context.packageName)
            val version = context.resources.getString(versionId)
            val enableId = context.resources.getIdentifier("firebase_device_blacklist_enable",
                "string",
                context.packageName)
            // Only the exact text "true" enables the blacklist; anything else disables it.
            val enableBlacklist = context.resources.getString(enableId) == "true"
            val config = AnalyticsBlacklistConfig(blacklist, version, enableBlacklist)
            ComboLog.i("getBlacklistConfigFromRes: $config")
            config
        } catch (e: Exception) {
            h5logReport("getBlacklistConfigFromRes error: ${e.message}")
            null
        }
    }

    /**
     * 从sp中读取缓存的黑名单配置
     */
    private fun getBlacklistConfigFromCache(): AnalyticsBlacklistConfig? {
        return try {
            val sp = openSP() ?: return null
            // The version key marks that a config was saved; without it the caller falls back to
            // resources.
            if (!sp.contains(SP_KEY_VERSION)) {
                return null
            }
            val enableBlacklist = sp.getBoolean(SP_KEY_ENABLE, false)
            val version = sp.getString(SP_KEY_VERSION, null)
            // A missing config string parses as "{}", an empty blacklist.
            val blacklist = sp.getString(SP_KEY_CONFIG, null) ?: "{}"
            AnalyticsBlacklistConfig(JSONHelper.fromJSON(blacklist, AnalyticsBlacklist::class.java), version, enableBlacklist)
        } catch (e: Exception) {
            // Any read or parse error returns null, which makes getLocalBlacklistConfig use
            // resources.
            null
        }
    }

    /**
     * 将服务端返回的配置保存到本地缓存
     */
    internal fun saveBlacklistConfigToCache(config: AnalyticsBlacklistResponse) {
        val sp = openSP() ?: return
        // All three keys are written in one edit, and apply commits them asynchronously.
        sp.edit().putBoolean(SP_KEY_ENABLE, config.enable)
            .putString(SP_KEY_VERSION, config.version)
            .putString(SP_KEY_CONFIG, config.blacklist)
            .apply()
    }

    /**
     * 从服务端获取黑名单配置
     */
    private fun updateBlacklistConfigFromServer() {
        ComboNetClient.default().requestWithUrlId("loadFirebaseBlackList")
            .withRequestConfig {
                it.withHostId("config")
                    .withApiId("/api/loadFirebaseBlackList")
            }
            .enqueue(object : ICallback<AnalyticsBlacklistResponse> {
                override fun onSuccess(response: AnalyticsBlacklistResponse) {
                    h5logReport("onSuccess: blacklist version: ${response.version}, enable: ${response.enable}, blacklist: ${response.blacklist}")
                    saveBlacklistConfigToCache(response)
                }

                override fun onError(e: Exception) {
                    h5logReport("onError: ${e.message}")
                }
            })
    }


    /**
     * Returns null when no application context exists, so cache reads and writes are skipped.
     */
    private fun openSP(): SharedPreferences? {
        return ComboApplication.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * xml文件转义符号还原
     */
    private fun handleStringFromXML(string: String?): String {
        // &amp; is replaced last so an escaped entity such as "&amp;quot;" ends as the text
        // "&quot;" and is not decoded twice.
        return string?.replace("&quot;", "\"")?.replace("&apos;", "'")?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&amp;", "&") ?: ""
    }
}
