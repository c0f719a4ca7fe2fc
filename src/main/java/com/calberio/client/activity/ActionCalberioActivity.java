package com.calberio.client.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmevex.client.R;

import greendroid.app.GDActivity;

/**
 * A news page of the home banners: the page at the "url" extra, under the action bar's title.
 */
public class ActionCalberioActivity extends GDActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.action_calberio);

		WebView webView = (WebView) findViewById(R.id.action_calberio_webview);
		// Links open inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
