/*
 * Maps each platform's own field names onto UserData. Missing fields become empty strings through
 * optString, and input that will not parse gives null.
 */
package com.elmevel.login_sdk.util;

import com.elmevel.login_sdk.models.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the user's profile from each third-party platform's JSON; null when it won't parse. */
public final class JsonParseUtil {

    /** Tencent Weibo: the profile under "data"; its head URL takes a size suffix. */
    public static UserData parseJsonDataTencent(String json) {
        // The profile sits under a nested data object, whose absence throws and so yields null.
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // The suffix is appended even when head is absent, giving just /100.
            return new UserData(data.optString("nick"), data.optString("birth_year"), data.optString("sex"),
                    data.optString("location"), data.optString("head") + "/100");
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static UserData parseJsonDataSina(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // This platform's fields sit at the top level, under screen_name, gender and
            // avatar_large.
            return new UserData(data.optString("screen_name"), data.optString("birth_year"),
                    data.optString("gender"), data.optString("location"), data.optString("avatar_large"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static UserData parseJsonDataQq(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // The year and city fields fill the birth year and location here.
            return new UserData(data.optString("nickname"), data.optString("year"), data.optString("gender"),
                    data.optString("city"), data.optString("figureurl_qq_2"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
