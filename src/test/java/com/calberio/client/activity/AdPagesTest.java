/*
 * Opens the ad pager with a JSON array of two picture URLs in the imgListUrl extra and checks that
 * the adapter makes one page per URL. It then waits for the first page's picture to load from
 * StandInServer and checks that tapping it finishes the activity.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.renmevex.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The ad tips' event pages show the pictures that the server lists for the game. */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {
	@Test
	public void theListedPicturesBecomePages() throws Exception {
		StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdViewPageMainActivity.class)
				.putExtra("imgListUrl", "[\"http://autoconfig.example/models/res/ad_1.png\","
						+ "\"http://autoconfig.example/models/res/ad_2.png\"]");
		AdViewPageMainActivity activity = Robolectric.buildActivity(AdViewPageMainActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.ad_view_page);
		assertEquals(2, pager.getAdapter().getCount());

		ImageView first = (ImageView) pager.getChildAt(0);
		// the loader shows a transparent drawable until the picture is there
		for (int i = 0; i < 100 && (first.getDrawable() == null || first.getDrawable().getIntrinsicWidth() < 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(first.getDrawable());
		// A placeholder would still report -1 here, so only the loaded 160-pixel-wide picture
		// passes.
		assertEquals(160, first.getDrawable().getIntrinsicWidth());
		first.performClick();
		assertTrue(activity.isFinishing());
	}
}
