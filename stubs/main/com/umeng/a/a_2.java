// Stand-in for the Umeng analytics SDK (not served): a page's resume and pause are only logged.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    /** The page is paused. */
    public static void a(Context context) {
        Log.d("analytics", "pause " + context.getClass().getSimpleName());
    }

    /** The page is resumed. */
    public static void b(Context context) {
        Log.d("analytics", "resume " + context.getClass().getSimpleName());
    }
}
