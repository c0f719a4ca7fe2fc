/*
 * An alert dialog whose content is a WebView showing an HTML page bundled in the app assets; the
 * WebView is set up in onCreate, so it exists only once the dialog is shown.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

	public AppServiceAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_service_html);
		initView();
	}

	/**
	 * The page renders on a software layer, with GBK as the text encoding for pages that declare
	 * none. Any exception while configuring or loading is printed, and the dialog stays open.
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.app_service_webview);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		try {
			mWebView.getSettings().setDefaultTextEncodingName("GBK");
			mWebView.setBackgroundColor(Color.WHITE);
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.loadUrl("file:///android_asset/html/calberio_agreement.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
