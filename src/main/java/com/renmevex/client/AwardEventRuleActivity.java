/*
 * Shows an event's rules by loading the URL from the "ruleUrl" intent extra into a transparent
 * WebView under a centred action bar title.
 */
package com.renmevex.client;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.LayoutParams;

public class AwardEventRuleActivity extends BaseActivity {
	private WebView ruleWebView;
	private String ruleUrl = "";

	private void initActionBar() {
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(R.string.event_rule);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		LayoutParams layout = new LayoutParams(
    			LayoutParams.WRAP_CONTENT,
    			LayoutParams.WRAP_CONTENT
    			);
    	layout.gravity=Gravity.CENTER;
    	getSupportActionBar().setCustomView(titleView, layout);
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	private void initViews(){
		ruleWebView = (WebView)this.findViewById(R.id.award_event_rule_webview);
		ruleWebView.setBackgroundColor(0);
	}
	/**
	 * ruleWebView is looked up in initViews, so loadRule must run after it.
	 */
	private void loadRule(){
		this.ruleUrl = this.getIntent().getStringExtra("ruleUrl");
		ruleWebView.loadUrl(ruleUrl);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar title is set before setContentView, and the WebView is looked up after
		// it.
		initActionBar();
		setContentView(R.layout.award_event_rule);
		initViews();
		loadRule();
	}
}
