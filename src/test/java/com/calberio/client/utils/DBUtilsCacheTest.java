/*
 * Writes GameInfoEntity lists into the DBUtils SQLite cache and reads them back. Games keep their
 * fields, launch counts survive rewriting, and reads return only packages named in the given
 * installed list. The second test stores one game and one app in separate lists, reads them
 * together and then clears the remote lists. game builds entities with a fixed size, sort and
 * features, so every field can be checked after the round trip.
 */
package com.calberio.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmevex.client.game.GameInfoEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite cache of the box's games and apps that GameDataManager keeps in DBUtils. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsCacheTest {
	@Test
	public void gamesRoundTripWithTheirLaunchCountsAndIcons() {
		DBUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());
		GameInfoEntity racer = game("com.standin.racer", "http://store.example/files/racer.png", null);
		GameInfoEntity kart = game("com.standin.kart", "http://store.example/files/kart.png", "aWNvbg==");
		// Kart has an inline icon string and the default-icon flag, while racer has only an icon
		// URL, so both kinds of icon are covered.
		kart.setDefaultIcon(true);
		db.addGameList(Arrays.asList(racer, kart));
		// One launch is recorded for kart before the list is written again.
		db.addCounts("com.standin.kart");
		// written again, as each new list from the box is: the launch count stays
		db.addGameList(Arrays.asList(racer, kart));

		List<GameInfoEntity> read = db.getGameList(Arrays.asList(racer, kart));
		assertEquals(2, read.size());
		// Kart is expected first, although it is second in both the write and the read; the only
		// difference between the two entries is kart's recorded launch.
		GameInfoEntity first = read.get(0);
		assertEquals("com.standin.kart", first.getPackageName());
		assertEquals("aWNvbg==", first.getAppIcon());
		// Kart comes back with its inline icon and no URL, while racer keeps its URL and has no
		// default flag.
		assertNull(first.getIconUrl());
		assertTrue(first.isDefaultIcon());
		GameInfoEntity second = read.get(1);
		assertEquals("http://store.example/files/racer.png", second.getIconUrl());
		assertFalse(second.isDefaultIcon());
		assertEquals("Game com.standin.racer", second.getGameName());
		assertEquals(1024L, second.getSize());
		assertEquals("Racing", second.getSort());
		assertEquals("101", second.getFeatures());
		// only what is installed now comes back, and nothing when nothing is installed
		assertEquals(1, db.getGameList(Arrays.asList(racer)).size());
		assertNull(db.getGameList(null));
	}

	@Test
	public void appsAndGamesComeBackTogetherOnlyForWhatIsInstalled() {
		DBUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());
		GameInfoEntity racer = game("com.standin.racer", "http://store.example/files/racer.png", null);
		GameInfoEntity notes = game("com.standin.notes", null, "bm90ZXM=");
		db.addGameList(Arrays.asList(racer));
		db.addAppList(Arrays.asList(notes));
		// getAllAppList takes the installed games, then the installed apps, and returns both; with
		// null games only the app comes back.
		List<GameInfoEntity> all = db.getAllAppList(Arrays.asList(racer), Arrays.asList(notes));
		assertEquals(2, all.size());
		assertEquals(1, db.getAllAppList(null, Arrays.asList(notes)).size());
		db.deleteRemoteAllAppList();
		// After deleteRemoteAllAppList the same query finds neither the game row nor the app row,
		// and it returns an empty list rather than null.
		assertTrue(db.getAllAppList(Arrays.asList(racer), Arrays.asList(notes)).isEmpty());
	}

	private static GameInfoEntity game(String packageName, String iconUrl, String appIcon) {
		GameInfoEntity game = new GameInfoEntity();
		game.setPackageName(packageName);
		game.setGameName("Game " + packageName);
		game.setIconUrl(iconUrl);
		game.setAppIcon(appIcon);
		game.setSize(1024);
		game.setSort("Racing");
		game.setFeatures("101");
		return game;
	}
}
