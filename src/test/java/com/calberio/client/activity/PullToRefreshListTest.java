/*
 * Checks the pull-to-refresh on the points history list. The test waits for the first load, then
 * feeds the list a downward drag through touch. It checks that the list refreshes on release and
 * stops once the reply arrives. touch builds each event at the current uptime and recycles it
 * after dispatch.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calberio.client.award.Replies;
import com.calberio.client.award.TestUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;

/** The points history list: pulled down at its top it refreshes, and the reply completes it. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListTest {

	private static void touch(PullToRefreshListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 100 throughout; only y changes, so the gesture is a straight vertical drag.
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aPullDownRefreshesUntilTheReply() throws Exception {
		TestUser.signIn();
		IntegralDetailsActivity details = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
		final PullToRefreshListView list = details.findViewById(R.id.detail_list);
		// The test waits until the header adapter wraps a real adapter, meaning the first load has
		// finished.
		Replies.until(() -> list.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter() != null);
		// Runs everything already posted to the main looper, so the list starts the pull at rest
		// and not refreshing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isRefreshing());

		// A 300-pixel drag, from 50 down to 350 in two moves, released where it ended.
		touch(list, MotionEvent.ACTION_DOWN, 50);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 350);
		touch(list, MotionEvent.ACTION_UP, 350);
		// Refreshing starts on release, before any reply.
		assertTrue(list.isRefreshing());

		Replies.until(() -> !list.isRefreshing());
		assertFalse(list.isRefreshing());
		// The refresh reply still holds the one history entry.
		assertEquals(1, ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
	}
}
