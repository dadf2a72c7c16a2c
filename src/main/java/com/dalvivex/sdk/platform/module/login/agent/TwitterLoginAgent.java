package com.dalvivex.sdk.platform.module.login.agent;

import android.content.Intent;

/** Twitter sign-in: the result of the web sign-in waits here as an intent ("twitter_token", empty when it failed). */
public class TwitterLoginAgent {
    public static final TwitterLoginAgent instance = new TwitterLoginAgent();

    private Intent pendingIntent;

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
