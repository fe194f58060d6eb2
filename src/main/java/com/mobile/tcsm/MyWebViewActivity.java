package com.mobile.tcsm;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivaren.samecitybusiness.R;

/**
 * Shows the web page of the "URL" extra (a link tapped in a chat message). A link without a
 * scheme gets "http://". Back goes back in the page history first.
 */
public class MyWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void init() {
		String url = getIntent().getStringExtra("URL");
		if (url != null && !url.matches("(?i)^https?://.*")) {
			url = "http://" + url;
		}
		setTitleString(url);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitleString(title);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.my_webview;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

}
