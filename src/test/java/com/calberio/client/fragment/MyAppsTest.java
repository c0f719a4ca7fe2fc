/*
 * Checks the my-apps tab of the search screen. Three packages are installed into Robolectric's
 * shadow package manager, the tab is opened and a pull-to-refresh is triggered. The test then
 * polls the list until it holds two games. The StoreTests rule supplies the store services the
 * installed packages are matched against. states reads each row's package and state into a sorted
 * map, so the whole result can be compared as one string.
 */
package com.calberio.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calberio.client.activity.SearchActivity;
import com.calberio.client.data.center.StoreTests;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My apps: the games installed on the phone, matched to the store, an older one flagged for update. */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
	/**
	 * JUnit needs rule fields to be public; the rule wraps each test in this class.
	 */
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void thePhonesGamesWithTheOlderOneToUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.standin.racer", "1.1");
		install(app, "com.standin.kart", "2.0.1");
		install(app, "org.example.notes", "3.0");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.radio_my_app).performClick();
		PullToRefreshSwipeListView list = (PullToRefreshSwipeListView) search.findViewById(R.id.my_app_fragment_container)
				.findViewById(R.id.pull_refresh_list);
		// the user pulls the list down
		list.setRefreshing();
		// The refresh finishes asynchronously, so the rows are polled; waiting for a size of 2
		// keeps the assertion from running after only the first row has arrived.
		DeviceTests.waitFor(() -> states(list.getRefreshableView()).size() == 2);
		// The TreeMap sorts by package, so kart comes before racer whatever the row order is.
		// Racer, installed at 1.1, is expected with state 5 and kart with 1, and the notes package
		// is expected not to appear.
		assertEquals("{com.standin.kart=1, com.standin.racer=5}", states(list.getRefreshableView()).toString());
	}

	/** Each game's state (1 installed, 5 with an update), by package. */
	private static Map<String, Integer> states(ListView list) {
		Map<String, Integer> states = new TreeMap<String, Integer>();
		// Until the list has a header-wrapping adapter this returns an empty map instead of
		// failing a cast, so waitFor keeps polling rather than throwing.
		if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
			return states;
		}
		// The pull-to-refresh list wraps the game adapter with its header, and the outer adapter's
		// count includes header rows, so only the wrapped adapter is read.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			GameInfoEntity game = (GameInfoEntity) rows.getItem(i);
			states.put(game.getPackageName(), game.getState());
		}
		return states;
	}

	/**
	 * Builds a PackageInfo with just a package name, a version name and an ApplicationInfo naming
	 * the same package, then registers it with the shadow package manager so the app sees it as
	 * installed.
	 */
	private static void install(Application app, String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
