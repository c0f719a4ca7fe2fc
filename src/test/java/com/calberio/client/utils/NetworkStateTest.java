/*
 * Puts Robolectric's shadow ConnectivityManager into wifi, mobile and disconnected states and
 * checks what WifiHelper reports. getNetworkState gives 1 for wifi, 0 for mobile and -1 when the
 * active network is disconnected or missing. connect makes a connected NetworkInfo of one type
 * both the active network and that type's entry.
 */
package com.calberio.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network state that the home screen, the downloads and the web pages go by. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	private void connect(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		// Setting both keeps the active network and the per-type entry in agreement.
		shadowOf(cm).setNetworkInfo(type, info);
	}

	@Test
	public void wifiMobileDataAndNone() {
		connect(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, WifiHelper.getNetworkState(app));
		assertTrue(WifiHelper.isWifiAvailable(app));

		// The wifi entry is cleared first. Otherwise the earlier connected wifi info would still
		// answer a per-type query while mobile is active.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connect(ConnectivityManager.TYPE_MOBILE);
		assertEquals(0, WifiHelper.getNetworkState(app));
		assertFalse(WifiHelper.isWifiAvailable(app));
		assertTrue(WifiHelper.isMobileConnected(app));

		// A disconnected active network gives -1, just as having no active network does below.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(-1, WifiHelper.getNetworkState(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, WifiHelper.getNetworkState(app));
	}
}
