/*
 * Gives a button a fresh two-state background, a darker green while pressed and a lighter green
 * otherwise, with white text.
 */
package com.elmevel.login_sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/** Backgrounds of the SDK's buttons: a darker shade while pressed. */
public final class DrawableFactory {
    private static DrawableFactory instance;

    public static synchronized DrawableFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DrawableFactory();
        }
        return instance;
    }

    public void setButtonDrawable(Button button) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(0x1b, 0x5e, 0x20)));
        // The empty state set matches every state, and a StateListDrawable uses the first match,
        // so this entry must stay after the pressed one or the pressed shade never shows.
        background.addState(new int[0], new ColorDrawable(Color.rgb(0x2e, 0x7d, 0x32)));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }
}
