/*
 * Loads the gamepad modes twice from an empty cache: first with the config server answering, then
 * with GamepadService.failing set. Both runs must end with the same modes. The first run must also
 * write rootConfig.json and each mode file under files/autoconfig. startAndLoad waits for the
 * general mode to reach the view cache, asks for the game's special mode, and reads it from a
 * queue that the load listener fills.
 */
package com.calberio.autoconfig.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calberio.autoconfig.entity.GameModeEntity;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GamepadService;
import standin.server.StandInServer;

/**
 * The gamepad modes come from the config server (rootconfig.json, then each mode) and are
 * cached; when the server is down the cached files serve.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadConfigTest {
	private static final String GAME = "com.standin.racer";
	/**
	 * The load listener may be called off the test thread, so modes pass through a blocking queue
	 * that is polled with a timeout.
	 */
	private final BlockingQueue<GameModeEntity> loaded = new LinkedBlockingQueue<GameModeEntity>();
	private final OnModelLoadListener listener = new OnModelLoadListener() {
		@Override
		public void onModelLoaded(GameModeEntity gameModeEntity, String packageName, int eventType) {
			if (gameModeEntity != null) {
				loaded.add(gameModeEntity);
			}
		}
	};

	@After
	public void serverUp() {
		// failing is static, so it is reset after each test to keep it from carrying over into
		// other tests.
		GamepadService.failing = false;
	}

	@Test
	public void modesDownloadAndComeFromTheCacheWhenTheServerIsDown() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the cache first forces this run to fetch every file from the server.
		ConfigFileManager.getInstance().clear(); // a fresh start of the program
		startAndLoad(app);
		File cache = new File(app.getFilesDir(), "autoconfig");
		assertTrue(new File(cache, "rootConfig.json").isFile());
		assertTrue(new File(cache, "general/g_touch.json").isFile());
		assertTrue(new File(cache, "special/s_racing.json").isFile());
		assertEquals("s_racing", GameModeManager.getInstance().getDefaultModelId(GAME));

		GamepadService.failing = true;
		// The cache is cleared again with the server failing, so the modes of this second run must
		// come from the files written to disk in the first run.
		ConfigFileManager.getInstance().clear();
		startAndLoad(app);
	}

	/** As the service starts the gamepad part, then as a game opens on the box. */
	private void startAndLoad(Application app) throws InterruptedException {
		loaded.clear();
		GameModeManager.init(app);
		GameModeManager.getInstance().addModeLoadListener(listener);
		GameModeViewManager views = GameModeViewManager.getInstance();
		// Polls up to 100 times at 50 ms each, giving about 5 s for the general mode to appear.
		for (int i = 0; i < 100 && views.getGameModeFromCache("g_touch") == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("general", views.getGameModeFromCache("g_touch").getAppId());

		GameModeManager.getInstance().asynGetSpecialModel(GAME);
		GameModeEntity mode = loaded.poll(5, TimeUnit.SECONDS);
		// Other modes can arrive on the queue first, so they are skipped until s_racing arrives or
		// a 5 s poll returns null.
		while (mode != null && !"s_racing".equals(mode.getModeId())) {
			mode = loaded.poll(5, TimeUnit.SECONDS);
		}
		assertNotNull(mode);
		assertEquals(GAME, mode.getAppId());
		assertEquals(5, mode.getMapEntityList().size());
		// The mode handed to the listener must be equal to the one the view cache holds under its
		// id.
		assertEquals(views.getGameModeFromCache("s_racing"), mode);
	}
}
