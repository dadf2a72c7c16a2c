/*
 * Each constant carries a fixed raw code, 0 to 4 in declaration order, kept apart from ordinal so
 * that reordering the constants would not change the codes.
 */
package com.landaren.platform.account.oversea.sdk;

/** What a risk verification is for, with the code its reports carry. */
public enum RiskVerifyActionType {
    TYPE_PWD_ACCOUNT(0),
    TYPE_GOOGLE(1),
    TYPE_FB(2),
    TYPE_TWITTER(3),
    TYPE_AUTH_TICKET(4);

    private final int rawType;

    RiskVerifyActionType(int rawType) {
        this.rawType = rawType;
    }

    public int getRawType() {
        return rawType;
    }
}
