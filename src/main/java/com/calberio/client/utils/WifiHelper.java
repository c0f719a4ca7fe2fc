package com.calberio.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network: Wi-Fi, mobile data or none, and the name of the Wi-Fi it is on.
 */
public class WifiHelper {

	/** 1: on Wi-Fi; 0: on mobile data (or another network), without Wi-Fi; -1: no network. */
	public static int getNetworkState(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static boolean isWifiAvailable(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	@SuppressWarnings("deprecation")
	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = connectivity(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	/** The SSID of the Wi-Fi the phone is on, without its quotes ("" when none is known). */
	public static String getConnectedWifiName(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getSSID() : null;
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		return ssid.replace("\"", "");
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
