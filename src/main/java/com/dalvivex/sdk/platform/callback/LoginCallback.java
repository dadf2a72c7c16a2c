/*
 * Ends each login once: success with params, failure with code and message, or cancel.
 */
package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.module.login.LoginCallbackParams;

/** The game-facing login result. */
public interface LoginCallback {
    void onSuccess(LoginCallbackParams params);

    void onFailed(int code, String msg);

    void onCancel();
}
