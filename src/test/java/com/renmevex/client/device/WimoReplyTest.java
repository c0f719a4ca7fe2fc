/*
 * Feeds reply text straight into AsynReceiverWimoMessage.parseWimoMessage, with no box on the
 * network. It checks what reaches a DeviceTests.Recorder and DeviceManager's static state. The
 * sixth pipe field selects the reply kind: 2051 is a state reply and 2050 a connect reply here.
 * The eighth field is the JSON data. Each receive idles the main looper so that posted callbacks
 * run before the asserts.
 */
package com.renmevex.client.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The box's UDP replies as AsynReceiverWimoMessage reads them. */
@RunWith(RobolectricTestRunner.class)
public class WimoReplyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance(app);
    /**
     * Records only the state and does not call startConnect as the base Recorder does, so a state
     * reply starts no connection.
     */
    private final DeviceTests.Recorder recorder = new DeviceTests.Recorder(manager) {
        @Override
        public void checkDeviceStateResult(DeviceEntity device) {
            events.add("state " + device.getState());
        }
    };

    @After
    public void tearDown() {
        manager.destroyInstance();
    }

    private WimoMessage receive(String text) {
        // getBytes uses the default charset; every reply text here is ASCII.
        WimoMessage message = AsynReceiverWimoMessage.parseWimoMessage(app, ByteBuffer.wrap(text.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void stateReplyGivesFreeTakenAndPayingStates() {
        // Each case is isDeviceConnected, isPaying and the expected state; for example, "1","1"
        // (connected and paying) gives state 4.
        String[][] cases = {{"0", "0", "0"}, {"1", "0", "1"}, {"1", "1", "4"}, {"0", "1", "5"}};
        for (String[] c : cases) {
            receive("127.0.0.9|Box|3.0|4.2|u|2051|257|{\"isDeviceConnected\":\"" + c[0] + "\",\"isPaying\":\"" + c[1] + "\"}");
            // Only the newest event is compared, so each case is checked by itself.
            assertEquals("state " + c[2], recorder.events.get(recorder.events.size() - 1));
        }
    }

    @Test
    public void connectReplyFillsTheDeviceFromItsFirstFieldAndData() {
        // The trailing "|x" field is ignored; the data is the eighth field alone.
        WimoMessage message = receive("127.0.0.9|Box|3.0|4.2|u|2050|0|{\"key\":\"k\",\"packageName\":\"com.a\",\"Support3D\":\"1\"}|x");
        assertEquals("{\"key\":\"k\",\"packageName\":\"com.a\",\"Support3D\":\"1\"}", message.getData());
        assertEquals("[connected]", recorder.events.toString());
        assertEquals("127.0.0.9", DeviceManager.getConnectedDevice().getIpAddress());
        assertEquals("com.a", DeviceManager.getConnectedDevice().getOpenedGamePackageName());
        assertEquals(true, DeviceManager.isSupport3D());
    }

    @Test
    public void malformedRepliesAreDropped() {
        // Too few fields make parse return null; a non-numeric kind and code 258 instead of 257
        // give no callback.
        assertNull(receive("127.0.0.9|Box|3.0|4.2|u|2051"));
        receive("127.0.0.9|Box|3.0|4.2|u|x2051|257|{\"isDeviceConnected\":\"1\"}");
        receive("127.0.0.9|Box|3.0|4.2|u|2051|258|{\"isDeviceConnected\":\"1\"}");
        assertEquals("[]", recorder.events.toString());
    }
}
