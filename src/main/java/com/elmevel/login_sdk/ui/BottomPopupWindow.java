/*
 * Builds a full-width popup whose content is a vertical column of buttons added one by one, shown
 * at the bottom of the given parent's window. Callers add buttons, attach their own listeners to
 * the returned ones, then show it. The cancel button's listener is the window itself.
 */
package com.elmevel.login_sdk.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** A column of buttons that slides up from the bottom of the screen. */
public class BottomPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private final LinearLayout buttons;

    public BottomPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        setContentView(buttons);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input and the back key closes it.
        setFocusable(true);
    }

    /**
     * Buttons appear in the order added; this method leaves the click listener unset for the
     * caller to attach.
     */
    public Button addButton(int backgroundRes, String text) {
        Button button = new Button(activity);
        button.setBackgroundResource(backgroundRes);
        button.setText(text);
        buttons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** A last button that only closes the window. */
    public Button addCancelButton(int backgroundRes, String text) {
        Button button = addButton(backgroundRes, text);
        button.setOnClickListener(this);
        return button;
    }

    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void cancelPopupWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        cancelPopupWindow();
    }
}
