/*
 * Starts a Twitter sign-in page through the passport web helper on behalf of a TwitterLoginAgent
 * and hands the outcome back through that agent. A refusal is reported to the agent's token as an
 * OSException. A success is stored on the agent as a pending Intent whose "twitter_token" extra
 * holds the access token.
 */
package com.dalvivex.sdk.platform.module.login.agent.adapter

import android.app.Activity
import android.content.Intent

import com.landaren.platform.account.oversea.sdk.manager.callback.ITwitterSignInWebCallback
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent

class PassportTwitterLoginAgentAdapter(val agent: TwitterLoginAgent): ITwitterLoginAgentAdapter {

    override fun launchLogin(activity: Activity, backModule: String?) {
        agent.apply {
            // Clearing the pending intent first stops an intent from an earlier attempt from
            // surviving into this one before either callback has run.
            setPendingIntent(null)
            PassportOSHelper.getPassportWebHelper()?.showTwitterSignInWeb(object :
                ITwitterSignInWebCallback {

                //拒绝推特登录
                override fun onFailure() {
                    token.onError(OSException(OSTools.getString("login_failed")))
                }

                override fun onSuccess(accessToken: String) {
                    val intent = Intent()
                    intent.putExtra("twitter_token", accessToken)
                    setPendingIntent(intent)
                }
            })
        }
    }
}
