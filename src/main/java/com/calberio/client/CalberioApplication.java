package com.calberio.client;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.client.data.collection.UmengDataCollection;
import com.calberio.client.entity.ConfigInfo;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.ConfigUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The program's Application: the service addresses, log tags and the process-wide switches
 * that the screens share. Every host below is reached through the hosts-file setting (README).
 */
public class CalberioApplication extends Application {
	public static final String TAG2 = "calberio";
	public static final String TAG3 = "calberio3";

	public static final String RECOMMEND_URL = "http://store.example/AppService/api.aspx";
	public static final String RECOMMEND_CER_PATH = "store.cer";
	public static final String URL_LOGIN = "http://user.example/API/phone/";
	public static final String URL_RESOURCE = "http://user.example/API/Resource/";
	public static final String LOGIN_CER_PATH = "user.cer";
	public static final String APK_UPDATE_MYSELF_URL = "http://update.example/AppService/update.aspx";
	public static final String MANUFACTYREW_KEY = "calberio-phone";
	public static boolean IS_GOOGLE_VERSION = false;

	/** "host,port" of the proxy for images and HTTP, or "" for none (set by RenmevexService). */
	public static String IMAGE_PROXY = "";
	public static boolean canTouch;
	public static boolean autoConfigIsOpen;
	public static boolean remoteControlIsOpen;
	public static List<Activity> remoteControls = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The usage log's start-up heartbeat (product type 1, the phone), and the service that
		// reacts to the box.
		ConfigInfo config = ConfigUtils.getConfigInfo(this);
		UmengDataCollection.init(this, 1, config == null ? null : config.getChannelId());
		startService(new Intent(this, RenmevexService.class));
	}

	public static ImageLoader getImageLoader(Context context) {
		return GameModeViewManager.getInstance().getImageLoader(context);
	}
}
