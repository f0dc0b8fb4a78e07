/*
 * Writes a message to Android's log at info level under the given tag.
 */
package com.elmevel.login_sdk.util;

import android.util.Log;

public final class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
