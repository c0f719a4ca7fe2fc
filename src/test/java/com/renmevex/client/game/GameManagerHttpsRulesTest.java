/*
 * Drives GameManagerHttps against StandInServer and checks the state codes, lists and entities it
 * hands to its listeners. Each helper registers an anonymous listener that stores its arguments in
 * a local list. DeviceTests.waitFor then idles the main looper until an answer arrives, and the
 * helper returns the first one. The tests cover the older and newer actions' error mapping, paging
 * with totals, and game details parsed with or without optional keys.
 */
package com.renmevex.client.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calberio.client.CalberioApplication;
import com.renmevex.client.device.DeviceTests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The rules of GameManagerHttps that the store's screens rest on: how answers become listener
 * states, the paging of game lists with their totals and the empty list, and a game's details
 * with and without the optional keys.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerHttpsRulesTest {
	/**
	 * An address the server does not serve: older actions report it as a JSON parse failure, newer
	 * ones as LOCAL_UNKNOWN.
	 */
	private static final String MISSING = "http://store.example/AppService/missing.aspx";
	/**
	 * An address that answers with a page that is not JSON; both older and newer actions report
	 * LOCAL_JSON_PARSE.
	 */
	private static final String NOT_JSON = "http://store.example/files/faq.html";
	private GameManagerHttps store;

	@Before
	public void start() {
		// The server has to be running before any request is sent.
		StandInServer.start();
		store = GameManagerHttps.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void olderActionsMapServerCodesAndLocalFailures() throws Exception {
		// The same rejected channel maps to VALIDATE_FAILURE here, but to ERROR_CHANNEL for the
		// newer banner action.
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_VALIDATE_FAILURE, gameTypeState(CalberioApplication.RECOMMEND_URL, "unknown-channel"));
		assertEquals(GameManagerHttps.SERVER_RESPONSE_SUCCESSED, gameTypeState(CalberioApplication.RECOMMEND_URL, ""));
		// no answer and an answer that is not JSON are both parse failures
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE, gameTypeState(MISSING, ""));
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE, gameTypeState(NOT_JSON, ""));
		// the store does not serve the welcome image (action 100): its -1 is not one of -101..-103
		final List<Integer> states = new ArrayList<Integer>();
		store.requestWelcomeImage(CalberioApplication.RECOMMEND_URL, 1, "m1", CalberioApplication.RECOMMEND_CER_PATH,
				new OnRequestWelcomeImageListener() {
					@Override
					public void OnRequestWelcomeImage(WelcomeImgEntity welcomeImg, int state) {
						states.add(state);
					}
				});
		// Without this wait, the assert would read an empty list, because the answer arrives
		// asynchronously.
		DeviceTests.waitFor(() -> !states.isEmpty());
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_UNKNOWN, (int) states.get(0));
	}

	@Test
	public void newerActionsMapServerCodesAndLocalFailures() throws Exception {
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_CHANNEL, bannerState(CalberioApplication.RECOMMEND_URL, "unknown-channel"));
		// Unlike the older actions, the newer one reports no answer as LOCAL_UNKNOWN, not as a
		// parse failure.
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN, bannerState(MISSING, ""));
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE, bannerState(NOT_JSON, ""));

		final List<Object[]> pages = new ArrayList<Object[]>();
		// The total is dropped; only listData, games and state are kept, in that order.
		OnRequestRecommendListener40 listener = new OnRequestRecommendListener40() {
			@Override
			public void onGetRecommendGameList(String listData, List<GameInfoEntity> games, int state, int total) {
				pages.add(new Object[] { listData, games, state });
			}
		};
		store.requestRecommend40(CalberioApplication.RECOMMEND_URL, "", "m1", 100, 10, CalberioApplication.RECOMMEND_CER_PATH, listener);
		DeviceTests.waitFor(() -> !pages.isEmpty());
		// With no data, the listener gets state NO_DATA and null for both the list text and the
		// game list, not empty values.
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_NO_DATA, pages.get(0)[2]);
		assertNull(pages.get(0)[0]);
		assertNull(pages.get(0)[1]);
	}

	/**
	 * Requests game types for a channel and returns only the first state reported; the types
	 * themselves are ignored.
	 */
	private int gameTypeState(String uri, String channel) throws Exception {
		final List<Integer> states = new ArrayList<Integer>();
		store.requestGameType(uri, channel, "m1", false, CalberioApplication.RECOMMEND_CER_PATH,
				new OnRequestGameTypeListener() {
					@Override
					public void onReceiveGameType(List<GameTypeEntity> types, int state) {
						states.add(state);
					}
				});
		// waitFor fails the test with "timed out" if no callback comes within 20 s.
		DeviceTests.waitFor(() -> !states.isEmpty());
		return states.get(0);
	}

	/**
	 * Same pattern for the newer banner action, sent with version "3.0" and platform "Android".
	 */
	private int bannerState(String uri, String channel) throws Exception {
		final List<Integer> states = new ArrayList<Integer>();
		store.requestBanner(uri, channel, "m1", "3.0", "Android", CalberioApplication.RECOMMEND_CER_PATH,
				new OnRequestBannerListener() {
					@Override
					public void onRequestBanner(String listData, List<BannerEntity> banners, int state) {
						states.add(state);
					}
				});
		DeviceTests.waitFor(() -> !states.isEmpty());
		return states.get(0);
	}

	@Test
	public void aCategoryIsPagedAndTellsItsTotal() throws Exception {
		// Category "1" read one game at a time: start 0 gives racer, start 1 gives kart, and start
		// 2 is past the end and gives an empty list.
		Object[] first = typePage(0, 1);
		Object[] second = typePage(1, 1);
		Object[] past = typePage(2, 1);
		assertEquals("[com.standin.racer]", names(first[0]));
		assertEquals("[com.standin.kart]", names(second[0]));
		assertEquals("[]", names(past[0]));
		// Every page, even the empty one, echoes type "1", state 0 and total 2, so the total
		// counts the whole category and not the page.
		for (Object[] page : new Object[][] { first, second, past }) {
			assertEquals("1", page[1]);
			assertEquals(0, page[2]);
			assertEquals(2, page[3]);
		}
	}

	@Test
	public void aRankingIsPagedByDownloadsAndAnUnknownOneIsEmpty() throws Exception {
		// Start 0 and count 2 give the first two by downloads out of a total of 6; start 3 and
		// count 1 give the fourth, soccer.
		Object[] top = rankPage("standin-ranking", 0, 2);
		assertEquals("[com.standin.blocks, com.standin.racer]", names(top[1]));
		assertEquals(6, top[3]);
		assertEquals("[com.standin.soccer]", names(rankPage("standin-ranking", 3, 1)[1]));
		// An unknown ranking is not an error: state 0, an empty list, total -1, and the ranking
		// name echoed back as the type.
		Object[] none = rankPage("no-such-ranking", 0, 20);
		assertEquals("no-such-ranking", none[0]);
		assertTrue(((List<?>) none[1]).isEmpty());
		assertEquals(0, none[2]);
		assertEquals(-1, none[3]);
	}

	/**
	 * Returns {games, type, state, total}; the tests index into this order.
	 */
	private Object[] typePage(int start, int count) throws Exception {
		final List<Object[]> answers = new ArrayList<Object[]>();
		store.requestGameList(CalberioApplication.RECOMMEND_URL, "", "1", start, count, "m1", false,
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestGameListListener() {
					@Override
					public void onReceiveGameList(List<GameListEntity> games, String type, int state, int total) {
						answers.add(new Object[] { games, type, state, total });
					}
				});
		DeviceTests.waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/**
	 * Returns {type, games, state, total}, following the listener's argument order, which differs
	 * from typePage.
	 */
	private Object[] rankPage(String ranking, int start, int count) throws Exception {
		final List<Object[]> answers = new ArrayList<Object[]>();
		store.requestRanklistGameList(CalberioApplication.RECOMMEND_URL, "", ranking, start, count, "m1", false,
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestRanklistListener() {
					@Override
					public void onReceiveRanklistGameList(String type, List<GameListEntity> games, int state, int total) {
						answers.add(new Object[] { type, games, state, total });
					}
				});
		DeviceTests.waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/**
	 * Casts each element to GameListEntity and joins the package names in list order; an empty
	 * list gives "[]".
	 */
	private static String names(Object games) {
		List<String> names = new ArrayList<String>();
		for (Object g : (List<?>) games) {
			names.add(((GameListEntity) g).getPackageName());
		}
		return names.toString();
	}

	@Test
	public void aGameWithEveryOptionalKey() throws Exception {
		GameInfoEntity racer = gameInfo("com.standin.racer");
		assertEquals("Road Racer", racer.getGameName());
		assertEquals("Racing", racer.getSort());
		assertEquals("1.2", racer.getVersionCode());
		assertEquals(5242880L, racer.getSize());
		assertEquals("101", racer.getFeatures());
		// The image URLs come as one '|'-joined string; the pipe is escaped because split takes a
		// regex, and here it yields two URLs.
		assertEquals(2, racer.getImagesUrl().split("\\|").length);
		assertEquals("http://store.example/files/racer.apk", racer.getApkUrl());
		// With no update flag, the state defaults to 1.
		assertEquals(1, racer.getState());
	}

	@Test
	public void aGameWithoutOptionalKeysKeepsUsableDefaults() throws Exception {
		GameInfoEntity blocks = gameInfo("com.standin.blocks");
		assertEquals("Falling Blocks", blocks.getGameName());
		// Missing optional keys become empty strings rather than null, so calls such as contains
		// work without a null check.
		assertEquals("", blocks.getFeatures());
		assertFalse(blocks.getFeatures().contains("109"));
		assertEquals("", blocks.getImagesUrl());
		assertEquals(1, blocks.getState());
	}

	@Test
	public void appNameWinsAndUpdateMarksState5() throws Exception {
		// Built directly from a JSONObject with no request: appName wins over gameName, and update
		// "TRUE" sets state 5.
		GameInfoEntity info = store.compositeGameInfoEntity(new JSONObject()
				.put("gameName", "Game").put("appName", "App").put("update", "TRUE"));
		assertEquals("App", info.getGameName());
		assertEquals(5, info.getState());
		// "yes" is not read as an update, so the state stays 1.
		assertEquals(1, store.compositeGameInfoEntity(new JSONObject().put("update", "yes")).getState());
	}

	@Test
	public void anUnknownGameIsALocalFailure() throws Exception {
		final List<Integer> states = new ArrayList<Integer>();
		store.requestGameInfo(CalberioApplication.RECOMMEND_URL, "", "com.standin.none", "m1", false,
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestGameInfoListener() {
					@Override
					public void onReceiveGameInfo(GameInfoEntity gameInfo, int state) {
						states.add(state);
					}
				});
		DeviceTests.waitFor(() -> !states.isEmpty());
		// An unknown package gives a local failure state, not a server code.
		assertEquals(GameManagerHttps.SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN, (int) states.get(0));
	}

	private GameInfoEntity gameInfo(String packageName) throws Exception {
		final List<GameInfoEntity> infos = new ArrayList<GameInfoEntity>();
		store.requestGameInfo(CalberioApplication.RECOMMEND_URL, "", packageName, "m1", false,
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestGameInfoListener() {
					@Override
					public void onReceiveGameInfo(GameInfoEntity gameInfo, int state) {
						// Any state other than 0 fails the test; the entity is then required to be
						// non-null.
						assertEquals(0, state);
						infos.add(gameInfo);
					}
				});
		DeviceTests.waitFor(() -> !infos.isEmpty());
		assertTrue(infos.get(0) != null);
		return infos.get(0);
	}
}
