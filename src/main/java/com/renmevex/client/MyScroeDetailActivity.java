/*
 * Shows a help page about earning points ("怎样获取积分"), loaded from the app's bundled assets into a
 * WebView under a centred white title.
 */
package com.renmevex.client;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

public class MyScroeDetailActivity extends BaseActivity {
	private WebView webView;

	private void initActionBar(){
		TextView titleView=new TextView(getApplicationContext());
		titleView.setText("怎样获取积分");
		titleView.setTextSize(20);
		titleView.setTextColor(0xFFFFFFFF); 
		ActionBar.LayoutParams layParams=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layParams.gravity=Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView,layParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	private void initViews(){
		webView=(WebView)findViewById(R.id.scroe_context);
		loadPage();
	}
	
	/**
	 * Pages without a declared charset are read as GBK, and JavaScript is enabled for the page.
	 * The colour-0 background and zero alpha make the WebView transparent, and the WebChromeClient
	 * handles the page's browser UI events. Any exception is printed, and the view stays empty.
	 */
	private void loadPage(){
		try {
			WebSettings setting=webView.getSettings();
			setting.setDefaultTextEncodingName("GBK");
			setting.setJavaScriptEnabled(true);
			webView.setBackgroundColor(0);
			webView.getBackground().setAlpha(0);
			
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl("file:///android_asset/html/scroe.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroe_detail); 
		initActionBar();
		initViews();
	}
	
	

}
