/*
 * Shows a fixed web page in a WebView. onCreateView inflates the layout, initViews attaches a
 * TipsWebViewClient bound to this fragment, and then the page is loaded.
 */
package com.elmevel.bloodglucosemeter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class TipsFragment extends BaseFragment implements View.OnClickListener {
	
	private WebView webView;
	private String url;

	@Override
	protected final void initViews() {
		webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setWebViewClient(new TipsWebViewClient(this));
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.record_tips, container, false);
		// initViews must run before loadUrl, because webView is assigned there.
		initViews();
		url = "http://zh.wikipedia.org/wiki/%E8%A1%80%E7%B3%96";
		webView.loadUrl(url);
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
