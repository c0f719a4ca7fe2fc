package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calberio.client.utils.SavePreferencesData;
import com.renmevex.client.R;

/**
 * About, a GreenDroid screen: its title in the action bar, the version, the hidden switches that
 * six quick taps on the version show (the log output one is kept), and home going back.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void versionLogSwitchAndHome() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about),
				((TextView) about.findViewById(R.id.gd_action_bar_title)).getText().toString());
		TextView version = (TextView) about.findViewById(R.id.about_version);
		assertEquals(about.getString(R.string.version_number) + "\t1", version.getText().toString());

		View logPart = about.findViewById(R.id.log_part);
		assertEquals(View.INVISIBLE, logPart.getVisibility());
		for (int i = 0; i < 6; i++) {
			version.performClick();
		}
		assertEquals(View.VISIBLE, logPart.getVisibility());
		SavePreferencesData preferences = SavePreferencesData.getSavePreferencesData(about);
		assertEquals(-1, preferences.getIntegerData("OpenLog", -2));
		about.findViewById(R.id.log_checkbox).performClick();
		assertEquals(1, preferences.getIntegerData("OpenLog", -2));

		assertFalse(about.isFinishing());
		about.findViewById(R.id.gd_action_bar_home_item).performClick();
		assertTrue(about.isFinishing());
	}
}
