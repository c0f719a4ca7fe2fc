package com.calberio.client.award;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Waits for a manager's reply, which its worker thread posts to the main looper. */
public final class Replies {
	private Replies() {
	}

	public static <T> T await(AtomicReference<T> reply) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (reply.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no reply", reply.get());
		return reply.get();
	}

	/** Runs the main looper until the condition holds, for replies that only change a screen. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
