package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import org.json.JSONObject

/** The combo platform's server calls: the combo login verify of a channel sign-in. */
object PlatformApiServer {

    /** Posts the channel's uid and token to the combo server's `loginVerify` url. */
    fun loginVerify(req: JSONObject, callback: ComboResponseCallback<LoginVerifyEntity>) {
        val params = req.keys().asSequence().associateWith { req.opt(it)?.toString() }
        ComboNetClient.default().requestWithUrlId("loginVerify").withRequestConfig { this.params = params }.enqueue(callback)
    }

    class LoginVerifyEntity(
        @SerializedName("combo_id") val comboId: String?,
        @SerializedName("open_id") val openId: String?,
        @SerializedName("combo_token") val comboToken: String?,
        @SerializedName("heartbeat") val heartbeat: Boolean?,
        @SerializedName("account_type") val accountType: String?,
        @SerializedName("data") val data: String,
    )
}
