package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calberio.client.server.ApkUpdateBusiness;
import com.calberio.client.utils.SavePreferencesData;
import com.renmevex.client.R;

/** The settings: switches and sensitivities kept across visits, and which versions are updates. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SavePreferencesData preferences = SavePreferencesData.getSavePreferencesData(app);

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void switchesAndSensitivitiesAreKept() {
		// From the home screen: its home button opens the slide menu, whose fifth row is the settings.
		HomeScreen home = HomeScreen.open();
		home.activity.findViewById(R.id.gd_action_bar_home_item).performClick();
		assertTrue(home.activity.getMenuDrawer().isMenuVisible());
		ListView menu = (ListView) home.activity.findViewById(R.id.slide_menu_list);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		Intent next = shadowOf(home.activity).getNextStartedActivity();
		home.close();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertEquals(settings.getString(R.string.setting),
				((TextView) settings.findViewById(R.id.gd_action_bar_title)).getText().toString());
		assertEquals("V1", ((TextView) settings.findViewById(R.id.current_version)).getText().toString());
		// Shake starts on and the extra switch off; a tap turns each the other way.
		tap(settings.findViewById(R.id.imageButton_shake_switch));
		tap(settings.findViewById(R.id.imageButton_enable_switch));
		assertEquals(0, preferences.getIntegerData(SettingActivity.KEY_SHAKE_SWITCH, 1));
		assertEquals(1, preferences.getIntegerData(SettingActivity.KEY_ENABLE_SWITCH, 0));
		SeekBar mouse = (SeekBar) settings.findViewById(R.id.seekBar1);
		mouse.setProgress(7);
		shadowOf(mouse).getOnSeekBarChangeListener().onStopTrackingTouch(mouse);
		settings.finish();

		// The next visit shows what was kept: a tap turns the extra switch back off.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(7, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
		tap(again.findViewById(R.id.imageButton_enable_switch));
		assertEquals(0, preferences.getIntegerData(SettingActivity.KEY_ENABLE_SWITCH, 0));
	}

	@Test
	public void onlyALargerVersionIsAnUpdate() throws Exception {
		// The installed version is 1.0; versions compare part by part between their dots.
		assertTrue(ApkUpdateBusiness.shouldUpdate(app, "1.1"));
		assertTrue(ApkUpdateBusiness.shouldUpdate(app, "1.0.1"));
		assertFalse(ApkUpdateBusiness.shouldUpdate(app, "1.0"));
		assertFalse(ApkUpdateBusiness.shouldUpdate(app, "0.9"));
		assertFalse(ApkUpdateBusiness.shouldUpdate(app, "0.11"));
	}
}
