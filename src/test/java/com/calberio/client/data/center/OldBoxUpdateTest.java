/*
 * Feeds GameDataManager three apps as an old box reports them and checks how the store matches
 * them. The two packages the store knows count as remote games, while the third stays only in the
 * full app list. A game's state comes from comparing its version with the store's with the dots
 * dropped, so 1.4, read as 14, is below 15 and is flagged, while 2.0 equals 20. The StoreTests
 * rule sets up and releases the managers this needs.
 */
package com.calberio.client.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The games on an old box, matched to the store, with updates flagged by their versions. */
@RunWith(RobolectricTestRunner.class)
public class OldBoxUpdateTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void anOldBoxsGamesAreMatchedByTheStoreAndAnOlderOneIsFlagged() throws Exception {
		List<GameInfoEntity> onTheBox = new ArrayList<GameInfoEntity>();
		onTheBox.add(boxApp("com.standin.soccer", "1.4"));
		onTheBox.add(boxApp("com.standin.chess", "2.0"));
		onTheBox.add(boxApp("org.example.player", "1.0"));

		// an old box lists all its apps without telling games apart (RemoteControlManager's state 2)
		GameDataManager.getInstance().onInstalledApplicationGetSucceed("", null, onTheBox, 2);
		// The list is handled off the calling thread, so the test waits until the first game shows
		// as installed before reading the cache.
		DeviceTests.waitFor(() -> GameDataManager.getInstance().isGameInstalledRemote("com.standin.soccer"));
		// the versions are compared as numbers without their dots: 14 < 15, 20 = 20
		assertEquals(5, GameDataManager.getInstance().getGameInfoFromCache(
				GameDataManager.getGameKeyRemoteInstalled("com.standin.soccer")).getState());
		// State 1 marks a game whose version equals the store's, unlike the 5 given above to the
		// older soccer build.
		assertEquals(1, GameDataManager.getInstance().getGameInfoFromCache(
				GameDataManager.getGameKeyRemoteInstalled("com.standin.chess")).getState());
		assertFalse(GameDataManager.getInstance().isGameInstalledRemote("org.example.player"));
		assertEquals(2, GameDataManager.getInstance().getRemoteGameList().size());
		// All three apps stay in the full list even though only two are games.
		assertEquals(3, GameDataManager.getInstance().getAllAppList().size());
	}

	private static GameInfoEntity boxApp(String packageName, String versionName) {
		GameInfoEntity app = new GameInfoEntity();
		app.setPackageName(packageName);
		app.setGameName(packageName);
		app.setVersionName(versionName);
		// Every app carries the same base64 icon string, as each entry in a box's reply carries an
		// icon.
		app.setAppIcon("aWNvbg==");
		return app;
	}

}
