package com.renmevex.client.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.StoreTests;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hot keywords, then a search by one of them, requested as SearchFragment requests them. */
@RunWith(RobolectricTestRunner.class)
public class GameSearchTest {
	@Rule
	public final StoreTests services = new StoreTests();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aHotKeywordFindsItsGames() throws Exception {
		final List<HotKeyEntity> keys = new ArrayList<HotKeyEntity>();
		GameManagerHttps.getInstance(app).requestHotKey(CalberioApplication.RECOMMEND_URL, GameChannelManager.getChannelId(app),
				DeviceManager.getManufacturerKey(app), DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH,
				new OnRequestHotKeyListener() {
					@Override
					public void onReceiveHotKeyList(List<HotKeyEntity> received, int state) {
						assertEquals(0, state);
						keys.addAll(received);
					}
				});
		DeviceTests.waitFor(() -> !keys.isEmpty());
		assertEquals("Racer", keys.get(0).getKeyName());

		final List<GameListEntity> found = new ArrayList<GameListEntity>();
		final List<String> keywords = new ArrayList<String>();
		GameManagerHttps.getInstance(app).requestSearchGameList(CalberioApplication.RECOMMEND_URL,
				GameChannelManager.getChannelId(app), keys.get(0).getKeyName(), 0, 20, DeviceManager.getManufacturerKey(app),
				DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH, new OnRequestSearchGameListener() {
					@Override
					public void onReceiveSearchedGame(String keyword, List<GameListEntity> games, int state, Long time) {
						assertEquals(0, state);
						keywords.add(keyword);
						found.addAll(games);
					}
				});
		DeviceTests.waitFor(() -> !keywords.isEmpty());
		assertEquals("Racer", keywords.get(0));
		assertEquals(1, found.size());
		assertEquals("Road Racer", found.get(0).getName());
		assertEquals("101", found.get(0).getFeatures());
	}
}
