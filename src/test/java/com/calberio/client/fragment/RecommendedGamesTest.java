package com.calberio.client.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calberio.client.activity.MainActivity;
import com.calberio.client.data.center.StoreTests;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.tvbox.TvBox;

/** The home screen's games: the store's recommendations with no box, the games for the box once one is connected. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedGamesTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@After
	public void stop() {
		// Resets the box after each test so the next test starts from a fresh box.
		TvBox.start().reset();
	}

	@Test
	public void recommendationsWithoutABoxThenTheBoxsGames() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView recommended = list(home, R.id.unconnect_game_list);
		DeviceTests.waitFor(() -> packages(recommended).size() == 3);
		assertEquals("[com.standin.racer, com.standin.kart, com.standin.chess]", packages(recommended).toString());

		// the service connects to the box, and the home screen shows the box's part
		TvBox.start();
		// The recorder is attached before the state check so it cannot miss the connected event.
		DeviceTests.Recorder service = new DeviceTests.Recorder(DeviceManager.getInstance(RuntimeEnvironment.getApplication()));
		// The device is given only the loopback IP; its other fields are empty or zero.
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
		DeviceTests.waitFor(() -> service.has("connected"));
		ListView forTheBox = list(home, R.id.connected_game_list);
		// The connected part must become visible before its rows are counted.
		DeviceTests.waitFor(() -> home.findViewById(R.id.connected_game_part).getVisibility() == View.VISIBLE);
		DeviceTests.waitFor(() -> packages(forTheBox).size() == 4);
		assertEquals("[com.standin.racer, com.standin.kart, com.standin.blocks, com.standin.soccer]",
				packages(forTheBox).toString());
	}

	private static ListView list(MainActivity home, int id) {
		return ((PullToRefreshListView) home.findViewById(id)).getRefreshableView();
	}

	private static List<String> packages(ListView list) {
		// Rows come from the wrapped adapter, leaving out the header, and keep their order, so the
		// assertions check order as well as membership.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			packages.add(((GameInfoEntity) rows.getItem(i)).getPackageName());
		}
		return packages;
	}
}
