/*
 * Wraps every screen built on it in one layout: a title bar with a title, a left item and a right
 * item, above a content area. The setContentView overrides fill that content area instead of the
 * whole window. Subclasses call onCreate first, then set the title, the items and the listener,
 * then their content layout. Both title items share one listener, which tells them apart by view
 * id. The first screen created also sets up the image loader with its default configuration for
 * the process.
 */
package com.elmevel.login_sdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the SDK's screens: a title bar with a left and a right item above the content.
 */
public class BaseActivity extends Activity implements Constants {

    private TextView titleView;
    private TextView leftItem;
    private TextView rightItem;
    private ViewGroup content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is one instance for the whole process, so this check leaves it
        // configured as the first screen set it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Calls the superclass directly because this class's own override puts layouts inside
        // content, which is still null here.
        super.setContentView(R.layout.login_base);
        titleView = (TextView) findViewById(R.id.login_titleTextView);
        leftItem = (TextView) findViewById(R.id.login_itemLeftTextView);
        rightItem = (TextView) findViewById(R.id.login_itemRightTextView);
        // content must be found before any subclass calls setContentView, which is why subclasses
        // call super.onCreate first.
        content = (ViewGroup) findViewById(R.id.login_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears whatever an earlier call put in the content area, so a second call swaps layouts
        // rather than stacking them.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /** The left item shows leftText after leftIcon; the right one rightText after rightIcon. */
    public void setTitleItems(String leftText, Drawable rightIcon, Drawable leftIcon, String rightText) {
        leftItem.setText(leftText);
        leftItem.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        // An item shows when it has text, an icon or both; INVISIBLE rather than GONE keeps its
        // space, so the title does not shift when one side is empty.
        leftItem.setVisibility(leftText != null || leftIcon != null ? View.VISIBLE : View.INVISIBLE);
        rightItem.setText(rightText);
        rightItem.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
        rightItem.setVisibility(rightText != null || rightIcon != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both items get the same listener, so it must check the clicked view's id to know which side
     * was pressed.
     */
    public void setOnTitleItemClickListener(View.OnClickListener listener) {
        leftItem.setOnClickListener(listener);
        rightItem.setOnClickListener(listener);
    }

    public void applyTheme(int themeResId) {
        setTheme(themeResId);
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window's root view token, so the keyboard closes whichever field has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
