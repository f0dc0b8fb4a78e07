/*
 * Base for this app's activities: it applies BaseTheme, keeps the activity as activityContext, and
 * starts the window with the keyboard hidden and resizing for it. It also ties subclass work to
 * the lifecycle by calling startWork in onResume and stopWork in onPause.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseActivity extends
        com.elmevel.login_sdk.BaseActivity implements
        View.OnClickListener, BleEventCallback {

    protected Context activityContext;

    public abstract void startWork();

    public abstract void stopWork();

    /** 隐藏软键盘 */
    @Override
    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(R.style.BaseTheme);
        activityContext = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWork();
    }
}
