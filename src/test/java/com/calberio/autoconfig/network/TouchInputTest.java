package com.calberio.autoconfig.network;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tvbox.TvBox;

/**
 * Touch rows on their way to the box: held while fingers are down, one row per pointer id (a
 * later row of the same id replaces it), then sent as one TouchMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchInputTest {
	@Test
	public void heldRowsMergeByPointerAndGoOutTogether() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		RemoteCommandManager manager = RemoteCommandManager.getInstance();
		manager.setIpAddress(box.ip);
		manager.setTheEndPointerUp(false);
		manager.sendTouchMessage(new float[][] { { 1, 100, 200, 0, 0 } });
		// A four-column row, as the TV input screen sends them.
		manager.sendTouchMessage(new float[][] { { 1, 300, 400, 1 } });
		manager.sendTouchMessage(new float[][] { { 2, 110, 210, 0, 2 } });
		manager.pushLastTouchMessageToTVImmediately();
		assertEquals("2.0,110.0,210.0,0.0,2.0|1.0,300.0,400.0,1.0,0.0", box.awaitInput(5053, 5000));

		manager.resetTouchMessage();
		manager.setTheEndPointerUp(true);
		manager.sendTouchMessage(new float[][] { { 0, 110, 210, 0, 1 } });
		assertEquals("0.0,110.0,210.0,0.0,1.0", box.awaitInput(5053, 5000));
	}

	@Test
	public void queuedMessagesGoToTheirOwnPorts() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		RemoteCommandManager manager = RemoteCommandManager.getInstance();
		manager.setIpAddress(box.ip);
		SendAndReceiveCenter center = SendAndReceiveCenter.getInstance();
		// The send thread stops when it next wakes, so both messages wait in the queue.
		center.setSendThreadRunFlag(false);
		manager.sendTMouseMessage(1, 0, 2, 5, 5);
		manager.sendCursor(1f, 2f);
		center.startSendThread();
		assertEquals("1|0|2.0|5.0|5.0", box.awaitInput(5052, 5000));
		assertEquals("{\"type\":2,\"x\":\"1.00\",\"y\":\"2.00\"}", box.awaitInput(5054, 5000));
	}

	@Test
	public void cursorMovesKeepTheirDotInACommaLocale() throws Exception {
		TvBox box = TvBox.start();
		box.reset();
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			RemoteCommandManager.getInstance().setIpAddress(box.ip);
			RemoteCommandManager.getInstance().sendCursor(3.14159f, -2f);
			assertEquals("{\"type\":2,\"x\":\"3.14\",\"y\":\"-2.00\"}", box.awaitInput(5054, 5000));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
