/*
 * Decides whether the "porte" login is on for a device by parsing an A/B test config, fetched
 * fresh from the server or read back from a locally saved copy. fetchABTestFromServer signs and
 * sends the request and passes each returned config, with its parsed flag, to the caller. The
 * caller can store that config with saveABTestResultToLocalCache, and loadLocalABTestCache reads
 * it back under the same configId_deviceId key. Fresh and cached configs are both judged by
 * isPorteLoginOpen.
 */
package com.torvinor.module.passport.platform.os.abtest

import com.torvinor.module.passport.platform.os.entities.ABTestEntity
import com.torvinor.module.passport.platform.os.constant.PassportOSLogConst
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.utilities.PreferenceUtils
import org.json.JSONObject

object ABTestHandler {

    /**
     * When non-null, each method first calls isRedirect with its own index (0 load, 1 save, 2
     * fetch, 3 parse). If that returns true, the arguments go to invocationDispatch, its result is
     * returned, and the local body is skipped.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * @description 获取ABTest开关的缓存值
     * @param configId 缓存key的前半部分
     * @param deviceId 缓存key的后半部分
     * @param defaultPassport 本地缓存为空时返回的默认值
     * @return boolean 缓存的config是否开启porte登录
     */
    @Synchronized
    fun loadLocalABTestCache(configId: String, deviceId: String, defaultPassport: Boolean): Boolean {
        m__m?.let { runtime ->
            if (runtime.isRedirect(0)) {
                return runtime.invocationDispatch(0, this, configId, deviceId, defaultPassport) as Boolean
            }
        }

        try {
            // A missing context gives false, not defaultPassport, and so does any exception caught
            // below.
            val context = ComboApplication.getContext() ?: return false
            // For example, configId "cfg" and deviceId "d1" read the key "cfg_d1" in
            // passport_os_sp, the same key saveABTestResultToLocalCache writes.
            val cachedConfig = PreferenceUtils.getString(context, "passport_os_sp", "${configId}_${deviceId}")
            // Only an absent or empty entry falls back to defaultPassport. A stored but
            // unparseable string goes through isPorteLoginOpen and yields false.
            if (cachedConfig.isNullOrEmpty()) {
                return defaultPassport
            }
            return isPorteLoginOpen(cachedConfig).also {
                PassportLogUtil.d("loadLocalABTestCache. isPorteLoginOpen: $it")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PassportLogUtil.d("loadLocalABTestCache error", e)
            return false
        }
    }

    /**
     * @description 存储ABTest的值
     * @param configId 缓存key的前半部分
     * @param deviceId 缓存key的后半部分
     * @param configStr ABTest返回的config
     */
    @Synchronized
    fun saveABTestResultToLocalCache(configId: String, deviceId: String, configStr: String) {
        m__m?.let { runtime ->
            if (runtime.isRedirect(1)) {
                runtime.invocationDispatch(1, this, configId, deviceId, configStr)
                return
            }
        }

        val context = ComboApplication.getContext() ?: return
        PreferenceUtils.saveString(context, "passport_os_sp", "${configId}_${deviceId}", configStr)
        PassportLogUtil.d("saveABTestResultToLocalCache. configStr: $configStr")
    }

    /**
     * @description 从服务端获取ABTest的值
     * @param appId abtest的appId
     * @param appKey abtest的appKey，用于签名
     * @param uid 用户uid
     * @param experimentId abtest的experimentId
     * @param sceneId abtest的sceneId
     * @param successAction 请求成功时对每个结果回调config字符串及是否开启porte登录
     */
    fun fetchABTestFromServer(
        appId: String,
        appKey: String,
        uid: String,
        experimentId: String? = "",
        sceneId: String? = "",
        successAction: (config: String, newTorvoVex: Boolean) -> Unit,
    ) {
        m__m?.let { runtime ->
            if (runtime.isRedirect(2)) {
                runtime.invocationDispatch(2, this, appId, appKey, uid, experimentId, sceneId, successAction)
                return
            }
        }

        // The signed text has a fixed field order, e.g.
        // "experiment_id=e1&scene_id=s1&uid=42&key=k". With the default ids it becomes
        // "experiment_id=&scene_id=&uid=42&key=k".
        val sign = MD5Utils.toMD5("experiment_id=${experimentId}&scene_id=${sceneId}&uid=${uid}&key=${appKey}")

        // The app key reaches the server only through the sign, and experimentId is not sent as a
        // parameter.
        val requestParamsMap = hashMapOf(
            "app_id" to appId,
            "app_sign" to sign,
            "uid" to uid,
            "scene_id" to sceneId,
        )

        PassportLogUtil.d("startABTestRequest params = $requestParamsMap")

        // startLock is matched by one countDownLock on either outcome, in onSuccess after all
        // callbacks or in onFailure.
        ComboInitResponseCallback.startLock()
        ComboNetClient.default().requestWithUrlId("abtestUrl")
            .withRequestConfig { params = requestParamsMap }
            .enqueue(object : ComboResponseCallback<List<ABTestEntity>>() {
                override fun onSuccess(response: List<ABTestEntity>?) {
                    PassportLogUtil.d("startABTestRequest onSuccess $response")
                    // A null list or null entries produce no callback. Several entries give one
                    // successAction call each, in list order.
                    response?.filterNotNull()?.forEach {
                        val configStr = it.configs.toString()
                        val isABTestOpen = isPorteLoginOpen(configStr)
                        PassportLogUtil.d("fetchABTestFromServer success, isABTestOpen:$isABTestOpen")
                        successAction.invoke(configStr, isABTestOpen)
                    }
                    ComboInitResponseCallback.countDownLock()
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    PassportLogUtil.d("startABTestRequest onFailure errCode = $errCode", t)
                    PassportLogUtil.h5LogErrorReport(
                        "startABTestRequest onFailure errCode = $errCode",
                        PassportOSLogConst.PATH_INIT_AB
                    )
                    ComboInitResponseCallback.countDownLock()
                }
            })
    }

    fun isPorteLoginOpen(configStr: String?): Boolean {
        m__m?.let { runtime ->
            if (runtime.isRedirect(3)) {
                return runtime.invocationDispatch(3, this, configStr) as Boolean
            }
        }

        // The match is exact and case-sensitive. {"loginType":"porte"} gives true, while "Porte",
        // a missing key or a null configStr gives false. Text that is not a JSON object throws
        // here and is logged and reported before returning false.
        return try {
            val json = configStr?.let { JSONObject(it) }
            val loginType = json?.optString("loginType")
            "porte" == loginType
        } catch (e: Exception) {
            PassportLogUtil.d("isPorteLoginOpen error", e)
            PassportLogUtil.h5LogErrorReport("isPorteLoginOpen error", PassportOSLogConst.PATH_INIT)
            false
        }
    }
}
