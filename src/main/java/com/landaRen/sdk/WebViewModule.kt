package com.landaRen.sdk

import android.app.Activity
import android.app.Application
import com.torvinor.support.basewebview.WebViewVolume
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModuleInternal

/**
 * desc   : Webview组件导出独立接口
 */
public object WebViewModule : IWebViewModuleInternal, IGameLifecycle {

    /**
     * Runs once, on first access to this object, so the activity observer is in place before any
     * method here runs.
     */
    init {
        LifecycleManager.registerActivityObserver(WebViewActivityObserver)
    }

    // 摇杆开关
    val joyPadComboEnable: Boolean by lazy {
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
        // The named webview is set up before its listener and user agent, and load comes last so
        // both apply to the first request.
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.setUniWebViewListener(name, uniWebViewListener)
        // An empty userAgent leaves the cloud user agent unset rather than blanking it.
        if (userAgent.isNotEmpty()) MiHoYoWebview.setUserAgentCloud(name, userAgent)
        MiHoYoWebview.load(name, url)
    }

    override fun show(name: String) {
        MiHoYoWebview.show(name)
    }

    override fun close(name: String) {
        MiHoYoWebview.close(name)
    }

    /**
     * Nothing is set up here directly; the work waits for the production config to be ready.
     */
    override fun init(context: Application) {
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
        PreloadManager.notifyEnterGame()
    }

    override fun onGameExit() {}

    override fun onGameInitStart() {}

    override fun onGameInitSuccess() {}

    override fun onGameReconnection() {}
}
