/*
 * Turns a mode from the config server's data file into real views on a Robolectric activity, then
 * drives them and reads what the TvBox receives. mode parses one entry of that file. gamepad
 * builds the root layout with appendViewToRootView, and child finds a view by its entity name.
 * SpeechCommandTest reuses all three helpers. Key presses arrive on port 5054 and touch rows on
 * port 5053.
 */
package com.calberio.autoconfig.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.entity.MapEntity;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.common.view.FloatView;
import com.calberio.common.view.TouchMousePanelWidget;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.tvbox.TvBox;

/** A game's mode becomes the gamepad's views, whose buttons send keys and touches to the box. */
@RunWith(RobolectricTestRunner.class)
public class GamepadInputTest {
	/** A mode of the config server's data file, parsed as ConfigFileManager parses it. */
	static GameModeEntity mode(String relativePath) throws Exception {
		// The path is relative to the working directory. The file's "modes" object is keyed by
		// relative paths such as "special/s_racing.json".
		JSONObject data = new JSONObject(new String(Files.readAllBytes(
				new File("stubs/server/data/gamepad_modes.json").toPath()), StandardCharsets.UTF_8));
		return GameModeViewManager.getInstance().getGameModeEntity(
				data.getJSONObject("modes").getJSONObject(relativePath).toString());
	}

	/** The gamepad of the mode, built as the gamepad screen builds it. */
	static RelativeLayout gamepad(GameModeEntity mode) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// GameModeManager is initialised with the activity before any views are built from the
		// mode.
		GameModeManager.init(activity);
		RelativeLayout root = new RelativeLayout(activity);
		activity.setContentView(root);
		GameModeViewManager.getInstance().appendViewToRootView(mode, activity, root);
		return root;
	}

	static View child(RelativeLayout root, String id) {
		for (int i = 0; i < root.getChildCount(); i++) {
			// Every child carries its MapEntity as its tag, and views are matched by the entity's
			// name. If no child matches, an AssertionError is thrown.
			if (id.equals(((MapEntity) root.getChildAt(i).getTag()).getName())) {
				return root.getChildAt(i);
			}
		}
		throw new AssertionError("no view for " + id);
	}

	@Test
	public void theModeBecomesButtonsThatSendKeysAndTouches() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		RemoteCommandManager.getInstance().setIpAddress(box.ip);
		RelativeLayout root = gamepad(mode("special/s_racing.json"));

		assertEquals(5, root.getChildCount());
		assertEquals("Racing", ((TextView) child(root, "title")).getText().toString());
		assertTrue(child(root, "float") instanceof FloatView);
		// Of the mode's five views, the FloatView is the one at index 4, after the other four.
		assertTrue(root.getChildAt(4) instanceof FloatView);

		((ImageButton) child(root, "left")).performClick();
		// A click on a key button sends a single "1|105" line to port 5054.
		assertEquals("1|105", box.awaitInput(5054, 5000));
		((ImageButton) child(root, "nitro")).performClick();
		// A click on a point button sends two touch rows for the same point. The first field goes
		// from 1.0 to 0.0 and the last from 0.0 to 1.0, marking the press and the release.
		assertEquals("1.0,1600.0,800.0,0.0,0.0", box.awaitInput(5053, 5000));
		assertEquals("0.0,1600.0,800.0,0.0,1.0", box.awaitInput(5053, 5000));
	}

	@Test
	public void touchesOnTheTouchPanelReachTheBoxOnItsScreen() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		RemoteCommandManager.getInstance().setIpAddress(box.ip);
		RelativeLayout root = gamepad(mode("general/g_touch.json"));
		// Idling the main looper lets layout run, so the pad has a real width and height when the
		// touch point is taken from them.
		shadowOf(Looper.getMainLooper()).idle();
		View pad = child(root, "pad");
		assertTrue(pad instanceof TouchMousePanelWidget);
		float x = pad.getWidth() / 4f, y = pad.getHeight() / 2f;

		long down = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The touch point is a quarter of the pad's width and half its height. It arrives as 480
		// and 540, which are the same fractions of 1920 and 1080, so it is scaled by the pad and
		// not sent in pad pixels.
		assertEquals("1.0,480.0,540.0,0.0,0.0", box.awaitInput(5053, 5000));
		pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("0.0,480.0,540.0,0.0,1.0", box.awaitInput(5053, 5000));
	}
}
