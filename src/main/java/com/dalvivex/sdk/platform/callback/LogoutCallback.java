/*
 * Reports sign-out; both outcomes carry a code and message in LogoutResultEntity.
 */
package com.dalvivex.sdk.platform.callback;

import com.dalvivex.sdk.platform.entity.LogoutResultEntity;

public interface LogoutCallback {
    void onLogoutSuccess(LogoutResultEntity logoutResultEntity);

    void onLogoutFailed(LogoutResultEntity logoutResultEntity);
}
