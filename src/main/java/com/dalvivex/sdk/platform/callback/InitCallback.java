/*
 * Reports initialisation: plain success, or failure with a text description.
 */
package com.dalvivex.sdk.platform.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(String desc);
}
