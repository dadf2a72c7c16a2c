/*
 * Tells the game that the user center page has closed.
 */
package com.dalvivex.sdk.platform.callback;

public interface UserCenterCallback {
    void onClose();
}
