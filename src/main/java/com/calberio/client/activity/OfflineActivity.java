/*
 * Sends the start-timer broadcast each time this static offline screen resumes, and the stop-timer
 * broadcast on stop only when isAppOnForeground() reports false.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renmevex.client.R;

import greendroid.app.GDActivity;

public class OfflineActivity extends GDActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_offline);
		setTitle(R.string.offline_introduce);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()){
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

}
