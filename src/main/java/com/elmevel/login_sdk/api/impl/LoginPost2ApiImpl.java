/*
 * Implements both service calls over one helper that form-encodes parallel arrays of names and
 * values, posts them, reads the whole reply and parses it as JSON. Each call then turns the
 * reply's code into its result. A network failure gives null, while a reply that is not valid JSON
 * or lacks a code throws JSONException to the caller.
 */
package com.elmevel.login_sdk.api.impl;

import android.content.Context;

import com.elmevel.login_sdk.Constants;
import com.elmevel.login_sdk.api.ChangePassword;
import com.elmevel.login_sdk.api.LoginPost2Api;
import com.elmevel.login_sdk.util.Logger;
import com.elmevel.login_sdk.util.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Posts form fields to the login service and reads its JSON answer. */
public class LoginPost2ApiImpl implements LoginPost2Api, Constants {

    private static LoginPost2ApiImpl instance;

    public static synchronized LoginPost2Api getInstance(Context context) {
        if (instance == null) {
            instance = new LoginPost2ApiImpl();
        }
        return instance;
    }

    @Override
    public ChangePassword getChangePassword(String[] params) throws JSONException {
        // Names and params are paired by position, so params must follow this order.
        JSONObject answer = post(CHANGE_PASSWORD_URL, new String[]{"deviceId", "userId", "ckey", "oldPassword",
                "newPassword"}, params);
        // optString yields an empty string when the reply has no ckey.
        return answer == null ? null : new ChangePassword(answer.getInt("code"), answer.optString("ckey"));
    }

    @Override
    public String getFindPassword(String account) throws JSONException {
        JSONObject answer = post(FIND_PASSWORD_URL, new String[]{"account"}, new String[]{account});
        if (answer == null) {
            return null;
        }
        int code = answer.getInt("code");
        // Code 0 returns the service's own message; any other code becomes local text, e.g. code 2
        // becomes getMsg(2)'s text.
        return code == 0 ? answer.optString("msg") : VerifyUtil.getMsg(code);
    }

    /** The service's JSON answer, or null when it can't be reached. */
    private static JSONObject post(String url, String[] names, String[] values) throws JSONException {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                // Example: names {account} and values {a b} give account=a+b; a null value is sent
                // as an empty field.
                form.append(i == 0 ? "" : "&").append(names[i]).append('=')
                        .append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Output must be enabled before getOutputStream, which also makes the request a
                // POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                // Reading the input sends the request; a status of 400 or more makes this throw
                // IOException, which post turns into null.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.i("LoginPost2ApiImpl", url + ": " + e);
            return null;
        }
    }
}
