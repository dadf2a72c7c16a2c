/*
 * Reports how a binding ended: success, failure with code and message, or cancel.
 */
package com.dalvivex.sdk.platform.callback;

/** The guest account's binding result. */
public interface BindCallback {
    void onSuccess();

    void onFailed(int code, String msg);

    void onCancel();
}
