package com.calberio.client.activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.calberio.client.server.RenmevexService;

import standin.server.StandInServer;

/** The home screen as the program's start opens it: after the service (which sets up the downloads). */
public final class HomeScreen {
	public final MainActivity activity;
	private final ServiceController<RenmevexService> service;

	private HomeScreen() {
		StandInServer.start();
		service = Robolectric.buildService(RenmevexService.class).create().startCommand(0, 1);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static HomeScreen open() {
		return new HomeScreen();
	}

	public void close() {
		service.destroy();
	}
}
