/*
 * One eagerly created instance that stores nothing. getActivity asks ComboApplication on every
 * call, so it reflects the activity current at that moment.
 */
package com.torvinor.framework.base;

import android.app.Activity;

import com.torvinor.openapi.ComboApplication;

/** The SDK's running state: the activity it shows on. */
public class SDKConfig {
    public static final SDKConfig instance = new SDKConfig();

    public static SDKConfig getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return ComboApplication.getCurrentActivity();
    }
}
