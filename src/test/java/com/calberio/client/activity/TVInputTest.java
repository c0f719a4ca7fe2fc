package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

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

import standin.tvbox.TvBox;

/** The box asks for text; the screen that opens sends what is typed, then Enter. */
@RunWith(RobolectricTestRunner.class)
public class TVInputTest {
    private final TvBox box = TvBox.start();
    private ServiceController<RenmevexService> service;

    @After
    public void tearDown() {
        // Each test must assign service before anything can fail, since this line dereferences it.
        service.destroy();
        box.reset();
    }

    @Test
    public void theBoxAsksAndTheTypedTextReachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = DeviceTests.startServiceAndConnect(app);
        box.tell("5");
        // The service starts the activity on its own, so the test polls until an intent is queued
        // before taking it.
        DeviceTests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TVInputActivity.class.getName(), started.getComponent().getClassName());

        // Building the activity from the service's intent gives it the same extras it would get in
        // the app.
        TVInputActivity screen = Robolectric.buildActivity(TVInputActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.input_content_editTxt)).setText("hello tv");
        screen.findViewById(R.id.input_send_btn).performClick();
        assertEquals("3|hello tv", box.awaitInput(5054, 5000));

        ((EditText) screen.findViewById(R.id.input_content_editTxt)).setText("ok");
        // Enter sends the current text first, then the key message, and then closes the screen;
        // the awaits below read the messages in that order.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("3|ok", box.awaitInput(5054, 5000));
        assertEquals("1|89", box.awaitInput(5054, 5000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoFingersOnTheTouchAreaMapFromItsOwnCorner() throws Exception {
        service = DeviceTests.startServiceAndConnect(RuntimeEnvironment.getApplication());
        TVInputActivity screen = Robolectric.buildActivity(TVInputActivity.class).setup().get();
        Rect area = new Rect();
        screen.findViewById(R.id.input_oper_layout).getGlobalVisibleRect(area);
        // If the area began at the window's top, its corner would coincide with the window's and
        // the test could not tell the two origins apart.
        assertTrue(area.top > 0); // the text row stands above the area
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = area.left;
        at[0].y = area.top;
        at[1].x = area.centerX();
        at[1].y = area.centerY();
        long now = SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN with index 1 shifted into the action bits marks the second finger
        // going down. The pointer count is 2: finger 0 at the area's corner and finger 1 at its
        // centre.
        screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // rows of action, x, y and pointer id: the corner is 0,0 and the centre 960,540 on the box
        assertEquals("2.0,0.0,0.0,0.0|1.0,960.0,540.0,1.0", box.awaitInput(5053, 5000));
    }
}
