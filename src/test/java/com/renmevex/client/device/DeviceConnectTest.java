package com.renmevex.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calberio.client.data.collection.DeviceInfo;
import com.calberio.client.utils.UserHelper;
import com.renmevex.client.remote.RemoteControlManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.tvbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
    private final TvBox box = TvBox.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance(app);
    /**
     * The recorder is attached when the test object is built, so it sees the manager's events from
     * the first state check on.
     */
    private final DeviceTests.Recorder recorder = new DeviceTests.Recorder(manager);
    private String uuid;

    @Before
    public void setUp() {
        // The uuid from DeviceInfo is the id that box.isConnectedTo is asked about.
        uuid = DeviceInfo.getInstance(app).getUuid();
    }

    @After
    public void tearDown() {
        manager.destroyInstance();
        RemoteControlManager.getInstance().release();
        box.reset();
    }

    private void connect() throws InterruptedException {
        DeviceEntity device = new DeviceEntity("", "127.0.0.1", "", 0);
        manager.checkDeviceState(device);
        DeviceTests.waitFor(() -> recorder.has("connected"));
    }

    @Test
    public void stateCheckThenConnectAndTheHeartbeatKeepsIt() throws Exception {
        connect();
        // The exact sequence is expected: a state reply of 0, then the connect starting, then
        // connected.
        assertEquals("[state 0, start, connected]", recorder.events.toString());
        assertTrue(DeviceManager.isConnected());
        assertEquals(box.key, DeviceManager.getConnectedDevice().getKey());
        assertEquals(box.key, DeviceManager.getManufacturerKey(app));
        assertTrue(box.isConnectedTo(uuid));
        // Waits (HEARTBEAT_LIMIT + 2) * HEARTBEAT_REPEAT ms, two periods beyond the limit, then
        // runs the queued main-thread work; the connection is still expected to hold.
        Thread.sleep((DeviceManager.HEARTBEAT_LIMIT + 2) * DeviceManager.HEARTBEAT_REPEAT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceManager.isConnected());
    }

    @Test
    public void theServiceSendsTheSignedInUserOnConnect() throws Exception {
        UserHelper.getInstance().setOpenId("open-1").setUserKey("key-1").setUserSecret("secret-1");
        try {
            DeviceTests.startServiceAndConnect(app).destroy();
            // On connect the service sends command 1011 with only the openId in its JSON, not the
            // key or the secret.
            assertEquals("1011|{\"openId\":\"open-1\"}", box.awaitCommand("1011", 5000));
        } finally {
            // Clearing the user in finally stops the sign-in from leaking into other tests even
            // when the assertion fails.
            UserHelper.getInstance().clearInfo();
        }
    }

    @Test
    public void anotherPhoneTakesTheBoxOver() throws Exception {
        connect();
        box.takeOverByAnotherPhone();
        // A takeover is recorded as lost 1, while the silent box below gives lost 0.
        DeviceTests.waitFor(() -> recorder.has("lost 1"));
        assertFalse(DeviceManager.isConnected());
        recorder.events.clear();
        // The last device the recorder kept is checked again; this time the state reply is 1, and
        // the connect still goes through.
        manager.checkDeviceState(recorder.last);
        DeviceTests.waitFor(() -> recorder.has("connected"));
        assertEquals("[state 1, start, connected]", recorder.events.toString());
    }

    @Test
    public void aBoxThatStopsAnsweringIsLost() throws Exception {
        connect();
        box.answering = false;
        DeviceTests.waitFor(() -> recorder.has("lost 0"));
        assertFalse(DeviceManager.isConnected());
    }

    @Test
    public void disconnect() throws Exception {
        connect();
        manager.sendDisConnectMsg("127.0.0.1");
        // Both sides must agree: the recorder has seen disconnected, and the box no longer counts
        // the phone's uuid as connected.
        DeviceTests.waitFor(() -> recorder.has("disconnected") && !box.isConnectedTo(uuid));
        assertFalse(DeviceManager.isConnected());
    }

    @Test
    public void aConnectWithoutAnswerTimesOutAndHandsBackTheCallersObject() throws Exception {
        box.answering = false;
        DeviceEntity device = new DeviceEntity("", "127.0.0.1", "", 0);
        // The first startConnect is accepted, and a second call while it is pending is refused.
        assertTrue(manager.startConnect(device, Boolean.TRUE, "open-1"));
        assertFalse(manager.startConnect(device, null, ""));
        // Advancing the main looper by CONNECT_TIMEOUT fires the timeout. The recorded true is the
        // Boolean.TRUE from the accepted call, not the null passed in the refused one.
        shadowOf(Looper.getMainLooper()).idleFor(DeviceManager.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("[start, timeout true]", recorder.events.toString());
        // Once the timeout has fired, a new connect is accepted again.
        assertTrue(manager.startConnect(device, null, ""));
    }
}
