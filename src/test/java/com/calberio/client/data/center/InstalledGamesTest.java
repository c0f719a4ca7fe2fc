package com.calberio.client.data.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.PackageHelper;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The games installed on the phone, matched to the store, with updates flagged by version. */
@RunWith(RobolectricTestRunner.class)
public class InstalledGamesTest {
	@Rule
	public final StoreTests services = new StoreTests();
	@Test
	public void thePhonesGamesGetTheirStoreInfoAndAnOlderOneIsFlagged() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.standin.racer", "1.1");
		install(app, "com.standin.kart", "2.0.1");
		install(app, "org.example.notes", "3.0");

		// as RenmevexService.requesetLocalInstalledApp does at start
		List<String> packageNames = PackageHelper.getApplicationsName(app);
		GameDataManager.getInstance().requestGameInfo(CalberioApplication.RECOMMEND_URL, "local installed app",
				packageNames, DeviceManager.getManufacturerKey(app), DeviceManager.isConnected(),
				GameChannelManager.getChannelId(app));
		DeviceTests.waitFor(() -> GameDataManager.getInstance().getGamesInstaledList(GameDataManager.KEY_LOCAL_INSTALLED_APP) != null);

		Map<String, GameInfoEntity> games = new HashMap<String, GameInfoEntity>();
		for (GameInfoEntity g : GameDataManager.getInstance().getGamesInstaledList(GameDataManager.KEY_LOCAL_INSTALLED_APP)) {
			games.put(g.getPackageName(), g);
		}
		assertEquals(games.keySet().toString(), 2, games.size());
		assertEquals(5, games.get("com.standin.racer").getState());
		assertEquals(1, games.get("com.standin.kart").getState());
		assertEquals("Road Racer", games.get("com.standin.racer").getGameName());
		assertEquals("http://store.example/files/kart.png", games.get("com.standin.kart").getIconUrl());
		assertTrue(GameDataManager.getInstance().isGameInstalledLocal("com.standin.racer"));
		assertFalse(GameDataManager.getInstance().isGameInstalledLocal("org.example.notes"));
	}

	@Test
	public void anOldBoxsGamesAreMatchedByTheStoreAndAnOlderOneIsFlagged() throws Exception {
		List<GameInfoEntity> onTheBox = new ArrayList<GameInfoEntity>();
		onTheBox.add(boxApp("com.standin.soccer", "1.4"));
		onTheBox.add(boxApp("com.standin.chess", "2.0"));
		onTheBox.add(boxApp("org.example.player", "1.0"));

		// an old box lists all its apps without telling games apart (RemoteControlManager's state 2)
		GameDataManager.getInstance().onInstalledApplicationGetSucceed("", null, onTheBox, 2);
		DeviceTests.waitFor(() -> GameDataManager.getInstance().isGameInstalledRemote("com.standin.chess"));
		// the versions are compared as numbers without their dots: 14 < 15, 20 = 20
		assertEquals(5, GameDataManager.getInstance().getGameInfoFromCache(
				GameDataManager.getGameKeyRemoteInstalled("com.standin.soccer")).getState());
		assertEquals(1, GameDataManager.getInstance().getGameInfoFromCache(
				GameDataManager.getGameKeyRemoteInstalled("com.standin.chess")).getState());
		assertFalse(GameDataManager.getInstance().isGameInstalledRemote("org.example.player"));
		assertEquals(2, GameDataManager.getInstance().getRemoteGameList().size());
		assertEquals(3, GameDataManager.getInstance().getAllAppList().size());
	}

	private static GameInfoEntity boxApp(String packageName, String versionName) {
		GameInfoEntity app = new GameInfoEntity();
		app.setPackageName(packageName);
		app.setGameName(packageName);
		app.setVersionName(versionName);
		app.setAppIcon("aWNvbg==");
		return app;
	}

	private static void install(Application app, String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
