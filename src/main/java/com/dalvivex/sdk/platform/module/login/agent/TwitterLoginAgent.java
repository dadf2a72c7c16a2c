/*
 * Holds the state a Twitter sign-in passes between pages in one shared instance: a token stream,
 * and the intent that carries the web sign-in's result until something reads it.
 */
package com.dalvivex.sdk.platform.module.login.agent;

import android.content.Intent;

import rx.subjects.PublishSubject;

/** Twitter sign-in: the result of the web sign-in waits here as an intent ("twitter_token", empty when it failed). */
public class TwitterLoginAgent {
    /**
     * Eager singleton: every caller shares this one token stream and pending intent.
     */
    public static final TwitterLoginAgent instance = new TwitterLoginAgent();

    /** The Twitter token's stream: a refused sign-in ends it with an error. The page that launches a sign-in sets a new one. */
    public PublishSubject<String> token = PublishSubject.create();
    /**
     * Null until set. Nothing here clears it after a read, so a reader always gets the last intent
     * that was set.
     */
    private Intent pendingIntent;

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
