/*
 * Two tests of the clean screen against a TvBox on 127.0.0.1. The first connects DeviceManager and
 * has the box download an apk from StandInServer. It then opens the screen, waits for it to show
 * the apk's size plus the box's cache size, cleans, and checks the toast, the removed apk and a
 * zero cache. The second opens and destroys the screen before connecting, and checks that no scan
 * command reaches the box within two seconds. The fields are set per test instance, and tearDown
 * releases the shared managers and resets the box.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.TextView;

import com.calberio.client.utils.Utils;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.remote.RemoteControlManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.tvbox.TvBox;

/** The clean screen scans the box for its apk files and cache, and cleans them away, while it is open. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCleanTest {
    private final TvBox box = TvBox.start();
    /** The store, from which the box downloads the apks. */
    private final StandInServer store = StandInServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance(app);

    @After
    public void tearDown() {
        manager.destroyInstance();
        RemoteControlManager.getInstance().release();
        box.reset();
    }

    @Test
    public void scanThenClean() throws Exception {
        // The Recorder is registered before checkDeviceState starts, so the connected event cannot
        // be missed.
        DeviceTests.Recorder service = new DeviceTests.Recorder(manager);
        manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
        DeviceTests.waitFor(() -> service.has("connected"));
        // a download leaves its apk file on the box
        RemoteControlManager.getInstance().requestDownloadApplication("127.0.0.1", "http://store.example/files/kart.apk",
                "Kart Cup", "http://store.example/files/kart.png", "com.standin.kart");
        DeviceTests.waitFor(() -> box.hasApkFile("com.standin.kart"));
        // the apk as the store serves it
        long rubbish = new File("stubs/server/data/store/files/kart.apk").length() + box.cacheSize;

        DeviceCleanActivity screen = Robolectric.buildActivity(DeviceCleanActivity.class).setup().get();
        TextView size = (TextView) screen.findViewById(R.id.tv_rubbish_size);
        // The wait compares formatted text, so the screen's label must equal Utils.convertSize of
        // that total exactly.
        DeviceTests.waitFor(() -> Utils.convertSize(rubbish).equals(size.getText().toString()));

        screen.findViewById(R.id.btn_clean_device).performClick();
        // No toast shows until the clean reports back, so the first toast marks its end.
        DeviceTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cleaned up " + Utils.convertSize(rubbish), ShadowToast.getTextOfLatestToast());
        assertFalse(box.hasApkFile("com.standin.kart"));
        assertEquals(0, box.cacheSize);
    }

    @Test
    public void aClosedScreenNoLongerScansOnConnect() throws Exception {
        DeviceTests.Recorder service = new DeviceTests.Recorder(manager);
        // The screen goes from create to destroy before any connection exists, so a scan on the
        // later connect could only come from something the closed screen left behind.
        Robolectric.buildActivity(DeviceCleanActivity.class).setup().pause().stop().destroy();
        manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
        DeviceTests.waitFor(() -> service.has("connected"));
        // awaitCommand returns null when no matching command arrives within 2000 ms, so this
        // passes only if none is sent in that time.
        assertNull(box.awaitCommand("1013", 2000)); // the scan
    }
}
