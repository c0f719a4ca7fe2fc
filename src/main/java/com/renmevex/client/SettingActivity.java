/*
 * Builds the settings screen: on/off switches and two sensitivity sliders read from and write back
 * to PhoneHelper integer preferences, plus rows for about, update and logout. initSettings must
 * run before initViews, which reads those preferences and attaches listeners that save each change
 * at once. The enable switch also sends 1002|1 or 1002|0 to the connected device's host on port
 * 5055, both when the screen opens and on every toggle. Logout goes through ApiClient and is
 * guarded by a flag shared across the whole class.
 */
package com.renmevex.client;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.CommandSender;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.SlipButton;
import com.renmevex.data.Analytics;

import net.simonvt.menudrawer.a.a;

public class SettingActivity extends SherlockActivity {
	PhoneHelper settings;
	private SeekBar mouseSeekBar;
	private SeekBar gsensorSeekBar;
	private SlipButton gsensorSwitch;
	private SlipButton shakeSwitch;
	private SlipButton soundSwitch;
	private SlipButton enableSwitch;
	private View aboutView;
	private View updateView;
	private View exitView;
	private View exitLine;
	/**
	 * One listener serves the about, update and exit rows, which it tells apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_about_view:
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.setting_update_view:
				startUpdateThread();
				break;
			case R.id.setting_exit:
				quitAccount();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static, so every SettingActivity instance shares it; it is true from the start of a logout
	 * until its reply arrives, and is read and written only through the synchronized accessors
	 * below.
	 */
	private static boolean quitting = false;

	private void showToast(int rid) {
		Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
	}

	public synchronized static void setQuitting(boolean quitting) {
		SettingActivity.quitting = quitting;
	}

	public static synchronized boolean isQuitting() {
		return quitting;
	}

	private void initSettings() {
		settings = PhoneHelper.getInstance(getApplicationContext());
	}

	private void setActionBarTitle(int resId) {
		TextView textView = new TextView(getApplicationContext());
		textView.setText(resId);
		textView.setTextSize(20.0f);
		textView.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(textView, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * The exit row and its separator line are always shown or hidden together.
	 */
	private void setExitVisible(boolean visible) {
		if (visible) {
			exitLine.setVisibility(View.VISIBLE);
			exitView.setVisibility(View.VISIBLE);
		} else {
			exitLine.setVisibility(View.GONE);
			exitView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		new a(this).a();
		setActionBarTitle(R.string.set);
		// The background bitmap is tiled over the whole content view.
		BitmapDrawable myBitmap = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_commom_calberio);
		myBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);// 横向和纵向平铺
		View view = findViewById(android.R.id.content);
		view.setBackgroundDrawable(myBitmap);
		shakeSwitch = (SlipButton) findViewById(R.id.imageButton_shake_switch);
		// Switches store 1 for on and 0 for off; shake, sound and g-sensor default to on when
		// nothing is stored.
		if (settings.getInt("key_shake_switch", 1) == 1) {
			shakeSwitch.setCheck(true);
		} else {
			shakeSwitch.setCheck(false);
		}
		shakeSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					settings.setInt("key_shake_switch", 1);
				} else {
					settings.setInt("key_shake_switch", 0);
				}
			}
		});
		soundSwitch = (SlipButton) findViewById(R.id.imageButton_sound_switch);
		if (settings.getInt("key_sound_switch", 1) == 1) {
			soundSwitch.setCheck(true);
		} else {
			soundSwitch.setCheck(false);
		}
		soundSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					settings.setInt("key_sound_switch", 1);
				} else {
					settings.setInt("key_sound_switch", 0);
				}
			}
		});
		gsensorSwitch = (SlipButton) findViewById(R.id.imageButton_gsensor_switch);
		if (settings.getInt("key_gsensor_switch", 1) == 1) {
			gsensorSwitch.setCheck(true);
		} else {
			gsensorSwitch.setCheck(false);
		}
		gsensorSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					settings.setInt("key_gsensor_switch", 1);
				} else {
					settings.setInt("key_gsensor_switch", 0);
				}
			}
		});
		enableSwitch = (SlipButton) findViewById(R.id.imageButton_enable_switch);
		// Enable defaults to off. Its saved state is sent to the device each time the screen
		// opens, but only when a device is connected.
		if (settings.getInt("key_enable_switch", 0) == 1) {
			enableSwitch.setCheck(true);
			if (DeviceManager.isConnected()) {
				CommandSender.getInstance().sendCommand(
						"1002|1",
						DeviceManager.getCurrentDevice().getHost(),
						5055);
			}
		} else {
			enableSwitch.setCheck(false);
			if (DeviceManager.isConnected()) {
				CommandSender.getInstance().sendCommand(
						"1002|0",
						DeviceManager.getCurrentDevice().getHost(),
						5055);
			}
		}
		enableSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					settings.setInt("key_enable_switch", 1);
					if (DeviceManager.isConnected()) {
						CommandSender.getInstance().sendCommand(
								"1002|1",
								DeviceManager.getCurrentDevice().getHost(),
								5055);
					}
				} else {
					settings.setInt("key_enable_switch", 0);
					if (DeviceManager.isConnected()) {
						CommandSender.getInstance().sendCommand(
								"1002|0",
								DeviceManager.getCurrentDevice().getHost(),
								5055);
					}
				}
			}
		});
		// Max 9 gives ten positions, 0 to 9, and stored values default to 4 and 6. The listener is
		// attached after setProgress, so loading the saved value does not write it back.
		mouseSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mouseSeekBar.setMax(9);
		mouseSeekBar.setProgress(settings.getInt("mouse_sensitivity", 4));
		mouseSeekBar.setOnSeekBarChangeListener(seekBarListener);
		gsensorSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		gsensorSeekBar.setMax(9);
		gsensorSeekBar.setProgress(settings.getInt("gsensor_sensitivity", 6));
		gsensorSeekBar.setOnSeekBarChangeListener(seekBarListener);
		aboutView = findViewById(R.id.setting_about_view);
		aboutView.setOnClickListener(clickListener);
		updateView = findViewById(R.id.setting_update_view);
		updateView.setOnClickListener(clickListener);
		exitLine = findViewById(R.id.line_setting_exit);
		exitView = findViewById(R.id.setting_exit);
		exitView.setOnClickListener(clickListener);

		// The logout row appears only for a logged-in session.
		if (UserSession.getInstance().isLoggedIn()) {
			setExitVisible(true);
		} else {
			setExitVisible(false);
		}
	}

	/**
	 * Shared by both sliders: the bar's id picks the preference key, and every progress change is
	 * saved at once.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (seekBar.getId() == R.id.seekBar1) {
				settings.setInt("mouse_sensitivity", progress);
			} else if (seekBar.getId() == R.id.seekBar2) {
				settings.setInt("gsensor_sensitivity", progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * Runs only when logged in and no logout is pending. A second tap during a logout only shows a
	 * toast, and a logged-out user gets no response at all.
	 */
	final void quitAccount() {
		if (UserSession.getInstance().isLoggedIn() && !isQuitting()) {
			setQuitting(true);
			Logger.i("tiny", "send quit message.");
			// The request does not block: local login data is removed, the session cleared and the
			// screen closed right after sending. The reply clears the flag in every case, and for
			// codes 0 or 12031 it also clears the session and finishes again.
			ApiClient.getInstance().logout(
					"http://user.vendor.example/API/phone/",
					UserSession.getInstance().getUserKey(),
					UserSession.getInstance().getUserSecret(),
					new OnApiCommandListener() {

						public void onFinish(ApiResult result) {
							if ((result.code == 0)
									|| (result.code == 12031)) {
								UserSession.getInstance().clear();
								setQuitting(false);
								finish();
							}
							setQuitting(false);
						}
					});
			settings.remove("login");
			settings.remove("arg1");
			UserSession.getInstance().clear();
			setExitVisible(false);
			finish();
		} else if (isQuitting()) {
			showToast(R.string.pop_quiting);
		}
	}

	final void startUpdateThread() {
		new Thread() {
			public void run() {
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// settings must be loaded before initViews reads the saved values.
		initSettings();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Home closes this screen, and the item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
			}
		}
	};

	@Override
	protected void onPause() {
		Analytics.onPageEnd(SettingActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onResume(this);
		Analytics.onPageStart(SettingActivity.class.getSimpleName());
		super.onResume();
	}
}
