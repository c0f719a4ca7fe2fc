/*
 * Starts RenmevexService under Robolectric with StandInServer and a TvBox, then checks how it
 * reacts. A game opened on the box starts the gamepad activity and adds 5 experience. A takeover
 * opens the loss screen, and a silent box brings up the reconnect dialog. An hour of use counts as
 * a task worth 10. Package and wifi broadcasts lead to a local games list and a device search.
 * setUp clears the GameDataManager singleton before creating the service, and tearDown destroys
 * the DeviceManager and releases the remote control, so each test has new managers. connect and
 * awaitStartedActivity poll because the reactions arrive asynchronously.
 */
package com.calberio.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.calberio.client.activity.AutoConfigMainActivity;
import com.calberio.client.activity.LossConnectionActivity;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceSearchListener;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.LoginManager;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.tvbox.TvBox;

/** RenmevexService reacts to the box, to the timers and to the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class RenmevexServiceTest {
	/**
	 * The box starts when the test object is built, so it is already running when setUp creates
	 * the service.
	 */
	private final TvBox box = TvBox.start();
	private final Application app = RuntimeEnvironment.getApplication();
	private DeviceManager manager;

	@Before
	public void setUp() {
		StandInServer.start();
		DeviceTests.onWifi(app);
		// as in a new process: the store's data manager listens to the box's current manager
		ReflectionHelpers.setStaticField(GameDataManager.class, "instance", null);
		// create followed by startCommand with flags 0 and start id 1 runs the service's onCreate
		// and onStartCommand, as a real start would.
		Robolectric.buildService(RenmevexService.class).create().startCommand(0, 1);
		// what the home screen sets up on the main thread: the store's context and the accounts
		GameDataManager.getInstance().setContext(app);
		LoginManager.getInstance(app);
		// The manager is fetched after the service has started, so the tests use the singleton the
		// service works with.
		manager = DeviceManager.getInstance(app);
	}

	@After
	public void tearDown() {
		// The managers are torn down before the box is reset.
		manager.destroyInstance();
		RemoteControlManager.getInstance().release();
		box.reset();
	}

	/** The service answers a state check by connecting, as the home screen relies on. */
	private void connect() throws InterruptedException {
		// The state check is sent only after awaitReceiver returns, so the service is ready to
		// react to it.
		DeviceTests.awaitReceiver();
		manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
		DeviceTests.waitFor(() -> DeviceManager.isConnected());
	}

	private Intent awaitStartedActivity() throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue. The array keeps the
		// intent found by the successful poll, because asking again would give the next one or
		// null.
		DeviceTests.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void aGameOpenedOnTheBoxOpensTheGamepad() throws Exception {
		// An openId is set before connecting so that launching a game can be reported as a level
		// task.
		UserHelper.getInstance().setOpenId(UUID.randomUUID().toString());
		connect();
		// the box's games are known once the service's request after connecting is answered
		DeviceTests.waitFor(() -> GameDataManager.getInstance().getGamesInstaledList("remote installed app") != null);
		// The box reports that racer was opened. The service must already know the box's games,
		// which is why the wait above comes first.
		box.tell("4|com.standin.racer");
		Intent gamepad = awaitStartedActivity();
		assertEquals(AutoConfigMainActivity.class.getName(), gamepad.getComponent().getClassName());
		assertEquals("com.standin.racer", gamepad.getStringExtra("packageName"));
		// a game of the box was launched: the level service adds the task's 5
		DeviceTests.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals(app.getString(R.string.experience_add) + 5));
	}

	@Test
	public void takenOverOpensTheLossScreenAndASilentBoxTheReconnectDialog() throws Exception {
		connect();
		box.takeOverByAnotherPhone();
		Intent loss = awaitStartedActivity();
		assertEquals(LossConnectionActivity.class.getName(), loss.getComponent().getClassName());

		// The first connection was taken over, so the phone reconnects before testing the silent
		// box.
		connect();
		// Once the box stops answering, the connection drops, and the dialog is expected as soon
		// as isConnected turns false.
		box.answering = false;
		DeviceTests.waitFor(() -> !DeviceManager.isConnected());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.loss_device_pop),
				((TextView) dialog.findViewById(R.id.alert_content_txtview)).getText().toString());
	}

	@Test
	public void anHourOfUseIsReportedAsATask() throws Exception {
		UserHelper.getInstance().setOpenId(UUID.randomUUID().toString());
		SavePreferencesData prefs = SavePreferencesData.getSavePreferencesData(app);
		// taskFormerDay is set to now, and usedTime to 60 * 60 * 1000 = 3,600,000 ms, a full hour,
		// so the timer's first minute takes the total past the hour.
		prefs.putLongData("taskFormerDay", System.currentTimeMillis());
		prefs.putLongData("usedTime", 60 * 60 * 1000);
		app.sendBroadcast(new Intent(RenmevexService.ACTION_START_TIMER));
		// the timer's first minute passes the hour, and the level service adds the task's 10
		DeviceTests.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals(app.getString(R.string.experience_add) + 10));
		app.sendBroadcast(new Intent(RenmevexService.ACTION_SOTP_TIMER));
		// Stopping the timer resets usedTime to 0. It is read with -1 as the default, so a missing
		// value would fail the assertion.
		assertEquals(0, prefs.getLongData("usedTime", -1));
	}

	@Test
	public void anAddedPackageAndAConnectedWifiAskForTheInstalledGames() throws Exception {
		List<String> keys = new CopyOnWriteArrayList<String>();
		GameDataManager.GameInfoListener listener = new GameDataManager.GameInfoListener() {
			@Override
			public void receiveGameInfoList(String key, List<GameInfoEntity> list, int state) {
				keys.add(key + " " + state);
			}
		};
		GameDataManager.getInstance().addGameInfoListener(listener);
		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.standin.chess";
		chess.applicationInfo = new ApplicationInfo();
		chess.applicationInfo.packageName = chess.packageName;
		shadowOf(app.getPackageManager()).installPackage(chess);
		// PackageReceiver is called directly with an ACTION_PACKAGE_ADDED intent carrying a
		// package: URI, so no broadcast registration is involved.
		new RenmevexService.PackageReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.racer")));
		// The listener records key plus state; the added package should produce the local
		// installed app list with state 0.
		DeviceTests.waitFor(() -> keys.contains("local installed app 0"));

		List<String> searches = new CopyOnWriteArrayList<String>();
		manager.setDeviceSearchListener(new DeviceSearchListener() {
			public void searchDevice(DeviceEntity device) {
				searches.add(device.getIpAddress());
			}

			public void lossDevice(DeviceEntity device) {
			}

			public void searchFinished() {
				searches.add("finished");
			}

			public void startSearch() {
				searches.add("start");
			}
		});
		// The wifi connection info is given the loopback address, which is the address the device
		// search is expected to report.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// WifiReceiver is also called directly, with a connected wifi NetworkInfo in the extra.
		new WifiReceiver().onReceive(app, connected);
		DeviceTests.waitFor(() -> searches.contains("127.0.0.1"));
		// The listener is removed so it records nothing after the test.
		GameDataManager.getInstance().removeGameInfoListener(listener);
	}
}
