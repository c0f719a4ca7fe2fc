package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.client.data.center.GameDataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmevex.client.R;
import com.calberio.client.server.RenmevexService;
import com.renmevex.client.device.DeviceTests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.tvbox.TvBox;

/** The box's games on the manage and update screens: uninstall one, update another. */
@RunWith(RobolectricTestRunner.class)
public class GamesManageTest {
    private final TvBox box = TvBox.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RenmevexService> service;

    @Before
    public void connect() throws Exception {
        service = DeviceTests.startServiceAndConnect(app);
        // Both screens build their lists from the remote game list, so setup waits until both of
        // the box's games are there.
        DeviceTests.waitFor(() -> GameDataManager.getInstance().getRemoteGameList().size() == 2);
    }

    @After
    public void tearDown() {
        service.destroy();
        box.reset();
    }

    /**
     * populateItems first lays the adapter's items out as children, so the count reflects current
     * data; children without a title view are skipped and only game rows are returned.
     */
    private static List<View> rows(ListView list) {
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void uninstallAGameFromTheManageScreen() throws Exception {
        GamesManageActivity screen = Robolectric.buildActivity(GamesManageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.game_list)).getRefreshableView();
        List<View> rows = rows(list);
        assertEquals(2, rows.size());

        screen.onHandleActionBarItemClick(screen.getGDActionBar().getItem(0), 0); // delete mode
        for (View row : rows(list)) {
            if (title(row).equals("Chess Master")) {
                // Checking only the row titled Chess Master marks that single game for the delete
                // that follows.
                row.findViewById(R.id.check_box).performClick();
            }
        }
        screen.onHandleActionBarItemClick(screen.getGDActionBar().getItem(0), 0); // delete the checked
        // Both the box and the list must change, so the wait covers the round trip to the box as
        // well as the list's reload.
        DeviceTests.waitFor(() -> !box.isInstalled("com.standin.chess") && rows(list).size() == 1);
        assertEquals("Road Racer", title(rows(list).get(0)));
    }

    @Test
    public void updateAGameFromTheUpdateScreen() throws Exception {
        GamesUpdateActivity screen = Robolectric.buildActivity(GamesUpdateActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.game_list)).getRefreshableView();
        List<View> rows = rows(list);
        assertEquals(1, rows.size()); // the box's racer is older than the store's
        assertEquals("Road Racer", title(rows.get(0)));
        assertEquals("Category: Racing", ((TextView) rows.get(0).findViewById(R.id.type)).getText().toString());

        rows.get(0).findViewById(R.id.operate).performClick();
        // The command's fields after the number are separated by | and hold the apk URL, the name,
        // the icon URL and the package, as the store's entry gives them.
        assertEquals("994|http://store.example/files/racer.apk|Road Racer|http://store.example/files/racer.png|com.standin.racer",
                box.awaitCommand("994", 5000));
        // The box must both report the racer as installed and hold its apk file before the delayed
        // refresh is run.
        DeviceTests.waitFor(() -> box.isInstalled("com.standin.racer") && box.hasApkFile("com.standin.racer"));
        // the service asks for the box's games 3 s after an install; the racer is up to date now
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // After that refresh the racer matches the store's version, so the update screen shows no
        // rows.
        DeviceTests.waitFor(() -> rows(list).isEmpty());
    }
}
