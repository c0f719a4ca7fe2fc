package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calberio.client.utils.DeviceHelper;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.tvbox.TvBox;

/** The box stops answering; once it is back, the lost-connection screen's OK reconnects to it. */
@RunWith(RobolectricTestRunner.class)
public class LossConnectionTest {
    private final TvBox box = TvBox.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance(app);
    private final DeviceTests.Recorder service = new DeviceTests.Recorder(manager);

    @After
    public void tearDown() {
        manager.destroyInstance();
        box.reset();
    }

    @Test
    public void okReconnectsToTheLastBox() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, so the manager treats the network as up when it checks the
        // box.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
        DeviceTests.waitFor(() -> service.has("connected"));
        // Saved so that the lost-connection screen has a last box to reconnect to.
        DeviceHelper.saveLastConnectedDevice(DeviceManager.getConnectedDevice(), app);
        // With the box silent, the manager reports the loss, and the wait holds until "lost 0" is
        // recorded.
        box.answering = false;
        DeviceTests.waitFor(() -> service.has("lost 0"));
        box.answering = true;
        // Cleared so that the final assertion sees only the reconnect: "state 0", then "start",
        // then "connected".
        service.events.clear();

        LossConnectionActivity screen = Robolectric.buildActivity(LossConnectionActivity.class).setup().get();
        screen.findViewById(R.id.alert_ok_btn).performClick();
        DeviceTests.waitFor(() -> service.has("connected"));
        assertEquals("[state 0, start, connected]", service.events.toString());
        // The screen closes itself once its OK has started the reconnect.
        assertEquals(true, screen.isFinishing());
    }
}
