/*
 * Keeps one process-wide store of the signed-in user's values, read and written key by key, with
 * each setter committing at once. Screens read it to prefill fields, and the password change
 * writes the new check key to it. Unset strings come back empty and unset numbers as 0, which
 * callers such as the stature screen treat as no value.
 */
package com.elmevel.login_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The signed-in user's account and profile, kept in the "login" preferences. */
public class LoginPreferences {

    private static LoginPreferences instance;
    private final SharedPreferences preferences;

    private LoginPreferences(Context context) {
        // Holds the application context's preferences, so the singleton keeps no reference to
        // whichever activity first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads asking first cannot both create an instance; later contexts
     * are ignored.
     */
    public static synchronized LoginPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new LoginPreferences(context);
        }
        return instance;
    }

    /** This installation's id, made on first use. */
    public String getDeviceId() {
        String id = preferences.getString("deviceId", null);
        if (id == null) {
            // The random UUID stays the same across runs until the app's data is cleared, because
            // it is stored before being returned.
            id = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }

    public String getCheckKey() {
        return preferences.getString("checkKey", "");
    }

    public void setCheckKey(String checkKey) {
        // commit writes synchronously, so the value is on disk once this returns.
        preferences.edit().putString("checkKey", checkKey).commit();
    }

    public String getNick() {
        return preferences.getString("nick", "");
    }

    public void setNick(String nick) {
        preferences.edit().putString("nick", nick).commit();
    }

    public int getBirthday() {
        return preferences.getInt("birthday", 0);
    }

    public void setBirthday(int year) {
        preferences.edit().putInt("birthday", year).commit();
    }

    public String getSex() {
        return preferences.getString("sex", "");
    }

    public void setSex(String sex) {
        preferences.edit().putString("sex", sex).commit();
    }

    public int getBodyHeight() {
        return preferences.getInt("bodyHeight", 0);
    }

    public void setBodyHeight(int height) {
        preferences.edit().putInt("bodyHeight", height).commit();
    }

    public int getBodyWeight() {
        return preferences.getInt("bodyWeight", 0);
    }

    public void setBodyWeight(int weight) {
        preferences.edit().putInt("bodyWeight", weight).commit();
    }

    public String getCity() {
        return preferences.getString("city", "");
    }

    public void setCity(String city) {
        preferences.edit().putString("city", city).commit();
    }
}
