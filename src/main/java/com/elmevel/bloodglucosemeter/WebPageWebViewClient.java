/*
 * Loads every clicked link inside the activity's own WebView.
 */
package com.elmevel.bloodglucosemeter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageWebViewClient extends WebViewClient {
    
    final WebViewActivity activity;
    
    WebPageWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The WebView loads the URL itself, and returning true stops any other handling.
        view.loadUrl(url);
        return true;
    }
}
