/*
 * Opens the home screen against the store services wrapped by the rule and waits for the
 * auto-scroll banner pager's adapter. It checks that the adapter holds six real banners and that
 * the current page maps to banner 0. It also checks the fields of the first four banners: a game
 * banner, two list banners and a news page. Finally it waits until GameChannelManager reports that
 * more games are shown.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;

import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.StoreTests;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPagerAdapter;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.BannerEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's banners of each kind, and the feature switches that show more games. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void theStoresBannersAndSwitchesReachTheHomeScreen() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.auto_scroll_view_pager);
		DeviceTests.waitFor(() -> pager.getAdapter() != null);
		AutoScrollViewPagerAdapter<?> banners = (AutoScrollViewPagerAdapter<?>) pager.getAdapter();
		// getRealSize counts the banners themselves, while getPosition maps a pager item back to a
		// banner index.
		assertEquals(6, banners.getRealSize());
		assertEquals(0, banners.getPosition(pager.getCurrentItem())); // the banner that the first dot marks
		// getDate returns the BannerEntity behind a banner index; the first is of type 1 and
		// carries a package name and an image URL.
		BannerEntity game = (BannerEntity) banners.getDate(0);
		assertEquals(1, game.getType());
		assertEquals("com.standin.racer", game.getApkPackageName());
		assertEquals("http://store.example/files/racer-banner.png", game.getImageUrl());
		assertEquals("hot", ((BannerEntity) banners.getDate(1)).getListId());
		assertEquals("ranklist", ((BannerEntity) banners.getDate(2)).getListId());
		assertEquals("http://store.example/files/news.html", ((BannerEntity) banners.getDate(3)).getNewsUrl());
		// The switch is read asynchronously after the banners, so this polls until
		// isDisplayMoreGame turns true.
		DeviceTests.waitFor(GameChannelManager::isDisplayMoreGame);
	}
}
