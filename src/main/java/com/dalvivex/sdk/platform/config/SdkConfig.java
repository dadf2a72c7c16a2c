/*
 * Holds the account layer's process-wide state in one instance: the signed-in account, from which
 * the account id and type are read, and the shared init switches. The language is read from the
 * device's default locale each time it is asked. Device details come from SDKInfo through a
 * GameConfig made on each call.
 */
package com.dalvivex.sdk.platform.config;

import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.landaren.combo.info.SDKInfo;

import java.util.Locale;

/** The account layer's state: the signed-in account, the language, the device. */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    private AccountEntity currentAccountEntity;
    private AccountEntity tempAccountEntity;
    private final InitConfig initConfig = new InitConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public AccountEntity getCurrentAccountEntity() {
        return currentAccountEntity;
    }

    public void setCurrentAccountEntity(AccountEntity currentAccountEntity) {
        this.currentAccountEntity = currentAccountEntity;
    }

    public void clearCurrentAccountEntity() {
        currentAccountEntity = null;
    }

    public AccountEntity getTempAccountEntity() {
        return tempAccountEntity;
    }

    /**
     * Both return null while no account is set; the type is its number as text, such as "3" for a
     * guest.
     */
    public String getAccountId() {
        return currentAccountEntity == null ? null : currentAccountEntity.getUid();
    }

    public String getAccountType() {
        return currentAccountEntity == null ? null : String.valueOf(currentAccountEntity.getType());
    }

    public GameConfig getGameConfig() {
        return new GameConfig();
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public static class GameConfig {
        public String getDeviceId() {
            String id = SDKInfo.INSTANCE.deviceId();
            // A null device id becomes "".
            return id == null ? "" : id;
        }
    }

    /** The game's init switches; the age-rating logo is off unless set. */
    public static class InitConfig {
        public boolean enableLogo18;
    }
}
