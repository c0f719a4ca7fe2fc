/*
 * Splash screen that reuses the about layout with its version, contact and extra sections hidden.
 * On creation it starts the background service. Each onStart schedules a SplashDelayTask for 1.5
 * seconds later. The back key is blocked, and page views are reported to MobclickAgent in onResume
 * and onPause.
 */
package com.renmevex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.calberio.client.activity.MainActivity;
import com.calberio.client.server.RenmevexService;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {
	
    /**
     * Starts the main screen but does not finish this activity.
     */
    final void openMainActivity() {
		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(mainIntent);
    }
	
	private void startRenmevexService() {
		Intent i = new Intent(getApplicationContext(), RenmevexService.class);
		startService(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.about_layout);
		findViewById(R.id.about_version).setVisibility(View.GONE);
		findViewById(R.id.contact_me).setVisibility(View.GONE);
		findViewById(R.id.eggs_part).setVisibility(View.GONE);
		startRenmevexService();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not passed to the superclass, so its default back handling is skipped and the
		// splash stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			return false; 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new Handler is made on every onStart and nothing cancels the posted task. Each start
		// therefore schedules its own SplashDelayTask.
		Handler h = new Handler();
		h.postDelayed(new SplashDelayTask(this), 1500L);
	}
	
	@Override
	protected void onPause() {
		// Page end is reported before the session pause, the reverse of the order in onResume.
		MobclickAgent.onPageEnd(WelcomeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(WelcomeActivity.class.getSimpleName());
		super.onResume();
	}
}
