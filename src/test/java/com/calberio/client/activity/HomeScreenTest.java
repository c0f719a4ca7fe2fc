package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.data.center.StoreTests;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.UpdateAlertDialog;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPagerAdapter;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.AccountService;
import standin.server.LogService;
import standin.tvbox.TvBox;

/** The home screen with the service, on the Wi-Fi of the box, as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Rule
	public final StoreTests services = new StoreTests();
	private final TvBox box = TvBox.start();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void onTheBoxsWifi() {
		UserHelper.getInstance().clearInfo();
		DeviceTests.onWifi(app);
		// as in a new process: the store's data manager listens to this test's device managers
		ReflectionHelpers.setStaticField(GameDataManager.class, "instance", null);
		// The service is built from the intent the application recorded, so startCommand delivers
		// that same intent.
		Robolectric.buildService(RenmevexService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		box.reset();
		// UserHelper is a singleton, so clearing it again keeps a login from this case out of the
		// next one.
		UserHelper.getInstance().clearInfo();
	}

	private MainActivity home(boolean firstStart) {
		SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(app);
		// Both flags follow firstStart: false opens the screen as a returning start, and true
		// opens it as the very first one.
		prefs.putBooleanData("should_show_guide", firstStart);
		prefs.putBooleanData("first_open_app", firstStart);
		// no account saved by an earlier start
		prefs.remove("arg0");
		prefs.remove("arg1");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theSearchListsTheBoxAndItsConnectButtonConnects() throws Exception {
		MainActivity home = home(false);
		ListView devices = (ListView) home.findViewById(R.id.devices_list);
		DeviceTests.waitFor(() -> devices.getAdapter().getCount() == 1);
		View row = devices.getAdapter().getView(0, null, devices);
		assertEquals(box.name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		// The row's op button starts the connection; afterwards the same button reads disconnect.
		row.findViewById(R.id.device_op).performClick();

		DeviceTests.waitFor(DeviceManager::isConnected);
		// Once connected, the action bar title shows the box's name, the second tab reads my TV
		// and a red-dot item is added to the bar.
		assertEquals(box.name, ((TextView) home.findViewById(R.id.gd_action_bar_title)).getText().toString());
		assertEquals(app.getString(R.string.my_tv), home.mSecondTabItem.getText().toString());
		assertTrue(home.getGDActionBar().hasItem(R.drawable.ic_list_control_red_dot));
		assertEquals(app.getString(R.string.disconnect),
				((Button) devices.getAdapter().getView(0, null, devices).findViewById(R.id.device_op)).getText().toString());
		// The connected game part becomes visible only later, so it is polled rather than
		// asserted.
		DeviceTests.waitFor(() -> home.findViewById(R.id.connected_game_part).getVisibility() == View.VISIBLE);
		// the second tab, "my TV", lists the box's games
		home.mSecondTabItem.performClick();
		ListView mine = ((PullToRefreshSwipeListView) home.findViewById(R.id.my_app_fragment_container)
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// the list is shown as soon as the games arrive
		DeviceTests.waitFor(() -> mine.isShown() && mine.getAdapter() instanceof HeaderViewListAdapter
				&& mine.getAdapter().getCount() > 2);
		List<String> boxGames = new ArrayList<String>();
		// The list's adapter is a HeaderViewListAdapter, so items are read from the wrapped
		// adapter to get only GameInfoEntity rows; this is also why the wait above asks for a
		// count above 2.
		ListAdapter rows = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			boxGames.add(((GameInfoEntity) rows.getItem(i)).getPackageName());
		}
		assertTrue(boxGames.toString(), boxGames.containsAll(Arrays.asList("com.standin.racer", "com.standin.chess")));
		assertFalse(home.findViewById(R.id.recommend_pop_info).isShown());

		// the service logs the connection when it ends
		DeviceManager.getInstance(app).sendDisConnectMsg(box.ip);
		// Polls the log service's recorded uploads for one whose Action is 31 and whose session id
		// and IP match the box's.
		DeviceTests.waitFor(() -> LogService.uploads.stream().anyMatch(u -> "31".equals(u.get("Action"))
				&& box.sessionId.equals(u.get("T_SessionID")) && box.ip.equals(u.get("T_IP"))));
	}

	@Test
	public void theSlideMenuOpensFromHomeAndItsEntriesOpenTheirScreens() throws Exception {
		MainActivity home = home(false);
		home.findViewById(R.id.gd_action_bar_home_item).performClick();
		assertTrue(home.getMenuDrawer().isMenuVisible());

		ListView menu = (ListView) home.findViewById(R.id.slide_menu_list);
		// Menu positions 1 to 4 open these screens in this order, and position 0 is the user
		// header that is clicked below.
		Class<?>[] screens = {SearchActivity.class, DeviceCleanActivity.class, ContactUsActivity.class,
				SettingActivity.class};
		for (int i = 1; i <= 4; i++) {
			menu.performItemClick(null, i, i);
			// Each item click starts one activity, so the next started intent belongs to the entry
			// just clicked.
			assertEquals(screens[i - 1].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		View user = menu.getAdapter().getView(0, null, menu);
		user.findViewById(R.id.my_head).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// With an open id, key and secret set, a freshly built header row sends the head click to
		// the user center instead of login.
		UserHelper.getInstance().setOpenId("someone").setUserKey("k").setUserSecret("s");
		user = menu.getAdapter().getView(0, null, menu);
		user.findViewById(R.id.my_head).performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The first start makes an anonymous account (a random account, then a fast sign-up) and shows
	 * its level and the update; the next start refreshes the saved session.
	 */
	@Test
	public void aFirstStartMakesAnAccountAndShowsItsLevelAndTheUpdate() throws Exception {
		MainActivity home = home(true);
		// The account is created over several network calls, so this waits for a login whose level
		// is above 0.
		DeviceTests.waitFor(() -> UserHelper.getInstance().isLogined() && UserHelper.getInstance().getLevel() > 0);
		String account = UserHelper.getInstance().getUserinfo().getAccount();
		String userKey = UserHelper.getInstance().getUserKey();
		SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(app);
		// The default of true comes back only if the flag is missing, so reading false proves that
		// the first start wrote it.
		assertFalse(prefs.getBooleanData("first_open_app", true));
		// The account service records the new account with IsDefaultPW set to "1".
		assertEquals("1", AccountService.field(account, "IsDefaultPW"));
		ListView menu = (ListView) home.findViewById(R.id.slide_menu_list);
		View user = menu.getAdapter().getView(0, null, menu);
		assertEquals(UserHelper.getInstance().getUserName(), ((TextView) user.findViewById(R.id.nickname)).getText().toString());
		assertEquals(app.getString(R.string.format_user_level, UserHelper.getInstance().getLevel()),
				((TextView) user.findViewById(R.id.user_level)).getText().toString());
		assertEquals(View.VISIBLE, user.findViewById(R.id.sign_in).getVisibility());

		// the self-update at start finds the store's newer version
		DeviceTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the start-up heartbeat of the usage log reached its service
		assertTrue(LogService.uploads.stream().anyMatch(u -> "30".equals(u.get("Action"))));

		// Clearing the user and building a second MainActivity stands for the next start; it must
		// restore the same account and key from the saved session, whose arg0 holds the user key.
		UserHelper.getInstance().clearInfo();
		Robolectric.buildActivity(MainActivity.class).setup();
		DeviceTests.waitFor(() -> UserHelper.getInstance().getUserinfo() != null
				&& prefs.getStringData("arg0").equals(UserHelper.getInstance().getUserKey()));
		assertEquals(account, UserHelper.getInstance().getUserinfo().getAccount());
		assertEquals(userKey, UserHelper.getInstance().getUserKey());
	}

	@Test
	public void aNewsBannerOpensItsPage() throws Exception {
		MainActivity home = home(false);
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.auto_scroll_view_pager);
		DeviceTests.waitFor(() -> pager.getAdapter() != null);
		AutoScrollViewPagerAdapter<?> banners = (AutoScrollViewPagerAdapter<?>) pager.getAdapter();
		// Instantiating page 3 directly yields the news banner's view without scrolling the pager;
		// its click listener is attached later, hence the wait.
		View news = (View) banners.instantiateItem(pager, 3);
		DeviceTests.waitFor(news::hasOnClickListeners);
		news.performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(ActionCalberioActivity.class.getName(), page.getComponent().getClassName());
		// The intent is built into the page activity to check that its web view loads the url
		// extra exactly as passed.
		ActionCalberioActivity screen = Robolectric.buildActivity(ActionCalberioActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"),
				shadowOf((android.webkit.WebView) screen.findViewById(R.id.action_calberio_webview)).getLastLoadedUrl());
	}
}
