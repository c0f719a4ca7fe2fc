/*
 * Loads the fixed award12 address into a WebView once on create, with JavaScript enabled,
 * navigation events going to LuckyWebViewClient and a default WebChromeClient.
 */
package com.renmevex.client;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 抽奖游乐界面
 */
public class LuckyActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lucky_main);

		webView = (WebView) findViewById(R.id.luck_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LuckyWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("http://lucky.example:7998/award12");
	}
}
