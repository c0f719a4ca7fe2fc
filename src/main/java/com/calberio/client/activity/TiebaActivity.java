/*
 * Shows a fixed forum web page in a WebView with JavaScript and zoom enabled and GBK as the
 * default text encoding. A waiting dialog is shown while each page loads, and a toast with the
 * error code appears on a load error. With no network, the WebView is hidden and an info text is
 * shown instead. Resume and stop send the same timer broadcasts and analytics calls as the other
 * screens.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.client.utils.WifiHelper;
import com.calberio.client.view.WaitingAlertDialog;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class TiebaActivity extends GDActivity {

	private WebView mWebView;
	private TextView popInfo;
	private WaitingAlertDialog mWaitingAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.tieba_baidu);
		setActionBarContentView(R.layout.activity_tieba);

		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		popInfo = (TextView) findViewById(R.id.pop_info);
		mWebView = (WebView) findViewById(R.id.content_view);
		// Created once and reused for every page start and finish.
		if (mWaitingAlertDialog == null) {
			mWaitingAlertDialog = new WaitingAlertDialog(this);
		}
		String url = "http://tieba.baidu.com/f?kw=%C0%B1%BD%B7%BF%EC%B4%F2&fr=index&pn=0&&qq-pf-to=pcqq.discussion";
		// A state of -1 selects the offline view. Any other value loads the page.
		if (WifiHelper.getNetworkState(getApplicationContext()) == -1) {
			mWebView.setVisibility(View.GONE);
			popInfo.setVisibility(View.VISIBLE);
		} else {
			try {
				// GBK is used only for pages that do not declare their own encoding.
				mWebView.getSettings().setDefaultTextEncodingName("GBK");
				mWebView.getSettings().setSupportZoom(true); 
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setBackgroundColor(Color.WHITE);
				// The client is set before loadUrl so that the very first load already shows and
				// dismisses the dialog.
				mWebView.setWebViewClient(new MessageWebViewClient());
				mWebView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class MessageWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Called for every navigation inside the WebView, so each new page shows the dialog
			// again until it finishes.
			mWaitingAlertDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWaitingAlertDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The dialog is dismissed here too, so a failed load does not leave it open.
			mWaitingAlertDialog.dismiss();
			Toast.makeText(TiebaActivity.this, getString(R.string.server_error) + ",errorCode" + errorCode,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
}
