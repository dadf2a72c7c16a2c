/*
 * Carries one event, an account switch; listeners register through LoginManager.
 */
package com.dalvivex.sdk.platform.callback;

/** Unsolicited account events for the game. */
public interface IMiHoYoSDKNotifyCallback {
    void onAccountSwitch();
}
