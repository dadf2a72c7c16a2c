/*
 * Sends two account login requests as Observables: guestLogin passes the caller's body straight to
 * AccountService.guestLogin, and verifyToken builds a JSON body from uid and token for
 * AccountService.autoLogin. Both requests carry the language from SdkConfig. Each method first
 * checks m__m with its own index (0 or 1). If that index is redirected, the method returns
 * whatever invocationDispatch gives back, cast to the expected Observable type.
 */
package com.dalvivex.sdk.platform.pluginui.selectaccount

import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.common.http.AccountService
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import rx.Observable

class SelectAccountPluginModel : ApiContract.AutoLogin, ApiContract.GuestLogin {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun guestLogin(body: RequestBody): Observable<GuestLoginEntity> {
        m__m?.let {
            if (it.isRedirect(0)) {
                return it.invocationDispatch(0, this, body) as Observable<GuestLoginEntity>
            }
        }
        return AccountService.guestLogin(
            SdkConfig.getInstance().getLang(), body)
    }

    override fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> {
        m__m?.let {
            if (it.isRedirect(1)) {
                return it.invocationDispatch(1, this, uid, token) as Observable<PhoneLoginEntity>
            }
        }
        // The map becomes a JSON object keyed uid and token. It is sent with a UTF-8 JSON media
        // type rather than as form fields.
        val params = mapOf(
            "uid" to uid,
            "token" to token
        )
        val requestBody: RequestBody = JSONHelper.toJSONString(params).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return AccountService.autoLogin(
            SdkConfig.getInstance().getLang(), requestBody)
    }
}
