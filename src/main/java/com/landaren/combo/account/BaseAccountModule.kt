/*
 * Turns a channel's uid and token into a combo session by sending them to the server's login
 * verify. On success the verified entity is kept in ComboLoginManager and SDKData's user data is
 * rebuilt before the caller's callback runs. Failures reach the callback as a code and a message.
 */
package com.landaren.combo.account

import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

/** An account module: the channel's sign-in becomes the combo login through [startComboLogin]. */
abstract class BaseAccountModule : IAccountModule, IChannelModule {

    override fun onGameReconnection() = gameReconnection()

    /** Verifies the channel's uid and token with the combo server; a success is the session's user data. */
    fun startComboLogin(req: JSONObject, cb: ComboLoginManager.IComboLoginCallback) {
        PlatformApiServer.loginVerify(req, object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
            override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {
                // A null answer counts as a failure, so the callback gets onFailed(-1, "no login
                // verify data").
                if (response == null) return onFailure(-1, IllegalStateException("no login verify data"))
                // Stored before the callback runs, so getLoginVerifyEntity already returns it
                // there.
                ComboLoginManager.setLoginVerifyEntity(response)
                // guest and the channel token come from the request, is_new_account from
                // response.data read as JSON text, and the rest from the answer.
                SDKData.getInstance().userData = SDKData.UserData(
                    response.comboId, response.openId, response.comboToken, response.heartbeat, req.optBoolean("guest"),
                    JSONObject(response.data).optBoolean("is_new_account"), response.accountType, req.optString("token"), response.data
                )
                cb.onSuccess(response)
            }

            // A throwable without a message reaches the callback as an empty string.
            override fun onFailure(errCode: Int, t: Throwable) = cb.onFailed(errCode, t.message ?: "")
        })
    }
}
