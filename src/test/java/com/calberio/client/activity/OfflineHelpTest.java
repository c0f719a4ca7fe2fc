/*
 * With no active network, opens the home screen, taps the device panel's offline help and checks
 * the OfflineActivity it starts. The screen is built from the recorded intent, and its action-bar
 * title and first content picture are checked. The network must be removed before the home screen
 * opens, so the panel is drawn in its no-network state.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renmevex.client.R;

/** The home screen's device panel, without Wi-Fi, opens the offline help: its title over the offline mode's picture. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHelpTest {
	@Test
	public void theDevicePanelOpensTheOfflineHelp() {
		// Without a network the panel asks for Wi-Fi, beside its offline help.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the home screen's panel shows the offline help button that is
		// tapped below.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeScreen screen = HomeScreen.open();
		MainActivity home = screen.activity;
		home.findViewById(R.id.offline_help2).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The help screen is only started, not shown, so the class is checked on the recorded
		// intent.
		assertEquals(OfflineActivity.class.getName(), next.getComponent().getClassName());

		OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class, next).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.gd_action_bar_title);
		assertEquals(activity.getString(R.string.offline_introduce), title.getText().toString());
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.gd_action_bar_content_view);
		// The help picture is the first child of the first child in the action bar's content view.
		ImageView help = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertNotNull(help.getDrawable());
		// isShown holds only if the picture and all its parents are visible.
		assertTrue(help.isShown());
		// Closes the home screen that HomeScreen.open started.
		screen.close();
	}
}
