/*
 * Drives the search screen against the store services that the StoreTests rule wraps around each
 * case. The first case waits for the hot-keyword grid to load, taps the first keyword, and checks
 * that the keyword fills the search field and that its single result and count appear. The second
 * case taps a keyword and then leaves the screen before the reply lands. It keeps the main looper
 * running afterwards, so the case passes only if the late reply causes no exception.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.data.center.StoreTests;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search page: the store's hot keywords, and the games that one of them finds, shown only while it is open. */
@RunWith(RobolectricTestRunner.class)
public class GameSearchTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void aHotKeywordFindsItsGame() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView keywords = (GridView) search.findViewById(R.id.keywords_grid);
		// Keywords load asynchronously, so this polls until the adapter exists and holds exactly
		// three entries before reading item 0.
		DeviceTests.waitFor(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 3);
		assertEquals("Racer", keywords.getAdapter().getItem(0));

		// Building row 0's view through the adapter and passing it to performItemClick fires the
		// grid's item listener as a tap on the first keyword would.
		keywords.performItemClick(keywords.getAdapter().getView(0, null, keywords), 0, 0);
		assertEquals("Racer", ((TextView) search.findViewById(R.id.search_view)).getText().toString());
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.search_list)).getRefreshableView();
		// Results also arrive asynchronously, so the package list is polled until it holds one
		// entry before its contents are compared.
		DeviceTests.waitFor(() -> GameCategoriesTest.packages(found).size() == 1);
		assertEquals("[com.standin.racer]", GameCategoriesTest.packages(found).toString());
		assertEquals("Found 1 games", ((TextView) search.findViewById(R.id.result_number)).getText().toString());
		// the results show under the count
		assertTrue(found.isShown());
	}

	@Test
	public void aSearchReplyAfterLeavingIsDropped() throws Exception {
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
		GridView keywords = (GridView) search.get().findViewById(R.id.keywords_grid);
		DeviceTests.waitFor(() -> keywords.getAdapter() != null && keywords.getAdapter().getCount() == 3);
		keywords.performItemClick(keywords.getAdapter().getView(0, null, keywords), 0, 0);
		// the search is still on its way
		search.pause().stop().destroy();
		// One hundred rounds of a 20 ms sleep plus idling the main looper, about 2 s in all, let
		// the pending reply arrive and its callbacks run against the destroyed activity; any
		// exception there fails the case.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
