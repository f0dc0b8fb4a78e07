/*
 * Keeps every link in the tips page inside the same WebView instead of handing it to another app.
 */
package com.elmevel.bloodglucosemeter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TipsWebViewClient extends WebViewClient {
    
    final TipsFragment fragment;
    
    TipsWebViewClient(TipsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        view.loadUrl(url);
        // Returning true marks the URL as handled here after loading it.
        return true;
    }
}
