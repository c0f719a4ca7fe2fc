/*
 * Shows a dialog whose body is a WebView that loads an HTML page bundled in the app's assets. The
 * WebView is configured only in onCreate, so nothing loads before the dialog is first created.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renmevex.client.R;

public class AppServiceAlertDialog extends AlertDialog {

	private WebView mWebView;

	public AppServiceAlertDialog(Context context) {
		super(context);
	}
	
	public AppServiceAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public AppServiceAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void initView() {
		mWebView = (WebView) findViewById(R.id.app_service_webview);
		// This call sits outside the try block, so if the view id is missing, the exception is
		// thrown here rather than caught.
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Any failure while configuring or loading is only printed, and the dialog still shows.
		try {
			mWebView.getSettings().setDefaultTextEncodingName("GBK");	
			mWebView.setBackgroundColor(Color.TRANSPARENT);	
			mWebView.getBackground().setAlpha(0);
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.loadUrl("file:///android_asset/html/calberio_agreement.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_service_html);
		initView();
	}
}
