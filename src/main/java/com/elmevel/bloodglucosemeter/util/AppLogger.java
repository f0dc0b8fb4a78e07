/*
 * Forwards an error message and its throwable to Android's Log.e.
 */
package com.elmevel.bloodglucosemeter.util;

import android.util.Log;

public final class AppLogger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
