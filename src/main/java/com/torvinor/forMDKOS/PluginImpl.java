/*
 * Base class of a channel plugin. The SDK registers callbacks through the setters and then calls
 * the actions, and the plugin reports back through the stored callbacks. Every action here is an
 * empty default and every query returns a fixed answer, so a subclass overrides only what its
 * channel supports. The callback fields are protected so subclasses can answer directly, and each
 * stays null until its setter has been called.
 */
package com.torvinor.forMDKOS;

import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.callback.PayCallback;
import com.dalvivex.sdk.platform.callback.ProductPriceCallback;
import com.dalvivex.sdk.platform.callback.UserCenterCallback;
import com.torvinor.forMDKOS.module.abstraction.IPayModule;
import com.torvinor.module.platform.data.GameData;

import java.util.HashMap;

/**
 * A channel's plugin, loaded by class name: the class has a static getInstance(). The SDK sets a
 * callback before each call; the plugin answers through it. What a channel does not offer stays
 * as here.
 */
public class PluginImpl {
    protected UserCenterCallback userCenterCallback;
    protected InitCallback initCallback;
    protected LoginCallback loginCallback;
    protected LogoutCallback logoutCallback;
    /**
     * Switching role reuses the logout callback type, but keeps it in a field of its own.
     */
    protected LogoutCallback switchRoleCallback;
    protected BindCallback bindCallback;
    protected PayCallback payCallback;
    protected ProductPriceCallback productPriceCallback;
    /**
     * Product info reuses the price callback type in a separate field, so price answers and info
     * answers can go to different receivers.
     */
    protected ProductPriceCallback productInfoCallback;
    protected IPayModule.PromotionalMessageCallback promotionalMessageCallback;
    protected IMiHoYoSDKNotifyCallback notifyCallback;

    public void setUserCenterCallback(UserCenterCallback callback) { userCenterCallback = callback; }

    public void setInitCallback(InitCallback callback) { initCallback = callback; }

    public void setLoginCallback(LoginCallback callback) { loginCallback = callback; }

    public void setLogoutCallback(LogoutCallback callback) { logoutCallback = callback; }

    public void setSwitchRoleCallback(LogoutCallback callback) { switchRoleCallback = callback; }

    public void setBindCallback(BindCallback callback) { bindCallback = callback; }

    public void setPayCallback(PayCallback callback) { payCallback = callback; }

    public void setProductPriceCallback(ProductPriceCallback callback) { productPriceCallback = callback; }

    public void setProductInfoCallback(ProductPriceCallback callback) { productInfoCallback = callback; }

    public void setPromotionalMessageCallback(IPayModule.PromotionalMessageCallback callback) { promotionalMessageCallback = callback; }

    public void setNotifyCallback(IMiHoYoSDKNotifyCallback callback) { notifyCallback = callback; }

    /** A logout type code, 100-104. */
    public int getLogoutType() { return 103; }

    /** An exit type code, 200-202. */
    public int getExitType() { return 201; }

    /**
     * By default there is no user center, and the bind state and the masked name are both null.
     */
    public boolean hasUserCenter() { return false; }

    public String getBindState() { return null; }

    public String getAsteriskName(HashMap<String, String> params) { return null; }

    public void onAppForward() {}

    public void onDestroy() {}

    /**
     * The lifecycle and account actions below do nothing by default; a channel that overrides one
     * answers through the callback set for it, for example login through loginCallback.
     */
    public void init() {}

    public void login() {}

    public void logout() {}

    public void switchRole(HashMap<String, String> params) {}

    public void bind() {}

    public void guardian() {}

    public void realName() {}

    public void openUserCenter() {}

    public void onLevelUp(GameData gameData) {}

    public void onEnterGame(GameData gameData) {}

    /**
     * The order details arrive as separate strings, and the amount is a boxed Integer that may be
     * null.
     */
    public void pay(Integer amount, String gameProductId, String productName, String productDesc, String expend,
                    String orderId, String currency, String foreignSerial, String encodeOrder, String goodsPlat,
                    String bizMeta, GameData gameData) {}

    public void getProductList(String currency, String data) {}

    public void setProducts(String data) {}

    public void showPromotionalMessage() {}

    /**
     * The environment and the language are set on the plugin with no callback in return.
     */
    public void setEnv(String env) {}

    public void setLanguage(HashMap<String, String> params) {}
}
