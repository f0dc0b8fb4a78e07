package com.elmevel.login_sdk.api;

/** The login service's answer to a password change: a code (0 success) and the new check key. */
public class ChangePassword {
    private final int code;
    private final String checkKey;

    public ChangePassword(int code, String checkKey) {
        this.code = code;
        this.checkKey = checkKey;
    }

    public int getCode() {
        return code;
    }

    public String getCheckKey() {
        return checkKey;
    }

    @Override
    public String toString() {
        return "ChangePassword{code=" + code + "}";
    }
}
