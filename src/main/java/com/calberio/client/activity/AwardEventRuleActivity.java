/*
 * Shows an event's rules page in a WebView under a fixed title, loading the URL from the intent's
 * "ruleUrl" extra. It sends the same start and stop timer broadcasts as the other award screens.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.renmevex.client.R;

import greendroid.app.GDActivity;

public class AwardEventRuleActivity extends GDActivity {
	
	private WebView mRuleWebView;
	private String mRuleUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.award_event_rule);
		
		setTitle("活动规则");
		initView();
		loadData();
	}
	
	private void initView() {
		mRuleWebView = (WebView) findViewById(R.id.award_event_rule_webview);
	}
	
	private void loadData() {
		// initView must run before this, because it sets mRuleWebView.
		mRuleUrl = getIntent().getStringExtra("ruleUrl");
		mRuleWebView.loadUrl(mRuleUrl);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	sendBroadcast( new Intent("com.renmevex.start.timer"));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if(!isAppOnForeground()){
    		sendBroadcast(new Intent("com.renmevex.stop.timer"));
    	}
    	
    }
}
