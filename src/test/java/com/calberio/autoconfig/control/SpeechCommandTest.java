/*
 * With OPEN_MSC on, the s_racing gamepad is built, a recognizer result is queued, and the float
 * button is held down. The spoken command's point from the mode must then reach the TvBox as a
 * down row and an up row on port 5053.
 */
package com.calberio.autoconfig.control;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calberio.autoconfig.network.RemoteCommandManager;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tvbox.TvBox;

/** A long press on the gamepad's float button listens, and a spoken command taps its point. */
@RunWith(RobolectricTestRunner.class)
public class SpeechCommandTest {
	@After
	public void speechOff() {
		// OPEN_MSC is static, so it is turned off after the test to keep other tests unaffected.
		GameModeManager.OPEN_MSC = false;
	}

	@Test
	public void aSpokenCommandTapsItsPointOnTheBox() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		RemoteCommandManager.getInstance().setIpAddress(box.ip);
		// The flag is set before gamepad() builds the views, so they are created with speech on.
		GameModeManager.OPEN_MSC = true;
		RelativeLayout root = GamepadInputTest.gamepad(GamepadInputTest.mode("special/s_racing.json"));
		View floatButton = GamepadInputTest.child(root, "float");

		// "jia su" (speed up): its pinyin initials "js" name the point 1600,800 in the mode.
		SpeechRecognizer.handResult("{\"ws\":[{\"cw\":[{\"w\":\"\u52a0\"}]},{\"cw\":[{\"w\":\"\u901f\"}]}]}");
		// DOWN, then 450 ms of real time, then a MOVE of 2 px: the button is held at almost the
		// same point long enough to count as a long press.
		long down = SystemClock.uptimeMillis();
		floatButton.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(450);
		floatButton.dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_MOVE, 12, 12, 0));
		assertEquals("1.0,1600.0,800.0,0.0,0.0", box.awaitInput(5053, 5000));
		// The release row has 0.0 in both the first and last fields, unlike a button click, whose
		// release ends with 1.0.
		assertEquals("0.0,1600.0,800.0,0.0,0.0", box.awaitInput(5053, 5000));
	}
}
