/*
 * Loads the category grid from the store, taps its first tile, and follows the started intent into
 * the game list screen. There the list fragment must show the category's two games in the store's
 * order. The packages helper reads their package names straight from the list's adapter.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.data.center.StoreTests;
import com.calberio.client.fragment.RanklistFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameListEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The store's categories, and a category's games in the game list screen. */
@RunWith(RobolectricTestRunner.class)
public class GameCategoriesTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void aCategoryOpensTheListOfItsGames() throws Exception {
		ClassificationGameActivity categories = Robolectric.buildActivity(ClassificationGameActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) categories.findViewById(R.id.classfication_game_grid)).getRefreshableView();
		// The grid fills asynchronously, so the test waits for all three categories before reading
		// one.
		DeviceTests.waitFor(() -> grid.getAdapter().getCount() == 3);
		// A fresh tile is built from the adapter with no convertView, and the test clicks that
		// tile directly rather than a child of the grid.
		android.view.View racing = grid.getAdapter().getView(0, null, grid);
		assertEquals("Racing", ((TextView) racing.findViewById(R.id.type)).getText().toString());
		racing.performClick();

		Intent open = shadowOf(categories).getNextStartedActivity();
		assertEquals(GameListActivity.class.getName(), open.getComponent().getClassName());
		GameListActivity list = Robolectric.buildActivity(GameListActivity.class, open).setup().get();
		// The fragment is found by the tag "game list", so this string must match the tag
		// GameListActivity uses when it adds the fragment.
		RanklistFragment fragment = (RanklistFragment) list.getSupportFragmentManager().findFragmentByTag("game list");
		ListView games = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		DeviceTests.waitFor(() -> packages(games).size() == 2);
		// The string follows the adapter's order, so the order the store returns is checked along
		// with the contents.
		assertEquals("[com.standin.racer, com.standin.kart]", packages(games).toString());
	}

	/** The games that a store list shows, without the list's header and footer. */
	static List<String> packages(ListView list) {
		// A list with headers or footers returns a HeaderViewListAdapter from getAdapter;
		// unwrapping it means indexes 0 to count - 1 cover only game rows, each cast to
		// GameListEntity.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			packages.add(((GameListEntity) rows.getItem(i)).getPackageName());
		}
		return packages;
	}
}
