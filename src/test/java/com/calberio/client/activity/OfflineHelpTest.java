package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmevex.client.R;

/** The offline help screen: its title in the action bar, over the picture of the offline mode. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHelpTest {
	@Test
	public void showsTheOfflineHelp() {
		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.gd_action_bar_title);
		assertEquals(activity.getString(R.string.offline_introduce), title.getText().toString());
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.gd_action_bar_content_view);
		ImageView help = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertNotNull(help.getDrawable());
		assertTrue(help.isShown());
	}
}
