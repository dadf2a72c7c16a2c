/*
 * Abstracts how a Twitter sign-in is started from an activity, with a nullable backModule passed
 * along.
 */
package com.dalvivex.sdk.platform.module.login.agent.adapter

import android.app.Activity

interface ITwitterLoginAgentAdapter {
    fun launchLogin(activity: Activity, backModule: String?)
}
