package com.landaren.platform.account.oversea.sdk.domain.model;

/** The base of every failure the account SDK reports: a code, a text for logs and one for the user. */
public class AccountException extends Exception {
    private final int code;
    private final String debugMsg;
    private final String displayMsg;

    public AccountException(int code, String debugMsg, String displayMsg, Throwable cause) {
        super(debugMsg, cause);
        this.code = code;
        this.debugMsg = debugMsg;
        this.displayMsg = displayMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDebugMsg() {
        return debugMsg;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }
}
