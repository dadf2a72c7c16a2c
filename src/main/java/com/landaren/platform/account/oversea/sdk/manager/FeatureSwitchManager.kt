/*
 * Supplies the feature switches for login and account screens. init fetches the switch set from
 * the static-config service, keeps it in memory and saves the full response JSON to preferences.
 * get serves memory first, then the saved JSON, then a bundled asset, so it works before or
 * without init, but only init refreshes from the network. The top-level extensions turn one
 * SwitchInfo into a yes/no answer for the running app version.
 */
package com.landaren.platform.account.oversea.sdk.manager

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.platform.account.oversea.sdk.TorvoVexInfo
import com.landaren.platform.account.oversea.sdk.data.remote.api.FeatureSwitchApiService
import com.landaren.platform.account.oversea.sdk.data.remote.entity.common.CommonResponse
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.FeatureSwitchEntity
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.SwitchInfo
import com.landaren.platform.account.oversea.sdk.featureswitch.data.entity.SwitchStatusMap
import com.landaren.platform.account.oversea.sdk.internal.constant.LogConstant
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.dispatchDefault
import com.landaren.platform.account.oversea.sdk.internal.shared.extensions.subscribeNext
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.Module
import com.landaren.platform.account.oversea.sdk.internal.shared.network.HttpUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.CommUtils
import com.landaren.platform.account.oversea.sdk.internal.utils.PreferenceUtils

internal object FeatureSwitchManager {
    /**
     * Bundled fallback read by get when neither memory nor preferences yield a switch map. It must
     * parse as the same response shape the API returns.
     */
    private const val assetFileName = "defaultFeatureSwitch.json"

    /**
     * Written by init's success callback and by get. Null means nothing has been loaded yet, so
     * get walks its fallbacks.
     */
    private var switchMap: SwitchStatusMap? = null

    fun init() {
        val service = HttpUtils.create(
            FeatureSwitchApiService::class.java,
            TorvoVexInfo.staticConfigUrl
        )
            ?: run {
                LogUtils.e(
                    "service is null in updateAndSave",
                    tag = LogConstant.PATH_SERVICE_NULL,
                    module = Module.API
                )
                return
            }
        service.getSwitchStatus(
            appId = TorvoVexInfo.appId,
            deviceType = 2
        ).dispatchDefault().subscribeNext(
            {
                // A response without data leaves the cache null and is still saved below. The next
                // get then parses that saved copy to null as well and ends at the asset.
                switchMap = it.data?.switchStatusMap
                // The whole response, not just the map, is serialised so that get can parse it
                // back as CommonResponse<FeatureSwitchEntity>. With no application context, only
                // the memory copy is updated.
                TorvoVexInfo.applicationContext?.let { context: Context ->
                    PreferenceUtils.putString(
                        context,
                        "feature_switch_map",
                        Gson().toJson(it)
                    )
                }
                LogUtils.i("featureSwitch/loadFromApi/success", tag = "featureSwitch/init")
            },
            { t ->
                LogUtils.e(
                    msg = "failed to get the feature switch",
                    tag = "featureSwitch/init",
                    throwable = t
                )
            }
        )
    }

    /**
     * Returns the cached map, or loads it from the saved response and then from the asset, storing
     * whatever it finds for later calls.
     */
    fun get(): SwitchStatusMap {
        if (switchMap != null) {
            LogUtils.i(
                "get memory cache feature switch",
                tag = "featureSwitch/loadFromMemory",
                module = Module.API
            )
            return switchMap!!
        }
        val switchStr = TorvoVexInfo.applicationContext?.let {
            PreferenceUtils.getString(it, "feature_switch_map")
        }
        // If the stored string is missing or doesn't parse to a response, Gson or the .data
        // dereference throws, and the catch yields null. A response lacking data also yields null.
        switchMap = try {
            LogUtils.i("get sp feature switch", tag = "featureSwitch/loadFromFile", module = Module.API)
            Gson().fromJson<CommonResponse<FeatureSwitchEntity>>(
                switchStr,
                object :
                    TypeToken<CommonResponse<FeatureSwitchEntity>>() {}.type
            ).data?.switchStatusMap
        } catch (e: Exception) {
            LogUtils.e(
                "failed to parse the feature switch",
                tag = LogConstant.PATH_FEATURE_SWITCH_PARSE,
                module = Module.API
            )
            e.printStackTrace()
            null
        }
        if (switchMap == null) {
            LogUtils.i(
                "get asset feature switch",
                tag = "featureSwitch/loadFromAssets/failed",
                module = Module.API
            )
            val str = CommUtils.getAssetString(
                TorvoVexInfo.applicationContext,
                assetFileName
            )
            switchMap = Gson().fromJson<CommonResponse<FeatureSwitchEntity>>(
                str,
                object :
                    TypeToken<CommonResponse<FeatureSwitchEntity>>() {}.type
            ).data?.switchStatusMap
        }
        // If the asset also gives no map, this assertion throws, so the bundled asset has to carry
        // data.
        return switchMap!!
    }
}

/**
 * A switch counts as on only when it is enabled and the running app version is absent from its
 * disabled list. For example, enabled true with disabledVersions [A] is off when appVersion is A
 * and on for any other version.
 */
fun SwitchInfo.isEnable(): Boolean =
    enabled && !disabledVersions.contains(TorvoVexInfo.appVersion)

/**
 * google登录开关
 */
fun SwitchStatusMap.isGoogleLoginEnable(): Boolean =
    googleLogin.isEnable()

/**
 * facebook登录开关
 */
fun SwitchStatusMap.isFacebookEnable(): Boolean =
    facebookLogin.isEnable()

/**
 * twitter登录开关
 */
fun SwitchStatusMap.isTwitterLoginEnable(): Boolean =
    twitterLogin.isEnable()

/**
 * 第三方绑定邮箱开关
 */
fun SwitchStatusMap.isThirdPartyBindEmailEnable(): Boolean =
    thirdPartyBindEmail.isEnable()

/**
 * 修改密码入口开关
 */
fun SwitchStatusMap.isPasswordResetEnable(): Boolean =
    passwordResetEntry.isEnable()

/**
 * Common Questions入口开关
 */
fun SwitchStatusMap.isCommonQuestionEnable(): Boolean =
    commonQuestionEntry.isEnable()

/**
 * 账号SDK注册tab开关
 */
fun SwitchStatusMap.isAccountRegisterTabEnable(): Boolean =
    accountRegisterTab.isEnable()
