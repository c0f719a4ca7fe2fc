/*
 * Checks a device search against a TvBox on the local machine. The search listener's callbacks are
 * recorded as strings, and the test waits for the first two. It then lets later replies arrive and
 * moves the main looper's clock past the search time so the search ends. Finally it checks that
 * the box was reported once, that the manager holds a device, and that the Wi-Fi multicast locks
 * drop to zero.
 */
package com.renmevex.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.tvbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    /**
     * A fresh box per test, since JUnit makes a new instance for each one; tearDown resets it.
     */
    private final TvBox box = TvBox.start();
    private final DeviceManager manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // The manager is destroyed so the next test's getInstance builds a new one.
        manager.destroyInstance();
        box.reset();
    }

    @Test
    public void searchFindsTheBoxOnceFinishesAndReleasesItsLock() throws Exception {
        final List<String> events = new ArrayList<String>();
        manager.setDeviceSearchListener(new DeviceSearchListener() {
            public void startSearch() {
                events.add("start");
            }

            public void searchDevice(DeviceEntity device) {
                events.add("found " + device.getDisplayName() + " " + device.getIpAddress() + " " + device.getKey());
            }

            public void lossDevice(DeviceEntity device) {
                events.add("lost");
            }

            public void searchFinished() {
                events.add("finished");
            }
        });
        manager.startSearch();
        // Two events are the start and the first found box; waitFor idles the main looper while it
        // polls.
        DeviceTests.waitFor(() -> events.size() >= 2);
        Thread.sleep(1500); // more replies come in, to the 3 unicast and the broadcast sends
        // The search's end runs only when the main looper's clock moves, so this idles by
        // SEARCH_TIME rather than sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(DeviceManager.SEARCH_TIME, TimeUnit.MILLISECONDS);
        // A single found entry shows that the repeated replies do not report the same box again.
        assertEquals("[start, found " + box.name + " 127.0.0.1 " + box.key + ", finished]", events.toString());
        assertTrue(manager.hasDevice());
        // the search lets go of its multicast lock when it ends: Android allows an app 50 of them
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DeviceTests.waitFor(() -> shadowOf(wifi).getActiveLockCount() == 0);
    }
}
