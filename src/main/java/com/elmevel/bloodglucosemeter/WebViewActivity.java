/*
 * Shows a web page in a WebView set as the activity's content, taking the title and URL from the
 * intent extras "title" and "url", with a back item in the title bar that closes the screen.
 * startWork and stopWork report resume and pause to the analytics agent.
 */
package com.elmevel.bloodglucosemeter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

/**
 * 应用程序WebView显示
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the zoom animation replaces the default exit transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		setTitleText(title);
		setTitleItems(getString(R.string.back), null, getResources().getDrawable(R.drawable.selector_arrow_left), null);
		setOnTitleItemClickListener(this);

		WebView webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		int versionCode = 1;
		try {
			// A failed lookup leaves versionCode at 1.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// user agent is "<package name>:<version code>"
		settings.setUserAgentString(getPackageName() + ":" + versionCode);
		// Page navigation goes through WebPageWebViewClient and key presses on the page through
		// WebBackKeyListener.
		webView.setWebViewClient(new WebPageWebViewClient(this));
		webView.setOnKeyListener(new WebBackKeyListener(this, webView));
		webView.loadUrl(url);
		webView.requestFocus();

		setContentView(webView);
	}

	@Override
    public final void startWork() {
    	MobclickAgent.onResume(this);
    }

    @Override
    public final void stopWork() {
    	MobclickAgent.onPause(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_itemLeftTextView:
			finish();
			break;
		}

	}
}
