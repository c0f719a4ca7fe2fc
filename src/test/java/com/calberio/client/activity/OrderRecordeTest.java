/*
 * Signs in, adds three orders on the account service and checks the order list, which groups
 * orders under month headers with each month's total. Rows are read from the adapter wrapped by
 * the pull-to-refresh list's header adapter. The text helper builds each row view to read one
 * field.
 */
package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountService;

/** The order history, month by month with each month's total. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordeTest {
	@After
	public void tearDown() {
		// Signing out keeps this account from staying logged in for later tests.
		AccountCalls.signOut();
	}

	@Test
	public void listsTheOrdersByMonth() throws Exception {
		AccountCalls.signIn("13900000091", "secret1");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Prices are in hundredths: 600 shows as "6.00", and February's 150 plus 50 gives the
		// total "2.00".
		AccountService.addOrder("13900000091", "Racer", 600, day.parse("2016-01-10"));
		AccountService.addOrder("13900000091", "Chess", 150, day.parse("2016-02-03"));
		AccountService.addOrder("13900000091", "Racer", 50, day.parse("2016-02-20"));
		OrderRecordeActivity screen = Robolectric.buildActivity(OrderRecordeActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.order_list);
		// The list gets its adapter only after the order reply arrives.
		until(() -> list.getRefreshableView().getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		// Five rows: the February header, its two orders, the January header and its one order,
		// newest month first.
		assertEquals(5, rows.getCount());
		assertEquals("2016-02", text(rows, 0, R.id.tv_month_day));
		assertEquals(screen.getString(R.string.comsume) + "2.00", text(rows, 0, R.id.tv_total_price));
		// Row 1 is the February 20 order, so within a month the newest order comes first.
		assertEquals("Racer", text(rows, 1, R.id.tv_gameName));
		assertEquals("2016-01", text(rows, 3, R.id.tv_month_day));
		// Row 4 is the January order, shown with a leading symbol before its price.
		assertEquals("\uffe56.00", text(rows, 4, R.id.tv_order_price));
	}

	private static String text(ListAdapter rows, int position, int id) {
		// A fresh view is built for each call, so each read reflects only that position's data.
		return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
	}
}
