/*
 * Reacts to Wi-Fi state-change broadcasts. When the network info shows a CONNECTED state, it
 * dismisses the main activity's alert, refreshes devices, updates MarketConfig with range 0 to 15
 * and uploads the local installed-app list. Other actions and states are only logged.
 */
package com.renmevex.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.renmevex.client.MainActivity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.market.HttpRequester;
import com.renmevex.client.market.MarketConfig;
import com.renmevex.client.utils.InstalledAppsHelper;
import com.renmevex.client.utils.Logger;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
	/**
	 * Sends the same "local installed app" upload as RenmevexService.uploadInstalledApps, with the
	 * current host and connection flag.
	 */
	private void reportInstalledApps(Context context) {
		List installedApps = InstalledAppsHelper.getInstalledApps(context);
		HttpRequester
				.getInstance()
				.uploadAppList("http://market.example/Service/api.aspx", "local installed app",
						installedApps, DeviceManager.getCurrentHost(),
						Boolean.valueOf(DeviceManager.isConnected()), MarketConfig.getParams());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("large", "action:" + intent.getAction());
		if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
			// The network info is read from the "networkInfo" extra. If it is missing, the
			// broadcast is ignored.
			NetworkInfo localNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra("networkInfo");
			if (localNetworkInfo != null) {
				// Only the exact CONNECTED state counts. Intermediate states such as CONNECTING do
				// nothing.
				boolean isConnected = localNetworkInfo.getState().equals(
						NetworkInfo.State.CONNECTED);
				Logger.log("large", "isConnected:" + isConnected);
				if (isConnected) {
					MainActivity.dismissAlertDialog();
					// Device refresh, config update and the 0 to 15 range are applied only when a
					// DeviceManager instance is returned.
					if (DeviceManager.getInstance(context) != null) {
						DeviceManager.getInstance(context).refreshDevices();
						MarketConfig.update();
						MarketConfig.setRange(0, 15);
						reportInstalledApps(context);
					}
				}
			}
		}
	}
}
