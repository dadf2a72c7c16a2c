/*
 * Declares the account operations a platform module must offer. Sign-in, sign-out, guest binding,
 * role switch and the user center report through platform callbacks. The name getter, the two type
 * getters and the user-center check return their answer directly. Notify callbacks are added one
 * at a time and read back together as a list.
 */
package com.torvinor.forMDKOS.module.abstraction;

import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.callback.UserCenterCallback;

import java.util.List;

/** The platform's account system, as the forMDKOS modules offer it. */
public interface IAccountModule {
    void login(LoginCallback callback);

    void logout(LogoutCallback callback);

    String getAsteriskName();

    void bindGuest(BindCallback callback);

    void switchRole(LogoutCallback callback);

    void doRealName();

    void doGuardian();

    void openUserCenter(UserCenterCallback callback);

    boolean hasUserCenter();

    int getExitType();

    int getLogoutType();

    void exit();

    List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks();

    void registerNotifyCallbacks(IMiHoYoSDKNotifyCallback notifyCallback);
}
