/*
 * Turns off analytics debug mode and automatic activity duration tracking, then starts the device
 * heartbeat through Heart.
 */
package com.calberio.client.data.collection;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

public class UmengDataCollection {
	private Handler handler = new Handler();

	private Context context;
	private String mChannelId;
	private int mProductType;
	@SuppressWarnings("unused")
	private DeviceInfo mDeviceInfo;

	private UmengDataCollection(Context context, int productType, String channelId) {
		this.mChannelId = channelId;
		this.mProductType = productType;
		this.context = context;
	}

	/**
	 * Each call creates a new Heart, which starts its own repeating upload, so two calls run two
	 * loops.
	 */
	public synchronized static void init(Context context, int productType, String channelId) {
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		Heart.getInstance(context, productType, channelId);
	}
}
