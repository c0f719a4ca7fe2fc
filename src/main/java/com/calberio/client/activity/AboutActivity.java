/*
 * Shows the about screen with the version text and a hidden settings area that rapid taps on the
 * version label reveal or hide. onCreate binds the views through initView, which fills in the
 * version and then calls initHiddenSet. initHiddenSet restores two stored modes that control
 * visibility and checkbox state, and attaches listeners that write those modes back.
 * initEggsTextView fills a diagnostic text block. Resume and stop send timer start and stop
 * broadcasts, and pause and resume report page end and start to analytics.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class AboutActivity extends GDActivity {
	private TextView versionTextView;
	private LinearLayout ll;
	/**
	 * Number of consecutive version taps, each under 200 ms after the previous one; reset to 0
	 * after a slower tap or after a toggle.
	 */
	private int count = 0;
	/**
	 * Time in ms of the previous version tap; it starts at 0, so the first tap always resets
	 * count.
	 */
	private long lastClickedTime = 0;
	private TextView mEggsTxtV;

	private ImageView renmevex;

	private View mLogPart;
	private View mEggsPart;
	private CheckBox mLogCheckBox;

	private CheckBox mAutoconfigCheckBox;
	private View mAutoconfigPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.about_layout);
		initView();
		setTitle(R.string.about);
	}

	@Override
	protected void onResume() {

		// Runs on every resume, so ll and renmevex must already be bound by initView in onCreate.
		// Non-Chinese locales get the English background and no renmevex image.
		if (!Utils.isZh(getApplicationContext())) {
			ll.setBackgroundResource(R.drawable.bg_calberio_about_en);
			renmevex.setVisibility(View.GONE);
		}
		super.onResume();
		// Sent on every resume; the matching stop broadcast comes from onStop.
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
		// The stop-timer broadcast goes out only when isAppOnForeground returns false.
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	/**
	 * initHiddenSet runs inside the try, so if building the version text throws
	 * NameNotFoundException, the hidden controls and the tap listener stay unbound while the
	 * diagnostic text is still filled.
	 */
	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll_about);
		renmevex = (ImageView) findViewById(R.id.image_renmevex);
		mEggsTxtV = (TextView) findViewById(R.id.eggs_txt);
		try {
			versionTextView = (TextView) findViewById(R.id.about_version);
			String versionText = getResources()
					.getString(R.string.version_number) + "\t"
					+ Utils.getVersionCode(this);
			versionTextView.setText(versionText);
			initHiddenSet();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initEggsTextView();
	}

	/**
	 * The null check covers a layout without eggs_txt. When a device is connected, the text shows
	 * that device's name and key; otherwise it shows false and the application's key constant. In
	 * both cases it then shows the channel id, the total ranklist id and the build model.
	 */
	private void initEggsTextView() {
		if (mEggsTxtV != null) {
			StringBuilder sb = new StringBuilder();
			if (DeviceManager.isConnected()) {
				sb.append("Device connected:")
						.append(DeviceManager.getConnectedDevice()
								.getDisplayName()).append('\n');
				sb.append("key:")
						.append(DeviceManager.getConnectedDevice().getKey())
						.append('\n');
			} else {
				sb.append("Device connected:false").append('\n');
				sb.append("Key:").append(CalberioApplication.MANUFACTYREW_KEY)
						.append('\n');
			}
			sb.append("ChannelId:").append(
					GameChannelManager.getChannelId(getApplicationContext()))
					.append('\n');
			sb.append("RanklistId:")
					.append(GameChannelManager.getTotalRankListId()).append('\n');
			sb.append(Build.MODEL);
			mEggsTxtV.setText(sb.toString());
		}
	}

	private void initHiddenSet() {
		mLogPart = findViewById(R.id.log_part);
		mLogCheckBox = (CheckBox) findViewById(R.id.log_checkbox);

		mAutoconfigPart = findViewById(R.id.autoconfig_part);
		mAutoconfigCheckBox = (CheckBox) findViewById(R.id.autoconfig_checkbox);

		mEggsPart = findViewById(R.id.eggs_part);

		SavePreferencesData savePreferencesData = SavePreferencesData
				.getSavePreferencesData(getApplicationContext());
		// -2: hidden, -1: shown and off, 1: shown and on
		int openLog = savePreferencesData.getIntegerData("OpenLog", -2);
		TL.d(CalberioApplication.TAG3, "openLog:" + openLog);
		// Any stored value other than -2 shows the log part and the diagnostic text; values other
		// than -1 and 1 leave the checkbox in its layout state.
		if (openLog == -2) {
			mLogPart.setVisibility(View.INVISIBLE);
			mEggsTxtV.setVisibility(View.INVISIBLE);
		} else {
			mLogPart.setVisibility(View.VISIBLE);
			mEggsTxtV.setVisibility(View.VISIBLE);
			if (openLog == -1) {
				mLogCheckBox.setChecked(false);
			} else if (openLog == 1) {
				mLogCheckBox.setChecked(true);
			}
		}

		// The autoconfig mode uses the same -2/-1/1 encoding but is stored through
		// AutoconfigSavePreferencesData, not the app preferences.
		int autoconfigMode = AutoconfigSavePreferencesData.getIntegerData(
				"autoconifg_mode_key", -2);
		TL.d(CalberioApplication.TAG3, "autoconfigMode:" + autoconfigMode);

		if (autoconfigMode == -2) {
			mAutoconfigPart.setVisibility(View.INVISIBLE);
		} else {
			mAutoconfigPart.setVisibility(View.VISIBLE);
			if (autoconfigMode == -1) {
				mAutoconfigCheckBox.setChecked(false);
			} else if (autoconfigMode == 1) {
				mAutoconfigCheckBox.setChecked(true);
			}
		}

		// Listeners are attached only after the restore above, so restoring the checked state
		// neither rewrites preferences nor toggles logging.
		mLogCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Checking enables TL logging and stores 1; unchecking disables it and
						// stores -1. Either way the part stays visible on the next visit.
						if (isChecked) {
							TL.enableLogging();
							TL.enableLogging();
							SavePreferencesData
									.getSavePreferencesData(
											getApplicationContext())
									.putIntegerData("OpenLog", 1);
						} else {
							TL.disableLogging();
							TL.disableLogging();
							SavePreferencesData
									.getSavePreferencesData(
											getApplicationContext())
									.putIntegerData("OpenLog", -1);
						}
					}
				});

		mAutoconfigCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (isChecked) {
							AutoconfigSavePreferencesData.putIntegerData(
									"autoconifg_mode_key", 1);
						} else {
							AutoconfigSavePreferencesData.putIntegerData(
									"autoconifg_mode_key", -1);
						}
					}
				});

		// five quick taps on the version text toggle the hidden settings
		versionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TL.d(CalberioApplication.TAG3, "AboutActivity version onclicked!");
				// The first tap after a pause sets count to 0, and each later tap under 200 ms
				// after the previous one adds one. The toggle therefore fires when count reaches
				// 5, on the sixth tap of an unbroken run.
				if ((System.currentTimeMillis() - lastClickedTime) < 200) {
					count++;
				} else {
					count = 0;
				}

				if (count > 4) {
					count = 0;
					// The visibility of the log part decides the direction. Hiding writes -2 to
					// both modes; showing writes -1 to both and rebuilds the diagnostic text.
					if (mLogPart.getVisibility() == View.VISIBLE) {
						mEggsPart.setVisibility(View.INVISIBLE);
						mLogPart.setVisibility(View.INVISIBLE);
						mAutoconfigPart.setVisibility(View.INVISIBLE);
						AutoconfigSavePreferencesData
								.putIntegerData("autoconifg_mode_key", -2);
						SavePreferencesData
								.getSavePreferencesData(
										getApplicationContext())
								.putIntegerData("OpenLog", -2);
					} else {
						mAutoconfigPart.setVisibility(View.VISIBLE);
						mEggsPart.setVisibility(View.VISIBLE);
						mLogPart.setVisibility(View.VISIBLE);
						mEggsTxtV.setVisibility(View.VISIBLE);
						AutoconfigSavePreferencesData.putIntegerData(
								"autoconifg_mode_key", -1);
						SavePreferencesData
								.getSavePreferencesData(
										getApplicationContext())
								.putIntegerData("OpenLog", -1);
						initEggsTextView();
					}
					// Both checkboxes end unchecked. A box that was checked fires its listener
					// here, which writes -1 for its mode and, for the log box, disables logging.
					mLogCheckBox.setChecked(false);
					mAutoconfigCheckBox.setChecked(false);
				}
				// Recorded after the check, so the next tap measures its gap from this one.
				lastClickedTime = System.currentTimeMillis();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
