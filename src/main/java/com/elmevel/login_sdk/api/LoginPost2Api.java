package com.elmevel.login_sdk.api;

import org.json.JSONException;

/** Calls to the login service. */
public interface LoginPost2Api {
    /** params: device id, user id, check key, current and new password hashes. */
    ChangePassword getChangePassword(String[] params) throws JSONException;

    /** Asks the service to reset the account's password; returns its message. */
    String getFindPassword(String account) throws JSONException;
}
