// Stand-in for the Umeng analytics SDK (its jar breaks under Robolectric): a page's resume and pause are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    /** The page is paused. */
    public static void onPause(Context context) {
        Log.d("analytics", "pause " + context.getClass().getSimpleName());
    }

    /** The page is resumed. */
    public static void onResume(Context context) {
        Log.d("analytics", "resume " + context.getClass().getSimpleName());
    }
}
