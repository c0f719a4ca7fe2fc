/*
 * Shows the help and feature-introduction page in a WebView. It first fetches the page address
 * over HTTPS, sending the manufacturer key and the app's version code and name. The result is
 * passed to a main-thread Handler, which either loads the page or shows a failure toast. Links
 * open inside the same WebView, and currentUrl records them, so the action bar item can go back to
 * the main page before it closes the screen.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestFaqUrlListener;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.WifiHelper;
import com.calberio.client.view.WaitingAlertDialog;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class FunctionFaqActivity extends GDActivity {

	/**
	 * Message codes for mHandler: success loads mFaqUrl into the WebView, failure only shows a
	 * toast.
	 */
	private static final int MSG_GET_URL_SUCCESS = 256;
	private static final int MSG_GET_URL_FAILED = 512;

	private WebView mWebView;
	/**
	 * The address that loadFaq will load next. mainUrl keeps the first fetched address, and
	 * currentUrl tracks the page being shown.
	 */
	private String mFaqUrl;
	private WaitingAlertDialog mWaitingAlertDialog;
	private String currentUrl;
	private String mainUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.function_introduce);

		getGDActionBar().setOnActionBarListener(new ActionBar.OnActionBarListener() {

			@Override
			public void onActionBarItemClicked(int position) {

				// The main page is reloaded only when one was fetched, the user has moved away
				// from it, and Wi-Fi or mobile data is available. In every other case the screen
				// closes.
				if (mainUrl != null && !currentUrl.equals(mainUrl)
						&& (WifiHelper.isWifiAvailable(FunctionFaqActivity.this.getApplicationContext())
								|| WifiHelper.isMobileConnected(FunctionFaqActivity.this.getApplicationContext()))) {
					mFaqUrl = mainUrl;
					currentUrl = mainUrl;
					mHandler.sendEmptyMessage(MSG_GET_URL_SUCCESS);
				} else {
					FunctionFaqActivity.this.finish();
				}
			}
		});
		setActionBarContentView(R.layout.activity_h5);
		mWebView = (WebView) findViewById(R.id.content_view);
		// Exceptions such as a failed package-info lookup while building the request are turned
		// into the failure message.
		try {
			requestFaqUrl();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_GET_URL_FAILED);
		}
	}

	/**
	 * The waiting dialog is reused across calls. The callback closes it after both success and
	 * failure.
	 */
	private void requestFaqUrl() throws Exception {
		if (mWaitingAlertDialog == null)
			mWaitingAlertDialog = new WaitingAlertDialog(this);
		mWaitingAlertDialog.show();
		GameManagerHttps.getInstance(getApplicationContext()).requestFaqUrl(CalberioApplication.RECOMMEND_URL,
				DeviceManager.getManufacturerKey(getApplicationContext()),
				"" + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
				this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "",
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestFaqUrlListener() {

					@Override
					public void OnRequestFaqUrl(String url, int state) {
						// A state of 0 with a non-empty address counts as success and resets all
						// three address fields to it.
						if (state == 0 && !TextUtils.isEmpty(url)) {
							mFaqUrl = url;
							mainUrl = url;
							currentUrl = url;
							mHandler.sendEmptyMessage(MSG_GET_URL_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_GET_URL_FAILED);
						}
						mWaitingAlertDialog.dismiss();
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadFaq() {
		// Links are loaded in this WebView instead of an outside browser, and each one is recorded
		// in currentUrl for the action bar check.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				currentUrl = url;
				return true;
			}

		});
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		try {
			mWebView.getSettings().setDefaultTextEncodingName("GBK");
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.setBackgroundColor(Color.WHITE);
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.loadUrl(mFaqUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field when the activity is constructed, so it is bound to the main looper and
	 * runs loadFaq and the toast on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_URL_SUCCESS:
				loadFaq();
				break;
			case MSG_GET_URL_FAILED:
				Toast.makeText(getApplicationContext(), R.string.sorry_for_loading_failed, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(!isAppOnForeground()){
		    sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
