/*
 * Defines the page contract that SdkActivity drives by reflection. Subclasses need a public
 * constructor that takes the host and its intent. They receive the host's create, resume, destroy,
 * back and finish calls. By default, back finishes the host and finishing shows no transition.
 */
package com.dalvivex.sdk.platform.module;

import android.content.Intent;

import com.dalvivex.sdk.platform.SdkActivity;

/** A page of the SDK, run inside the {@link SdkActivity} that hosts it. */
public abstract class BaseActivity {
    protected final SdkActivity mSdkActivity;
    private final Intent intent;

    public BaseActivity(SdkActivity sdkActivity, Intent intent) {
        this.mSdkActivity = sdkActivity;
        this.intent = intent;
    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    public Intent getIntent() {
        return intent;
    }

    public void onCreate() {
    }

    /** The page is in front again. */
    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Back the page did not intercept closes it. */
    public void onBackPressed(boolean clearTop) {
        mSdkActivity.finish();
    }

    /** True when the page handled back itself. */
    public boolean interceptBackPressed() {
        // When this returns false, the host calls onBackPressed(false) next.
        return false;
    }

    /** Runs right after the host finishes: no transition by default. */
    public void onExitAnim() {
        mSdkActivity.overridePendingTransition(0, 0);
    }
}
