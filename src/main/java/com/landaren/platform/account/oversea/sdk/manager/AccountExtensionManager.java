package com.landaren.platform.account.oversea.sdk.manager;

/** What a sign-in keeps for a later reactivation: the login type, reactivate ticket and third-party token. */
public final class AccountExtensionManager {
    public static MemoryFields memoryFields;

    public static void setMemoryFields(MemoryFields fields) {
        memoryFields = fields;
    }
}
