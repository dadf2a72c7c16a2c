/*
 * Receives the verification outcome of one channel login and reports it through the caller's login
 * callback held by the adapter. Success combines the channel login params, the verification entity
 * and local SDK info into one response. Cancel is passed through directly, and failure is wrapped
 * in a RuntimeException.
 */
package com.landaren.combo.account.os

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.PlatformApiServer
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.dalvivex.sdk.platform.MiHoYoSDKProxy
import com.dalvivex.sdk.platform.module.login.LoginCallbackParams
import org.json.JSONObject

class LoginComboCallback(
    private val adapter: LoginCallbackAdapter,
    private val params: LoginCallbackParams
): ComboLoginManager.IComboLoginCallback {

    override fun onCanceled() {
        adapter.callback.onCancel()
    }

    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
        // The tips and tracker entry happen before the caller is notified.
        MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
        // A null uid becomes "". If verifyEntity.data is not JSON object text, JSONObject throws
        // before onSuccess is called.
        adapter.callback.onSuccess("", IAccountModule.ComboLoginResponseEntity(
            channelLoginEntity = IAccountModule.ChannelLoginResponseEntity(
                token = params.token,
                uid = params.uid ?: "",
                isGuest = params.isGuest,
                isNewRegister = params.isNewRegister,
                loginMethod = params.loginMethod,
            ),
            openId = verifyEntity.openId,
            comboToken = verifyEntity.comboToken,
            deviceId = SDKInfo.deviceId(),
            platform = SDKInfo.getChannelId(),
            appId = SDKInfo.getEnvInfo().appId,
            accountType = verifyEntity.accountType,
            ext = JSONObject(verifyEntity.data),
        ))
    }

    override fun onFailed(code: Int, message: String) {
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
        adapter.callback.onFailed(code, RuntimeException(message))
    }
}
