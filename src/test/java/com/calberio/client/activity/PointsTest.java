/*
 * Signs in, opens the points screen, waits for the server's figures and then opens the points
 * history from it. The screen is built with both score extras at 0, so the 10s it later shows come
 * from the reply. The history screen is built from the intent the points screen started, and its
 * single row is read through the wrapped list adapter.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calberio.client.award.Replies;
import com.calberio.client.award.TestUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points screen, and from it the points history. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	@Before
	public void signIn() throws Exception {
		TestUser.signIn();
	}

	@Test
	public void pointsAndTheirHistory() throws Exception {
		MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class,
				new Intent().putExtra("currentScore", 0).putExtra("totalScore", 0)).setup().get();
		TextView today = points.findViewById(R.id.text_today_integral);
		// Today's points reach 10 only when the reply arrives, and the other two fields are
		// checked after that.
		Replies.until(() -> today.getText().toString().equals("10"));
		assertEquals("10", ((TextView) points.findViewById(R.id.text_my_integral)).getText().toString());
		assertEquals("10", ((TextView) points.findViewById(R.id.text_total_integral)).getText().toString());

		points.findViewById(R.id.btn_integral_details).performClick();
		Intent next = shadowOf(points).getNextStartedActivity();
		IntegralDetailsActivity details = Robolectric.buildActivity(IntegralDetailsActivity.class, next).setup().get();
		// The history header joins the label text, two spaces and the current points.
		assertEquals(points.getString(R.string.last_integral) + "  10",
				((TextView) details.findViewById(R.id.text_current_integral)).getText().toString());
		PullToRefreshListView list = details.findViewById(R.id.detail_list);
		// The list gets its adapter only after the history reply.
		Replies.until(() -> list.getRefreshableView().getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		TextView score = rows.getView(0, null, list.getRefreshableView()).findViewById(R.id.text_integral);
		// A single entry records the 10 points as "+10".
		assertEquals("+10", score.getText().toString());
	}
}
