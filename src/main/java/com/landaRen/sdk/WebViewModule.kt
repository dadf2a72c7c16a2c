/*
 * A singleton that drives named web views (load, show, close, volume) and reacts to game lifecycle
 * events. Its nested Dispatcher takes string-named calls with JSON parameters and moves each one
 * to the main thread. It then maps the function name onto the singleton's methods and, when the
 * callback id is non-negative, reports a result code. Several setters and lifecycle hooks have
 * empty bodies; of the hooks, only onGameEnter acts.
 */
package com.landaRen.sdk

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.torvinor.support.basewebview.WebViewVolume
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModuleInternal
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * desc   : Webview组件导出独立接口
 */
public object WebViewModule : IWebViewModuleInternal, IGameLifecycle {

    init {
        // Runs once, on first access to the object, so the activity observer is registered before
        // any member is used.
        LifecycleManager.registerActivityObserver(WebViewActivityObserver)
    }

    // 摇杆开关
    val joyPadComboEnable: Boolean by lazy {
        // Read from the config file once, on first access, and cached for the object's lifetime.
        ConfigFileHelper.isEnableJoyPad()
    }

    override fun setWebViewVolume(volume: Int) {
        WebViewVolume.setWebViewVolume(volume)
    }

    override fun load(
        activity: Activity,
        url: String,
        name: String,
        userAgent: String,
        uniWebViewListener: ((String) -> Unit)?
    ) {
        // The helper is set up for this name before its listener, user agent and URL are applied.
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.setUniWebViewListener(name, uniWebViewListener)
        // An empty userAgent skips the override and leaves the user agent as it was.
        if (userAgent.isNotEmpty()) MiHoYoWebview.setUserAgentCloud(name, userAgent)
        MiHoYoWebview.load(name, url)
    }

    override fun show(name: String) {
        MiHoYoWebview.show(name)
    }

    override fun close(name: String) {
        MiHoYoWebview.close(name)
    }

    override fun init(context: Application) {
        // Touches no web view; it only registers a callback for when the production config is
        // ready.
        ConfigCenter.prodConfig()
            .registerConfigReadyCallback(WebViewConfigReadyCallback())
    }

    override fun setJoYPadEnable(joyPadEnable: String) {}

    override fun setJoYPadType(joyPadType: String) {}

    override fun setJoYPadExchange(joyPadExchange: String) {}

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {

    }

    override fun onGameEnter(userId: String, region: String) {
        // userId and region are ignored; entering the game only signals the preload manager.
        PreloadManager.notifyEnterGame()
    }

    override fun onGameExit() {}

    override fun onGameInitStart() {}

    override fun onGameInitSuccess() {}

    override fun onGameReconnection() {}

    object Dispatcher : IComboDispatcher {
        /**
         * Bound to the main looper; invocations arriving on other threads are re-posted through
         * it.
         */
        private val main = Handler(Looper.getMainLooper())

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // Web views live on the main thread: a call from the game's thread is posted there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                main.post { invoke(functionName, params, callbackId) }
                return
            }
            // Null params become an empty string, which fails to parse, so paramJson is empty and
            // every optString gives "" and optInt gives 0; for example, params {"volume":30} gives
            // volume 30.
            val param = params ?: ""
            val paramJson = try {
                JSONObject(param)
            } catch (e: Exception) {
                JSONObject()
            }
            // A negative callbackId means no reply is wanted, so answer is null and every callback
            // below is skipped.
            val answer = if (callbackId >= 0) DefaultInvokeCallback(callbackId, "") else null
            when (functionName) {
                "load" -> {
                    val activity = ComboApplication.getCurrentActivity()
                    if (activity == null) {
                        // Without a current activity the call reports -1 and returns before the
                        // success code is sent.
                        answer?.callback(-1, "no activity")
                        return
                    }
                    // Each message from the web view is forwarded as a "uniwebview" notification.
                    load(
                        activity,
                        paramJson.optString("url"),
                        paramJson.optString("name"),
                        paramJson.optString("user_agent")
                    ) { InvokeNotify.notify("uniwebview", it) }
                }
                "show" -> show(paramJson.optString("name"))
                "close" -> close(paramJson.optString("name"))
                "set_webview_volume" -> setWebViewVolume(paramJson.optInt("volume"))
                "set_joypad_enable" -> setJoYPadEnable(param)
                "set_joypad_type" -> setJoYPadType(param)
                "set_joypad_exchange" -> setJoYPadExchange(param)
                else -> {
                    // Returns early so an unknown name gets only -10 and not the success code as
                    // well.
                    answer?.callback(-10, "no such method: $functionName found in combo.")
                    return
                }
            }
            // Reached by every handled name, so 0 means the call was dispatched.
            answer?.callback(0, "")
        }

        /**
         * No function is served synchronously; every name yields a JSON string with ret "-10" and
         * this class's name.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
