/*
 * Shows one of two fixed HTML rule pages in a WebView, chosen by the "pageType" intent extra:
 * "user_level" or "integral_rules". Any other value leaves mUrl null, so init skips the WebView
 * setup and no title is set.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renmevex.client.R;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class UserLevelRulesActivity extends GDActivity {
	
	private static final String URL_USER_LEVEL = "http://portal.example/html/userLevel.html"; 
	private static final String URL_INTEGRAL_RULES = "http://portal.example/html/integralRule.html"; 
	
	private String mPageType;
	private String mUrl;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_h5);
		
		mPageType = getIntent().getStringExtra("pageType");

		if(mPageType.equals("user_level")) {
			setTitle(R.string.user_level_introduction);
			mUrl = URL_USER_LEVEL;
		}
		else if(mPageType.equals("integral_rules")) {
			setTitle(R.string.integral_rules);
			mUrl = URL_INTEGRAL_RULES;
		}
		
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView = (WebView) findViewById(R.id.content_view);
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			try {
				// GBK is the fallback charset for pages that declare no encoding of their own.
				mWebView.getSettings().setDefaultTextEncodingName("GBK");
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setBackgroundColor(0xffffffff);
				mWebView.setWebChromeClient(new WebChromeClient());
				mWebView.loadUrl(mUrl);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Starts the shared timer on every resume. onStop stops it only once the app has left the
		// foreground.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
