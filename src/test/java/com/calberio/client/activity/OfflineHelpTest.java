package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmevex.client.R;

/** The offline help screen, a GreenDroid screen: its title in the action bar, and home goes back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHelpTest {
	@Test
	public void showsItsTitleAndHomeGoesBack() {
		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.gd_action_bar_title);
		assertEquals(activity.getString(R.string.offline_introduce), title.getText().toString());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.gd_action_bar_home_item).performClick();
		assertTrue(activity.isFinishing());
	}
}
