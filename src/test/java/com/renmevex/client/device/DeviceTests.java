package com.renmevex.client.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.server.RenmevexService;
import com.renmevex.client.remote.RemoteControlManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

/** Waits for what the stand-in's replies bring about on the main thread, and records it. */
public class DeviceTests {
    /**
     * 20 s at most: a search waits behind the searches of earlier tests, whose sends take 5 s each
     * on the one AsyncTask thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The phone is on the Wi-Fi (of the box): the active network and the Wi-Fi network. */
    public static void onWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * Waits until the phone's receiver listens on UDP 64165 (0xFAA5): a new manager starts it on
     * its own thread, and a box's reply that comes first is lost.
     */
    public static void awaitReceiver() {
        long end = System.currentTimeMillis() + 8000;
        while (!listening(":FAA5 ")) {
            assertTrue("no receiver", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean listening(String port) {
        for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
            try {
                if (new String(Files.readAllBytes(Paths.get(table)), StandardCharsets.US_ASCII).contains(port)) {
                    return true;
                }
            } catch (IOException e) {
                // no such table here
            }
        }
        return false;
    }

    /**
     * Starts the service as the program does (the device manager first, then the game data), and
     * connects it to the box at 127.0.0.1. Destroy the controller after the test.
     */
    public static ServiceController<RenmevexService> startServiceAndConnect(Application app) throws InterruptedException {
        StandInServer.start();
        DeviceManager manager = DeviceManager.getInstance(app);
        GameDataManager games = GameDataManager.getInstance();
        games.setContext(app);
        ServiceController<RenmevexService> service = Robolectric.buildService(RenmevexService.class).create().startCommand(0, 1);
        // the game data registers with the managers once per process; the tests make new ones
        RemoteControlManager.getInstance().addGetApplicationListListener(games);
        manager.addDeviceConnectListener(games);
        awaitReceiver();
        manager.checkDeviceState(new DeviceEntity("", "127.0.0.1", "", 0));
        waitFor(DeviceManager::isConnected);
        return service;
    }

    /** Records the callbacks; like the service, it connects to a checked box unless it is paying. */
    public static class Recorder implements DeviceConnectListener {
        public final List<String> events = new CopyOnWriteArrayList<String>();
        public DeviceEntity last;
        private final DeviceManager manager;

        public Recorder(DeviceManager manager) {
            this.manager = manager;
            manager.addDeviceConnectListener(this);
            awaitReceiver();
        }

        private void add(String event, DeviceEntity device) {
            last = device;
            events.add(event);
        }

        public boolean has(String event) {
            return events.contains(event);
        }

        public void startConnection(DeviceEntity device) {
            add("start", device);
        }

        public void connectionsucceed(DeviceEntity device) {
            add("connected", device);
        }

        public void connectingTimeout(DeviceEntity device, Object obj) {
            add("timeout " + obj, device);
        }

        public void lossConnection(DeviceEntity device, int state) {
            add("lost " + state, device);
        }

        public void checkDeviceStateResult(DeviceEntity device) {
            add("state " + device.getState(), device);
            if (device.getState() != 4) {
                manager.startConnect(device, null, "");
            }
        }

        public void disconnectSucceed(DeviceEntity device) {
            add("disconnected", device);
        }
    }
}
