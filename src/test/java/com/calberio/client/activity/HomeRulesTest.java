/*
 * Checks two home-screen rules with the store's services supplied by the rule, and both cases open
 * MainActivity after setting should_show_guide to false. One case sorts four boxes with the
 * activity's inner comparator and expects them ordered by the number after the last dot. The other
 * case reports mobile data with no Wi-Fi, runs the main looper and expects the device panel to
 * stay on its Wi-Fi prompt.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calberio.client.data.center.StoreTests;
import com.calberio.client.utils.SavePreferencesData;
import com.renmevex.client.device.DeviceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home screen's rules: the order of the boxes found, and no search without Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	@Rule
	public final StoreTests services = new StoreTests();

	private MainActivity home() {
		// The guide flag is written to the preferences before the activity is built, so setup
		// reads false.
		SavePreferencesData.getSavePreferencesData(RuntimeEnvironment.getApplication()).putBooleanData("should_show_guide", false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void boxesAreListedByTheLastPartOfTheirAddress() {
		MainActivity home = home();
		List<DeviceEntity> boxes = new ArrayList<DeviceEntity>();
		// Compared as text, .10 and .100 would come before .20 and .3; the expected order 3, 10,
		// 20, 100 shows that the last part is compared as a number.
		for (String ip : Arrays.asList("192.168.1.20", "192.168.1.3", "192.168.1.100", "192.168.1.10")) {
			boxes.add(new DeviceEntity("", ip, "", 0));
		}
		// ComparatorDeviceList is an inner class of MainActivity, so it is created through the
		// home instance.
		Collections.sort(boxes, home.new ComparatorDeviceList());
		List<String> ips = new ArrayList<String>();
		for (DeviceEntity box : boxes) {
			ips.add(box.getIpAddress());
		}
		assertEquals("[192.168.1.3, 192.168.1.10, 192.168.1.20, 192.168.1.100]", ips.toString());
	}

	@Test
	public void withMobileDataOnlyTheHomeScreenAsksForWifiAndSearchesNot() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi info is null and the active network is mobile, so the screen sees a connection but
		// no Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		MainActivity home = home();
		// Running the posted tasks gives any search the chance to start before the panel is
		// checked.
		shadowOf(home.getMainLooper()).idle();
		// a search would have turned the panel to its searching part
		assertTrue(home.mDevicePanelView.isShowWIFIIndicatorPart());
	}
}
