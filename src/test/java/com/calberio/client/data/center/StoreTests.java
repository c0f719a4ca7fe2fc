package com.calberio.client.data.center;

import com.calberio.client.utils.DownloadHelper;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * What the store's screens find running, as the app's service and home screen leave it: the
 * server stand-in, the device manager, which the service makes before anything asks for the game
 * data, the download manager, and the game data with its context.
 */
public class StoreTests {
	public static void startServices() {
		StandInServer.start();
		DeviceManager.getInstance(RuntimeEnvironment.getApplication());
		DownloadHelper.getInstance().initDownloadManager(RuntimeEnvironment.getApplication());
		GameDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	public static void stopServices() {
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).destroyInstance();
		RemoteControlManager.getInstance().release();
		DownloadHelper.getInstance().release();
	}
}
