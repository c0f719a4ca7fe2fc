/*
 * Shows the about screen: a centred custom title, the app version and a hidden diagnostics area.
 * onCreate loads the layout and calls setupViews. setupViews sets up the action bar and version
 * line, then bindViews maps stored settings onto the log and autoconfig toggles, and refreshInfo
 * fills the diagnostics text. Both toggle sections stay hidden while their stored value equals -2,
 * the fallback passed to each getInt call. Analytics page tracking is opened in onResume and
 * closed in onPause.
 */
package com.renmevex.client;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.TopActivityHelper;
import com.renmevex.client.market.MarketConfig;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.data.Analytics;
import com.calberio.sdk.util.SdkPreferences;

import net.simonvt.menudrawer.a.a;

public class AboutActivity extends SherlockActivity {

	/**
	 * Diagnostics text written by refreshInfo; bindViews shows or hides it together with the log
	 * section.
	 */
	TextView eggsText;
	private TextView versionText;

	View logPart;
	View autoconfigPart;
	View eggsPart;
	CheckBox logCheckbox;
	CheckBox autoconfigCheckbox;

	int eggClicks = 0;
	long lastEggClick = 0;

	/**
	 * eggsText is looked up before the try block, so refreshInfo can still fill it when the
	 * version lookup throws.
	 */
	private void setupViews() {
		eggsText = (TextView) findViewById(R.id.eggs_txt);
		try {
			// The custom display flag is only set on API 14 and later; setTitleView supplies the
			// custom view afterwards.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getSupportActionBar().setDisplayShowCustomEnabled(true);
			}
			getSupportActionBar().setHomeButtonEnabled(true);
			a drawerToggle = new a(this);
			drawerToggle.a();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			versionText = (TextView) findViewById(R.id.about_version);
			// The label and the version name are joined with a tab, for example "Version" + "\t" +
			// "2.1.0".
			versionText.setText(getResources().getString(
					R.string.version_number)
					+ "\t" + TopActivityHelper.getVersionName(this));

			// This must come after versionText is assigned, because bindViews attaches a click
			// listener to it. If getVersionName throws, this call is skipped and no toggle
			// listeners are attached.
			bindViews();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		refreshInfo();
	}


	/**
	 * Builds a white 20sp TextView with the given string resource and centres it as the action
	 * bar's custom view.
	 */
	private void setTitleView(int id) {
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setText(id);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(0xffffffff);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;

		getSupportActionBar().setCustomView(titleTextView, p);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setupViews();
		setTitleView(R.string.about);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds the text on each call, as lines like "Device connected:<name>", "key:<key>",
	 * "ChannelId:<id>" and "RanklistId:<id>". It does nothing if the view was not found.
	 */
	final void refreshInfo() {
		if (eggsText != null) {

			StringBuilder sb = new StringBuilder();

			if (DeviceManager.isConnected()) {
				sb.append("Device connected:");
				sb.append(DeviceManager.getCurrentDevice().getName());
				sb.append('\n');
				sb.append("key:");
				sb.append(DeviceManager.getCurrentDevice().getKey());
				sb.append('\n');
			} else {
				// When no device is connected, the first two lines are written with fixed text, so
				// the block always has four lines.
				sb.append("Device connected:false");
				sb.append('\n');
				sb.append("Key:");
				sb.append("YOUR_SECURITY_KEY");
				sb.append('\n');
			}
			
			sb.append("ChannelId:");
			sb.append(MarketConfig.getChannelId());
			sb.append('\n');
			sb.append("RanklistId:");
			sb.append(MarketConfig.getRanklistId());
			sb.append('\n');
			
			eggsText.setText(sb.toString());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The activity finishes, but the event still goes on to the superclass, whose result
			// is returned.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Each stored setting is tri-state: -2 hides its section, -1 unchecks the box and 1 checks it.
	 * Any other value leaves the box as the layout set it.
	 */
	private void bindViews(){
		logPart = findViewById(R.id.log_part);
		logCheckbox = (CheckBox) findViewById(R.id.log_checkbox);
		autoconfigPart = findViewById(R.id.autoconfig_part);
		autoconfigCheckbox = (CheckBox) findViewById(R.id.autoconfig_checkbox);
		
		eggsPart = findViewById(R.id.eggs_part);
		
		// log setting
		int logState = PhoneHelper.getInstance(getApplicationContext()).getInt("OpenLog", -2);
		Logger.debug("large", "openLog:" + logState);
		// The log setting also decides whether the diagnostics text is visible.
		if (logState == -2) {
			logPart.setVisibility(View.INVISIBLE);
			eggsText.setVisibility(View.INVISIBLE);
		} else {
			logPart.setVisibility(View.VISIBLE);
			eggsText.setVisibility(View.VISIBLE);
			
			if (logState == -1) {
				logCheckbox.setChecked(false);
			} else if (logState == 1) {
				logCheckbox.setChecked(true);
			}
		}

		
		// autoconfig mode setting
		int autoCfgMode = SdkPreferences.getInt("autoconifg_mode_key", -2);
		Logger.debug("large", "autoconfigMode:" + autoCfgMode);
		// Same mapping as the log setting, but read from the SDK preferences and affecting only
		// the autoconfig section.
		if (autoCfgMode == -2) {
			autoconfigPart.setVisibility(View.INVISIBLE);
		} else {
			autoconfigPart.setVisibility(View.VISIBLE);
			if (autoCfgMode == -1) {
				autoconfigCheckbox.setChecked(false);
			} else if (autoCfgMode == 1) {
				autoconfigCheckbox.setChecked(true);
			}
		}
		
		// Listeners are attached after setChecked, so the initial state set from preferences does
		// not fire them.
		logCheckbox.setOnCheckedChangeListener(new LogCheckListener(this));
		autoconfigCheckbox.setOnCheckedChangeListener(new AutoconfigCheckListener(this));
		versionText.setOnClickListener(new VersionClickListener(this));
	}
	
	@Override
	protected void onPause() {
		// The page end is recorded before super.onPause, mirroring onResume, which records the
		// page start before super.onResume.
		Analytics.onPageEnd(AboutActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onResume(this);
		Analytics.onPageStart(AboutActivity.class.getSimpleName());
		super.onResume();
	}
	

}
