package com.renmevex.client.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renmevex.client.device.DeviceTests;
import com.renmevex.client.game.GameInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.tvbox.TvBox;

/** Managing the games on the box through RemoteControlManager, as the game screens call it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteGamesTest {
    static final String BOX = "127.0.0.1";
    private final TvBox box = TvBox.start();
    /** The store, from which the box downloads the apks. */
    private final StandInServer store = StandInServer.start();
    /**
     * A shared instance; tearDown releases it so listeners do not carry over into the next test.
     */
    private final RemoteControlManager manager = RemoteControlManager.getInstance();
    /**
     * The polling loop reads this list while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        manager.release();
        box.reset();
    }

    /**
     * The match is exact, so the state codes and the order of the names must agree.
     */
    private void await(String event) throws InterruptedException {
        DeviceTests.waitFor(() -> events.contains(event));
    }

    private void listen() {
        manager.addGetApplicationListListener(new OnGetApplicationListListener() {
            public void onInstalledApplicationGetSucceed(String server, List<GameInfoEntity> games,
                    List<GameInfoEntity> apps, int state) {
                List<String> names = new ArrayList<String>();
                // Only the apps list is recorded, each entry as "package version"; the games list
                // is ignored.
                for (GameInfoEntity g : apps) {
                    names.add(g.getPackageName() + " " + g.getVersionName());
                }
                events.add("list " + state + " " + names);
            }

            public void onRemoteHistoryGameList(List<GameInfo> list, int state) {
            }

            public void onApplicationListGetTimeout() {
                events.add("list timeout");
            }
        });
        manager.addOpenRemoteApplicationListener((pkg, code) -> events.add("open " + pkg + " " + code));
        manager.addDownloadListener((pkg, code) -> events.add("download " + pkg + " " + code));
        manager.addOperateApplicationListener(new OnOperateApplicationListener() {
            public void onInstallApplicationCallback(String pkg, int code) {
                events.add("install " + pkg + " " + code);
            }

            public void onUninstallApplicationCallback(String pkg, int code) {
                events.add("uninstall " + pkg + " " + code);
            }
        });
        manager.addDeleteApplicationListener((pkg, code) -> events.add("delete " + pkg + " " + code));
        manager.addGetAppIconListListener((pkg, url) -> events.add("icon " + pkg + " " + url));
        manager.addGameClosedListener((pkg, code) -> events.add("closed " + pkg + " " + code));
    }

    @Test
    public void listOpenDownloadUninstallDeleteIconAndClose() throws Exception {
        listen();
        manager.requestApplicationList(BOX);
        // The box starts with two apps, and the list reply's state is 1.
        await("list 1 [com.standin.chess 2.0, com.standin.racer 1.0]");

        manager.requestOpenApplication(BOX, "com.standin.chess", "000");
        // A successful open reports 0, while install and uninstall report 1; the codes differ by
        // reply kind.
        await("open com.standin.chess 0");
        assertEquals("com.standin.chess", box.runningGame());

        manager.requestDownloadApplication(BOX, "http://store.example/files/kart.apk", "Kart Cup",
                "http://store.example/files/kart.png", "com.standin.kart");
        // Install is awaited, and the download reply is then only checked for presence.
        await("install com.standin.kart 1");
        assertTrue(events.contains("download com.standin.kart 0"));
        manager.requestApplicationList(BOX);
        // the store's version of the game that the box downloaded
        await("list 1 [com.standin.chess 2.0, com.standin.kart 2.0.1, com.standin.racer 1.0]");

        manager.requestUninstallApplication(BOX, "com.standin.kart");
        await("uninstall com.standin.kart 1");
        manager.requestDeleteApplicationFile(BOX, "com.standin.kart");
        await("delete com.standin.kart 0");
        // Uninstall removes the installed app and delete removes the apk file; both must be gone.
        assertFalse(box.isInstalled("com.standin.kart") || box.hasApkFile("com.standin.kart"));

        manager.requestAppIcon(BOX, "com.standin.racer");
        await("icon com.standin.racer http://store.example/files/racer.png");
        manager.closeGame(BOX, "com.standin.chess");
        // The closed reply carries an empty package name, which is why there are two spaces before
        // the code.
        await("closed  1");
        // After close, the box reports no running game.
        assertEquals("", box.runningGame());
    }

    @Test
    public void screenshotArrivesAsABitmap() throws Exception {
        final List<Bitmap> shots = new CopyOnWriteArrayList<Bitmap>();
        manager.setScreenshotListener(shots::add);
        manager.requestScreenshot(BOX);
        DeviceTests.waitFor(() -> !shots.isEmpty());
        // The width shows that the reply's bytes were decoded into a Bitmap.
        assertEquals(64, shots.get(0).getWidth());
    }
}
