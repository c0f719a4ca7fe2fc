/*
 * Opens the game list screen with a banner's list id and reads the package order in its ranking
 * fragment. The StoreTests rule supplies the store data for each test. open builds the screen from
 * an intent with the "key" extra and finds the fragment by its "game list" tag. The list fills
 * asynchronously, so each test waits for the expected row count before comparing the order.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.calberio.client.data.center.StoreTests;
import com.calberio.client.fragment.RanklistFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranking and a recommended list, opened in the game list screen as the home banners open them. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void theRankingListsTheMostDownloadedFirst() throws Exception {
		// "ranklist" is the id of the ranking list, checked below in most-downloaded-first order.
		ListView games = open("ranklist");
		// The order is compared only after all six rows have arrived.
		DeviceTests.waitFor(() -> GameCategoriesTest.packages(games).size() == 6);
		assertEquals("[com.standin.blocks, com.standin.racer, com.standin.kart, com.standin.soccer, "
				+ "com.standin.tennis, com.standin.chess]", GameCategoriesTest.packages(games).toString());
	}

	@Test
	public void aRecommendedListKeepsItsOrder() throws Exception {
		// "hot" is the id of a recommended list, which should keep the order it was given.
		ListView games = open("hot");
		DeviceTests.waitFor(() -> GameCategoriesTest.packages(games).size() == 3);
		assertEquals("[com.standin.blocks, com.standin.racer, com.standin.soccer]",
				GameCategoriesTest.packages(games).toString());
	}

	/** The game list screen with a banner's list id. */
	private static ListView open(String listId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class).putExtra("key", listId);
		GameListActivity list = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
		RanklistFragment fragment = (RanklistFragment) list.getSupportFragmentManager().findFragmentByTag("game list");
		// The games are read from the list inside the pull-to-refresh view, not from the wrapper.
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}
}
