/*
 * Starts the service connected to a TvBox, opens the remote control and checks the strings each
 * control sends to the box's input ports. The hardware-style keys, the d-pad and the digit dialog
 * send on port 5054. The touch mouse sends on port 5052, with the movement deltas in fields 3 and
 * 4. awaitInput reads the next string on a port, so every send is read in order. tearDown destroys
 * the service and resets the box for the next test.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calberio.client.server.RenmevexService;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.tvbox.TvBox;

/** The remote control: keys, d-pad, digits and the touch mouse reach the box's input ports. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private final TvBox box = TvBox.start();
    private ServiceController<RenmevexService> service;

    @After
    public void tearDown() {
        service.destroy();
        box.reset();
    }

    /**
     * Builds a single-pointer event at the current uptime. Each caller passes it straight to
     * dispatchTouchEvent.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void keysDpadDigitsAndMouse() throws Exception {
        service = DeviceTests.startServiceAndConnect(RuntimeEnvironment.getApplication());
        RemoteControlActivity screen = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        // The first use shows a guide whose cancel button must be pressed before the controls can
        // be reached.
        screen.findViewById(R.id.btn_cancle).performClick(); // the first-use guide

        int[] keys = {R.id.home, R.id.back, R.id.menu, R.id.volume_up, R.id.volume_down};
        // Each key id pairs with the code at the same index, so the two arrays must stay in step.
        String[] codes = {"1|102", "1|158", "1|139", "1|115", "1|114"};
        for (int i = 0; i < keys.length; i++) {
            screen.findViewById(keys[i]).performClick();
            assertEquals(codes[i], box.awaitInput(5054, 5000));
        }

        View pad = screen.findViewById(R.id.directionPad);
        // A press 5 pixels below the top edge's centre sends 103, ending in 0 on press and 1 on
        // release.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 5));
        assertEquals("1|103|0", box.awaitInput(5054, 5000));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad.getWidth() / 2f, 5));
        assertEquals("1|103|1", box.awaitInput(5054, 5000));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad.getWidth() - 5, pad.getHeight() / 2));
        assertEquals("1|106|0", box.awaitInput(5054, 5000)); // straight right of the centre is Right
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad.getWidth() - 5, pad.getHeight() / 2));
        assertEquals("1|106|1", box.awaitInput(5054, 5000));

        screen.findViewById(R.id.number_keyBoard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_number_5).performClick();
        // Digit key 5 sends "1|6".
        assertEquals("1|6", box.awaitInput(5054, 5000));
        ShadowDialog.getLatestDialog().dismiss();

        // Switches to the touch-mouse panel.
        screen.findViewById(R.id.change).performClick();
        View panel = screen.findViewById(R.id.mouse_panel);
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 110));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 200));
        // Four mouse strings arrive for the four touches: press, move, release, then the second
        // press.
        String[] down = box.awaitInput(5052, 5000).split("\\|"), move = box.awaitInput(5052, 5000).split("\\|");
        // The release's string is read only to keep the order and is not checked.
        box.awaitInput(5052, 5000);
        String[] nextDown = box.awaitInput(5052, 5000).split("\\|");
        // The move goes 30 right and 10 down, so both deltas are positive.
        assertTrue(Float.parseFloat(move[3]) > 0 && Float.parseFloat(move[4]) > 0);
        // a press moves nothing: its deltas start where it lands, not where the last one ended
        for (String[] press : new String[][] {down, nextDown}) {
            assertEquals(0f, Float.parseFloat(press[3]), 0f);
            assertEquals(0f, Float.parseFloat(press[4]), 0f);
        }
    }
}
