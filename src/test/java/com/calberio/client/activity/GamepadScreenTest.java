package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calberio.autoconfig.control.ConfigFileManager;
import com.calberio.autoconfig.control.GameModeManager;
import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.autoconfig.entity.MapEntity;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.view.AdTipsView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.remote.RemoteControlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.StandInServer;
import standin.tvbox.TvBox;

/**
 * The gamepad screen, opened for a game running on the box: it shows the game's
 * mode and follows the box's scenario, switches mode, takes a screenshot and exits the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadScreenTest {
	private static final String GAME = "com.standin.racer";
	private final TvBox box = TvBox.start();
	private final Application app = RuntimeEnvironment.getApplication();
	private final DeviceManager manager = DeviceManager.getInstance(app);

	@Before
	public void connectAndLoadTheConfigs() throws Exception {
		StandInServer.start();
		DeviceTests.Recorder service = new DeviceTests.Recorder(manager);
		// Checking an entity that carries only the box's IP starts the connection, and the
		// recorder attached to the manager sees "connected" once the link is up.
		manager.checkDeviceState(new DeviceEntity("", box.ip, "", 0));
		DeviceTests.waitFor(() -> service.has("connected"));
		ConfigFileManager.getInstance().clear(); // a fresh start of the program
		GameModeManager.init(app);
		// init loads the configs asynchronously, so waiting for g_touch in the cache ensures the
		// mode views exist before any screen opens.
		DeviceTests.waitFor(() -> GameModeViewManager.getInstance().getGameModeFromCache("g_touch") != null);
		// Every case expects the racer to be running on the box, and the wait confirms that the
		// box reports it before the gamepad opens.
		RemoteControlManager.getInstance().requestOpenApplication(box.ip, GAME, "000");
		DeviceTests.waitFor(() -> GAME.equals(box.runningGame()));
	}

	@After
	public void tearDown() {
		// The device manager and remote-control manager are shared singletons, so releasing them
		// here keeps the next case from reusing this case's connection.
		manager.destroyInstance();
		RemoteControlManager.getInstance().release();
		box.reset();
	}

	/** The gamepad as the service opens it for the game that the box reports. */
	private AutoConfigMainActivity open() throws Exception {
		AutoConfigMainActivity screen = Robolectric.buildActivity(AutoConfigMainActivity.class,
				new Intent(app, AutoConfigMainActivity.class).putExtra("packageName", GAME)).setup().get();
		return screen;
	}

	/**
	 * Joins the MapEntity name tagged on each child, each followed by a space, so the five opening
	 * controls read "title left right nitro float ". Every child must carry a MapEntity tag or the
	 * cast throws.
	 */
	private static String names(RelativeLayout root) {
		String names = "";
		for (int i = 0; i < root.getChildCount(); i++) {
			names += ((MapEntity) root.getChildAt(i).getTag()).getName() + " ";
		}
		return names;
	}

	@Test
	public void theGamesModeFollowsTheBoxAndTheGameExits() throws Exception {
		AutoConfigMainActivity screen = open();
		final RelativeLayout root = (RelativeLayout) screen.findViewById(R.id.root_layout);
		// The layout fills asynchronously, and five children are the controls of the mode the
		// screen opens with.
		DeviceTests.waitFor(() -> root.getChildCount() == 5);
		assertEquals("title left right nitro float ", names(root));

		// A scenario message naming this game makes the screen swap to the s_racing layout, whose
		// single control is brake.
		box.tell("13|1|" + GAME + "|s_racing");
		DeviceTests.waitFor(() -> root.getChildCount() == 1);
		assertEquals("brake ", names(root));
		// Clicking the brake sends an input that the box receives; the case compares the exact
		// text that awaitInput returns.
		root.getChildAt(0).performClick();
		assertEquals("1|108", box.awaitInput(5054, 5000));

		// Back is pressed only after the game's info is in the data manager's cache.
		DeviceTests.waitFor(() -> GameDataManager.getInstance().getGameInfoFromCache(GAME) != null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancel on the dialog raised by Back is what ends the game here: the box then receives
		// command 991, the screen finishes and the box reports an empty running game.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel_btn).performClick();
		assertEquals("991", box.awaitCommand("991", 5000));
		DeviceTests.waitFor(() -> screen.isFinishing());
		assertEquals("", box.runningGame());
	}

	@Test
	public void aScreenshotOfTheBoxShows() throws Exception {
		AutoConfigMainActivity screen = open();
		ListView menu = (ListView) screen.findViewById(R.id.slidemenu_list);
		// Building row 0 through the adapter gives a clickable view without laying out the slide
		// menu; the screenshot control inside it is found by an id equal to the screenshots string
		// resource.
		View firstRow = menu.getAdapter().getView(0, null, menu);
		firstRow.findViewById(R.string.screenshots).performClick();
		assertEquals("992", box.awaitCommand("992", 5000));
		// The picture dialog appears only after the box answers, so this polls until the latest
		// dialog is a ShearDialog.
		DeviceTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoConfigMainActivity.ShearDialog);
		Dialog shear = ShadowDialog.getLatestDialog();
		assertTrue(shear.isShowing());
		assertNotNull(((ImageView) shear.findViewById(R.id.img_shear)).getDrawable());
	}

	@Test
	public void theAdTipsOpenTheGamesEventPages() throws Exception {
		AutoConfigMainActivity screen = open();
		// The ad tips view is added to the window manager instead of the screen's layout, so it is
		// found among the shadow window manager's views.
		final ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager());
		DeviceTests.waitFor(() -> tips(windows) != null);
		tips(windows).performClick();
		Intent pages = shadowOf(screen).getNextStartedActivity();
		assertEquals(AdViewPageMainActivity.class.getName(), pages.getComponent().getClassName());
		// The JSON extra escapes slashes as \/, and replacing them lets the expected URLs be
		// written plainly.
		assertEquals("[\"http://autoconfig.example/models/res/ad_1.png\",\"http://autoconfig.example/models/res/ad_2.png\"]",
				pages.getStringExtra("imgListUrl").replace("\\/", "/"));
	}

	/**
	 * Returns the first AdTipsView among the window's views, or null while none has been added,
	 * which the caller polls on.
	 */
	private static AdTipsView tips(ShadowWindowManagerImpl windows) {
		for (View view : windows.getViews()) {
			if (view instanceof AdTipsView) {
				return (AdTipsView) view;
			}
		}
		return null;
	}

	@Test
	public void anotherModeChosenForTheGameOpens() throws Exception {
		open();
		// Opening the gamepad makes s_racing the game's default mode, and the chooser opens only
		// once that default is stored and the s_racing views are cached.
		DeviceTests.waitFor(() -> ConfigFileManager.getInstance().getDefaultModelId(GAME).equals("s_racing")
				&& GameModeViewManager.getInstance().getGameModeFromCache("s_racing") != null);
		AutoConfigSwitchModelActivity chooser = Robolectric.buildActivity(AutoConfigSwitchModelActivity.class,
				new Intent(app, AutoConfigSwitchModelActivity.class).putExtra("packageName", GAME)).setup().get();
		Gallery modes = (Gallery) chooser.findViewById(R.id.mode_gallery);
		assertEquals(2, modes.getAdapter().getCount());
		// The case doesn't rely on the gallery's order: the index is 0 if item 0 is g_touch,
		// otherwise 1.
		int general = "g_touch".equals(((com.calberio.autoconfig.entity.GameModeEntity) modes.getAdapter().getItem(0))
				.getModeId()) ? 0 : 1;
		modes.performItemClick(null, general, general);
		assertTrue(chooser.isFinishing());

		// The chooser finishes and starts a new gamepad through the application; that intent is
		// built into an activity to check that it shows g_touch's pad and ok controls.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoConfigMainActivity.class.getName(), next.getComponent().getClassName());
		AutoConfigMainActivity screen = Robolectric.buildActivity(AutoConfigMainActivity.class, next).setup().get();
		RelativeLayout root = (RelativeLayout) screen.findViewById(R.id.root_layout);
		assertEquals("pad ok ", names(root));
	}
}
