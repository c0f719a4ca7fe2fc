/*
 * Reacts to Wi-Fi network-state broadcasts by starting local work once the connection is up. It
 * acts only when the broadcast carries a NetworkInfo in the CONNECTED state, a DeviceManager is
 * available, and the device has a non-empty local IP address. It then starts a device search,
 * requests game info for the locally installed packages and initializes GameModeManager, in that
 * order. All other actions and states are only logged.
 */
package com.calberio.client.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renmevex.client.device.DeviceManager;
import com.calberio.autoconfig.control.GameModeManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.Utils;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TL.d(CalberioApplication.TAG3, "action:" + intent.getAction());
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				State state = networkInfo.getState();
				// Only CONNECTED counts; CONNECTING, DISCONNECTED and the other states do nothing.
				boolean isConnected = state == State.CONNECTED;
				TL.d(CalberioApplication.TAG3, "isConnected:" + isConnected);
				// An empty local IP means no usable address yet, so nothing starts until a later
				// broadcast passes this check.
				if (isConnected && DeviceManager.getInstance(context) != null
						&& !TextUtils.isEmpty(Utils.getLocalIpAddress(context))) {
					Log.i("CalberioDevice", "in wifi receiver");
					// The application context outlives this onReceive call, unlike the receiver's
					// context.
					DeviceManager.getInstance(context.getApplicationContext())
								 .startSearch();
					requestLocalInstalledApp(context);
					GameModeManager.init(context);
				}
			}
		}
	}

	/**
	 * Sends the installed package names, the manufacturer key, the current connection flag and the
	 * channel id to the recommend URL, together with a fixed descriptive string.
	 */
	private void requestLocalInstalledApp(Context context) {
		List<String> localPackageNames = PackageHelper
				.getApplicationsName(context);

		GameDataManager.getInstance().requestGameInfo(
				CalberioApplication.RECOMMEND_URL, "local installed app",
				localPackageNames, DeviceManager.getManufacturerKey(context),
				DeviceManager.isConnected(), GameChannelManager.getChannelId(context));
	}
}
