/*
 * Configures and starts the Astrolabe APM SDK and forwards report and identity calls to it and to
 * AstrolabePluginManager, driven by function names through the nested Dispatcher. State lives in
 * the object's fields: init stores the Application, initConfig reads credentials, area and build
 * type from string resources and sets account identifiers, and start builds ConfigParams from
 * those fields plus a JSON plugin config. Because resource lookups need the stored context, init
 * must run before initConfig, or those fields fall back to empty strings and defaults. Start takes
 * effect once; later calls only log.
 */
package com.landaren.combo.module.apm

import android.app.Application

import com.torvinor.support.base.Tools
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.module.apm.params.APMPluginConfig
import com.landaren.combo.module.apm.params.BlockReportParam
import com.landaren.combo.module.apm.params.GameLogReportParam

import org.json.JSONObject

object AstrolabeModule : IAPMModule {
    var appId: String? = null
    var appSecret: String? = null
    var area: Astrolabe.AREA? = null
    var compileType: Astrolabe.CompileType? = null
    var context: Application? = null
    var appVersion: String? = null
    var symbolId: String? = null
    var useDeviceName: Boolean = false
    /**
     * Set only after a successful start and never reset, so Astrolabe.init and
     * AstrolabePluginManager.start run at most once.
     */
    private var isStart = false

    fun initConfig(
        version: String?,
        sId: String?,
        aid: String?,
        uid: String?,
        userDeviceId: String?,
        useDeviceName: Boolean
    ) {
        appVersion = version
        symbolId = sId
        appId = getAPMComboConfigValue("symbol_upload_plugin_appId")
        appSecret = getAPMComboConfigValue("symbol_upload_plugin_appSecret")
        val areaStr = getAPMComboConfigValue("symbol_upload_plugin_area")
        // Only the exact value "cn" selects CN; any other value, including a missing resource,
        // selects OS.
        area = if (areaStr == "cn") {
            Astrolabe.AREA.CN
        } else {
            Astrolabe.AREA.OS
        }
        val env = getAPMComboConfigValue("symbol_upload_plugin_env")
        // Only "debug" yields DEBUG; everything else yields RELEASE.
        compileType = if (env == "debug") {
            Astrolabe.CompileType.DEBUG
        } else {
            Astrolabe.CompileType.RELEASE
        }
        Astrolabe.setChannel(SDKInfo.getChannelId().toString())

        this.useDeviceName = useDeviceName
        // Null or empty ids skip the setter, so values set earlier stay in place.
        if(!aid.isNullOrEmpty()){
            Astrolabe.setAccountId(aid)
        }

        if(!uid.isNullOrEmpty()){
            Astrolabe.setUserId(uid)
        }

        if(!userDeviceId.isNullOrEmpty()){
            Astrolabe.setUserDeviceId(userDeviceId)
        }
    }

    fun start(param: String?) {
        if(isStart){
            LogUtils.i("apm aleardy started!")
            return
        }
        // Returns without setting isStart when init has not run, so a later call can still start.
        val ctx = context ?: return
        // Used as-is if initConfig never ran: empty strings, and initConfig's defaults RELEASE and OS.
        val params = Astrolabe.ConfigParams(
            appId ?: "",
            appSecret ?: "",
            appVersion ?: "",
            compileType ?: Astrolabe.CompileType.RELEASE,
            area ?: Astrolabe.AREA.OS,
            symbolId ?: "",
            useDeviceName = useDeviceName
        )
        val builder = Astrolabe.Builder(params)
        var config: APMPluginConfig? = null
        // A parse failure leaves config null, so no plugins are added, but Astrolabe still
        // initializes with the base params.
        try {
            config = GsonUtils.toBean(param, APMPluginConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (config?.crash == true) {
            // Each plugin builder may return null, in which case that plugin is simply left out;
            // the crash plugin also takes the anr flag.
            val plugin = AstrolabePluginManager.buildCrashPlugin(config.anr)
            if (plugin != null) {
                builder.addPlugin(plugin)
            }
        }
        if (config?.gamelog == true) {
            val plugin = AstrolabePluginManager.buildGameLogPlugin()
            if (plugin != null) {
                builder.addPlugin(plugin)
            }
        }
        if (config?.block == true) {
            val plugin = AstrolabePluginManager.buildBlockPlugin(config.block_arm64_fp_enable)
            if (plugin != null) {
                builder.addPlugin(plugin)
            }
        }
        Astrolabe.init(ctx, builder)
        // The plugin manager starts only after Astrolabe.init has received the builder with its
        // plugins.
        AstrolabePluginManager.start()
        isStart = true
        LogUtils.i("apm starting ... ")
    }

    fun gamelogReport(param: String) {
        var reportParam: GameLogReportParam? = null
        try {
            reportParam = GsonUtils.toBean(param, GameLogReportParam::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Unparseable input drops the report without any callback or error.
        if (reportParam != null) {
            // Null text fields become empty strings, and the fourth argument is true only when
            // priority is 0, so priority 1 passes false.
            AstrolabePluginManager.gamelogReport(
                reportParam.logType ?: "",
                reportParam.stackTrace ?: "",
                reportParam.title ?: "",
                (reportParam.priority == 0),
                Tools.jsonStrToMap(reportParam.dataJson)
            )
        }
    }

    fun blockReport(param: String) {
        var reportParam: BlockReportParam? = null
        try {
            reportParam = GsonUtils.toBean(param, BlockReportParam::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (reportParam != null) {
            AstrolabePluginManager.blockReport(
                reportParam.threadId,
                reportParam.dmpFlag,
                reportParam.threadTag,
                reportParam.duration,
                reportParam.timestamp,
                Tools.jsonStrToMap(reportParam.dataJson)
            )
        }
    }

    fun crashInJava(param: String) {
        // Throws unconditionally with param as the message; the exception propagates out of
        // Dispatcher.invoke to its caller.
        throw RuntimeException(param)
    }

    fun makeANR(param: String) {
        // Blocks the calling thread for ten seconds.
        Thread.sleep(10000)
    }

    fun setAid(aid: String?) {
        // Only null is filtered, so an empty string reaches Astrolabe, unlike in initConfig.
        if (aid != null) Astrolabe.setAccountId(aid)
    }

    fun setUid(uid: String?) {
        if (uid != null) Astrolabe.setUserId(uid)
    }

    fun setUserDeviceId(deviceId: String?) {
        if (deviceId != null) Astrolabe.setUserDeviceId(deviceId)
    }

    fun setCustomKey(key: String?, value: Any?) {
        // A null value is sent as an empty string; other values are stringified, so 42 becomes
        // "42".
        AstrolabePluginManager.setCustomData(key, value?.toString() ?: "")
    }

    fun deleteUnsentReports() {
        AstrolabePluginManager.deleteUnsentReports()
    }

    override fun init(context: Application) {
        // Only stores the context; the SDK itself is initialized later by start.
        this.context = context
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
    }

    override fun onGameEnter(userId: String, region: String) {
        // Only the region is forwarded to Astrolabe.
        Astrolabe.setRegion(region)
    }

    override fun onGameExit() {
    }

    override fun onGameReconnection() {
    }

    /**
     * Looks up a string resource by name in the app package; a missing name gives identifier 0,
     * getString then throws, and the catch leaves the result as an empty string.
     */
    private fun getAPMComboConfigValue(key: String): String {
        var value = ""
        try {
            val ctx = context ?: return ""
            val id: Int = ctx.resources.getIdentifier(key, "string", ctx.packageName)
            value = ctx.resources.getString(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Maps a function name to a module method; "config" and "crash_add_custom_key_value" read
     * fields from params parsed as JSON, while the others receive the raw string.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(
            functionName: String,
            params: String?,
            callbackId: Int
        ) {
            val param = params ?: ""

            // Null, empty or invalid JSON becomes an empty object, so optString yields "" and
            // optBoolean yields false, and initConfig then skips every id setter.
            val paramJson = try {
                JSONObject(param)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "config" -> {
                    initConfig(
                        paramJson.optString("game_version"),
                        paramJson.optString("symbol_id"),
                        paramJson.optString("a_id"),
                        paramJson.optString("user_id"),
                        paramJson.optString("user_device_id"),
                        paramJson.optBoolean("use_device_name")
                    )
                }
                "start" -> {
                    start(params ?: "")
                }
                "gamelog_report" -> {
                    gamelogReport(params ?: "")
                }
                "block_report" -> {
                    blockReport(params ?: "")
                }
                "crash_in_java" -> {
                    crashInJava(param)
                }
                "make_anr" -> {
                    makeANR(param)
                }
                "set_aid" -> {
                    // Receives the whole raw params string rather than a JSON field; a null params
                    // arrives as "" and is passed on.
                    setAid(param)
                }
                "set_uid" -> {
                    setUid(param)
                }
                "set_user_device_id" -> {
                    setUserDeviceId(param)
                }
                "crash_add_custom_key_value" -> {
                    // A missing "value" gives null from opt, which setCustomKey turns into an
                    // empty string; a missing "key" gives "".
                    setCustomKey(paramJson.optString("key"), paramJson.opt("value"))
                }
                "crash_delete_unsent_dump" -> {
                    deleteUnsentReports()
                }
                else -> {
                    // A negative callbackId means no callback is wanted; -10 signals an unknown
                    // method.
                    if (callbackId >= 0) DefaultInvokeCallback(
                        callbackId,
                        ""
                    ).callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        override fun invokeReturn(
            functionName: String,
            params: String?,
        ): String {
            // No synchronous function is supported, so every name gets ret "-10" as a string
            // together with the Dispatcher's class name.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
