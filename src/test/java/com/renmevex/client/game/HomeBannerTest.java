package com.renmevex.client.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The home screen's banners and feature switches, requested as MainActivity requests them. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
	@Rule
	public final StoreTests services = new StoreTests();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bannersOfEachKindAndTheSwitchesThatShowMoreGames() throws Exception {
		final List<BannerEntity> banners = new ArrayList<BannerEntity>();
		GameManagerHttps.getInstance(app).requestBanner(CalberioApplication.RECOMMEND_URL,
				GameChannelManager.getChannelId(app), DeviceManager.getManufacturerKey(app), "3.0", "辣椒Android",
				CalberioApplication.RECOMMEND_CER_PATH, new OnRequestBannerListener() {
					@Override
					public void onRequestBanner(String listData, List<BannerEntity> received, int state) {
						assertEquals(0, state);
						banners.addAll(received);
					}
				});
		DeviceTests.waitFor(() -> !banners.isEmpty());
		assertEquals(4, banners.size());
		assertEquals(1, banners.get(0).getType());
		assertEquals("com.standin.racer", banners.get(0).getApkPackageName());
		assertEquals("http://store.example/files/racer-banner.png", banners.get(0).getImageUrl());
		assertEquals("hot", banners.get(1).getListId());
		assertEquals("Hot games", banners.get(1).getListName());
		assertEquals("ranklist", banners.get(2).getListId());
		assertEquals(4, banners.get(3).getType());
		assertEquals("http://store.example/files/news.html", banners.get(3).getNewsUrl());

		final List<Integer> states = new ArrayList<Integer>();
		GameManagerHttps.getInstance(app).requestSwitchFunction(CalberioApplication.RECOMMEND_URL,
				DeviceManager.getManufacturerKey(app), CalberioApplication.RECOMMEND_CER_PATH, new OnSwitchFunctionListener() {
					@Override
					public void onRequestSwitchFunction(List<ModuleFunctionEntity> switches, int state) {
						if (state == 0) {
							GameChannelManager.setModuleControlDatas(switches);
						}
						states.add(state);
					}
				});
		DeviceTests.waitFor(() -> !states.isEmpty());
		assertTrue(GameChannelManager.isDisplayMoreGame());
		assertTrue(GameChannelManager.isDisplayRemoteControl());
		assertTrue(GameChannelManager.isEnableTVOperateButton());
	}
}
