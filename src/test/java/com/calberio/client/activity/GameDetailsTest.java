/*
 * Two tests of the game details screen with the StoreTests rule. The first opens a game and checks
 * its category, size and description texts. It then requests the same details again through
 * GameManagerHttps, using a listener subclass that records each state after the screen has handled
 * it, and checks the picture pager's position. Last, it downloads the apk to the phone and
 * compares it with the file the store serves. The second connects DeviceManager to a TvBox first,
 * so the screen offers the box download; it checks the command the box receives and that the game
 * ends up installed there.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.StoreTests;
import com.calberio.client.utils.DownloadHelper;
import com.mozillaonline.providers.DownloadManager;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManagerHttps;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.tvbox.TvBox;

/** A game's details, and its download to the phone or, once a box is connected, to the box. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {
	@Rule
	public final StoreTests services = new StoreTests();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		// the phone is on the Wi-Fi, so a download starts without asking
		DeviceTests.onWifi(app);
	}

	/**
	 * This runs after every test, including the first one, which never connects to a box.
	 */
	@After
	public void stop() {
		TvBox.start().reset();
	}

	@Test
	public void theDetailsShowAndTheGameDownloadsToThePhone() throws Exception {
		GameIntroductionActivity details = open("com.standin.racer");
		assertEquals("Category: Racing", text(details, R.id.type));
		assertEquals("Size: 5.0M", text(details, R.id.game_size));
		assertEquals("Race along the coast road.", text(details, R.id.game_introduct));
		assertEquals(View.VISIBLE, details.findViewById(R.id.auto_scroll_view_pager).getVisibility());
		// the details again, as a slow network brings them after the screen shows: the pictures'
		// pager is filled anew and turns to the middle of its loop
		final List<Integer> states = new ArrayList<Integer>();
		// The listener calls super first, so the screen applies the details before the state is
		// recorded, and the wait below ends only after the pager has been refilled.
		GameManagerHttps.getInstance(app).requestGameInfo(CalberioApplication.RECOMMEND_URL, "", "com.standin.racer", "", false,
				CalberioApplication.RECOMMEND_CER_PATH, new GameIntroductionActivity.RequestGameInfoListener(details) {
					@Override
					public void onReceiveGameInfo(GameInfoEntity gameInfo, int state) {
						super.onReceiveGameInfo(gameInfo, state);
						states.add(state);
					}
				});
		DeviceTests.waitFor(() -> !states.isEmpty());
		// The exact index is checked, so a pager left at position 0 after the refill fails here.
		assertEquals(20000, ((ViewPager) details.findViewById(R.id.auto_scroll_view_pager)).getCurrentItem());

		details.findViewById(R.id.download_apk_to_phone).performClick();
		// The download runs in the background, and the wait ends only once its status is
		// STATUS_SUCCESSFUL.
		DeviceTests.waitFor(() -> DownloadHelper.getInstance().getStatus("com.standin.racer") == DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(DownloadHelper.getInstance().getDownloadPath("com.standin.racer"));
		// Both files are read whole as UTF-8 text, so their full contents are compared, not just
		// their sizes.
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/store/files/racer.apk").toPath()), "UTF-8"),
				new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void withABoxConnectedTheGameDownloadsToTheBox() throws Exception {
		TvBox box = TvBox.start();
		// the service connects to a box whose state it has checked
		DeviceTests.Recorder service = new DeviceTests.Recorder(DeviceManager.getInstance(app));
		// The Recorder exists before the check begins, so it sees the connected event that the
		// wait below looks for.
		DeviceManager.getInstance(app).checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
		DeviceTests.waitFor(() -> service.has("connected"));
		GameIntroductionActivity details = open("com.standin.kart");
		assertEquals(View.VISIBLE, details.findViewById(R.id.download).getVisibility());
		details.findViewById(R.id.download).performClick();
		// awaitCommand waits up to 5000 ms for a command with code 994, and the whole command is
		// the assertion message, so a mismatch prints what the box got.
		String command = box.awaitCommand("994", 5000);
		assertTrue(command, command.startsWith("994|http://store.example/files/kart.apk|Kart Cup|"));
		DeviceTests.waitFor(() -> box.isInstalled("com.standin.kart"));
	}

	private static GameIntroductionActivity open(String packageName) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameIntroductionActivity.class)
				.putExtra("appPackageName", packageName);
		GameIntroductionActivity details = Robolectric.buildActivity(GameIntroductionActivity.class, intent).setup().get();
		// The title only gets text once the store's answer has been applied, so open returns a
		// screen whose details are already loaded.
		DeviceTests.waitFor(() -> text(details, R.id.title).length() > 0);
		return details;
	}

	private static String text(GameIntroductionActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}
}
