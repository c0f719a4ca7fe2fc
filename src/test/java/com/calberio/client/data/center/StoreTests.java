package com.calberio.client.data.center;

import com.calberio.client.utils.DownloadHelper;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * A rule: what the store's screens find running, as the app's service and home screen leave it
 * (the server stand-in, the device manager, which the service makes before anything asks for the
 * game data, the download manager, and the game data with its context), stopped after the test.
 */
public class StoreTests extends ExternalResource {
	@Override
	protected void before() {
		StandInServer.start();
		DeviceManager.getInstance(RuntimeEnvironment.getApplication());
		DownloadHelper.getInstance().initDownloadManager(RuntimeEnvironment.getApplication());
		GameDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@Override
	protected void after() {
		DeviceManager.getInstance(RuntimeEnvironment.getApplication()).destroyInstance();
		RemoteControlManager.getInstance().release();
		DownloadHelper.getInstance().release();
	}
}
