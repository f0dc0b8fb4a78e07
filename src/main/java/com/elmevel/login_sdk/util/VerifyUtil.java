/*
 * Checks passwords and user names against whole-string patterns and turns service error codes into
 * messages.
 */
package com.elmevel.login_sdk.util;

import java.util.regex.Pattern;

/** Input rules of the login screens and the texts of the login service's error codes. */
public final class VerifyUtil {

    /**
     * 6 to 16 letters, digits or underscores; abc12 fails at five characters.
     */
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9_]{6,16}");
    /**
     * Also admits the common CJK ideograph range, 1 to 16 characters in all.
     */
    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9_\\u4e00-\\u9fa5]{1,16}");

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkUserName(String name) {
        return name != null && USER_NAME.matcher(name).matches();
    }

    public static String getMsg(int code) {
        switch (code) {
            case 1:
                return "密码错误";
            case 2:
                return "用户不存在";
            case 3:
                return "登录已失效，请重新登录";
            default:
                // Unlisted codes keep the number in the text, e.g. 7 ends in (7).
                return "未知错误(" + code + ")";
        }
    }
}
