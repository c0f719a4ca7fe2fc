package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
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
        service.destroy();
        box.reset();
    }

    @Test
    public void theBoxAsksAndTheTypedTextReachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = DeviceTests.startServiceAndConnect(app);
        box.tell("5");
        DeviceTests.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TVInputActivity.class.getName(), started.getComponent().getClassName());

        TVInputActivity screen = Robolectric.buildActivity(TVInputActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.input_content_editTxt)).setText("hello tv");
        screen.findViewById(R.id.input_send_btn).performClick();
        assertEquals("3|hello tv", box.awaitInput(5054, 5000));

        ((EditText) screen.findViewById(R.id.input_content_editTxt)).setText("ok");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("3|ok", box.awaitInput(5054, 5000));
        assertEquals("1|89", box.awaitInput(5054, 5000));
        assertTrue(screen.isFinishing());
    }
}
