/*
 * Back-key handler that steps the WebView back through its history while it has history.
 */
package com.elmevel.bloodglucosemeter;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

final class WebBackKeyListener implements View.OnKeyListener {
    
    final WebViewActivity activity;
    
    private final WebView webView;
    
    WebBackKeyListener(WebViewActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        boolean handled = false;
        // Only the key-down event acts, so one press goes back one page rather than two.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        // Returns false when there is no history, so the default back handling still runs.
        return handled;
    }
}
