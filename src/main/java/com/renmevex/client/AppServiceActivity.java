/*
 * Shows the terms-of-service layout under a centred white title built in the action bar's custom
 * view.
 */
package com.renmevex.client;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

public class AppServiceActivity extends BaseActivity {
	/**
	 * Unlike the about screen, the custom display flag is set here after the view, with no API
	 * level check.
	 */
	private void setupActionBar() {
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setText(R.string.calberio_terms_service);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(0xffffffff);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleTextView, p);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_service_terms);
		setupActionBar();
	}
}
