package com.torvinor.module.share.sora

import android.app.Application
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.tiktok.TikTokPlatform
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** Key `share`: registers the share platforms, and shares for the game. */
object ShareModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) = ShareManager.registerPlatform(context, TikTokPlatform())

    override fun setEnvironment(env: Int) {}

    override fun setLanguage(lang: String) {}

    object Dispatcher : IComboDispatcher {
        /** `share` {"platform": identity, "share_type", "data": ShareData JSON}: answers with ShareManager's result. */
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            if (functionName != "share") {
                if (callbackId >= 0) DefaultInvokeCallback(callbackId, "").callback(-10, "no such method: $functionName found in combo.")
                return
            }
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            ShareManager.listener = { code, msg -> if (callbackId >= 0) DefaultInvokeCallback(callbackId, "").callback(code, msg) }
            val activity = ComboApplication.getCurrentActivity() ?: return ShareManager.dispatchShareFailure(-5, "no activity")
            val data = GsonUtils.toBean(json.optString("data"), ShareData::class.java) ?: ShareData()
            ShareManager.share(activity, json.optString("platform"), json.optString("share_type"), data)
        }

        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
    }
}
