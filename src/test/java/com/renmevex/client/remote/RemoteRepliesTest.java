package com.renmevex.client.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tvbox.TvBox;

/** The rules of the box's TCP replies that the game screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepliesTest {
    private final TvBox box = TvBox.start();
    private final RemoteControlManager manager = RemoteControlManager.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        manager.addGetApplicationListListener(new OnGetApplicationListListener() {
            public void onInstalledApplicationGetSucceed(String server, List<GameInfoEntity> games,
                    List<GameInfoEntity> apps, int state) {
                events.add("list " + state + " " + (apps == null ? "-" : apps.size()));
            }

            public void onRemoteHistoryGameList(List<GameInfo> list, int state) {
            }

            public void onApplicationListGetTimeout() {
                events.add("list timeout");
            }
        });
    }

    @After
    public void tearDown() {
        manager.release();
        box.reset();
    }

    @Test
    public void anUnansweredListRequestTimesOutAfterTenSecondsAndCanBeAskedAgain() throws Exception {
        manager.requestApplicationList("127.0.0.2"); // no box there
        // The timeout runs on the main looper's clock: after 9 s nothing has fired, and the tenth
        // second brings the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals("[]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("[list timeout]", events.toString());
        // A timed-out request does not block another one; the real box answers with state 1 and
        // two apps.
        manager.requestApplicationList("127.0.0.1");
        DeviceTests.waitFor(() -> events.size() == 2);
        assertEquals("list 1 2", events.get(1));
    }

    @Test
    public void aListWithoutApplicationsFailsAndGarbageIsSkipped() throws Exception {
        // The request goes to an empty address, so only the text the box sends below can answer
        // it.
        manager.requestApplicationList("127.0.0.2");
        box.tell("garbage");
        // "garbage" gives no callback; this reply, with an empty application list, gives state -1
        // and null apps.
        box.tell("1|[{\"applications_game\":[]},{},{\"appState\":0,\"appPackage\":\"\"}]");
        DeviceTests.waitFor(() -> !events.isEmpty());
        assertEquals("list -1 -", events.get(0));
    }
}
