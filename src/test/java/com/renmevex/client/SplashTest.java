/*
 * Builds WelcomeActivity and checks it through the application's shadow. The splash starts
 * RenmevexService at once, but it opens no activity and does not finish until the main looper has
 * run for 1500 ms. After that MainActivity has been started and the splash is finishing.
 */
package com.renmevex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.calberio.client.activity.MainActivity;
import com.calberio.client.server.RenmevexService;

/** The older splash: it starts RenmevexService, then after its delay opens the home screen and closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void splashStartsTheServiceThenOpensHome() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices(); // the application's own start of the service
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// getNextStartedService and getNextStartedActivity each remove the next queued intent, so
		// the null below means no activity has been started yet.
		assertEquals(RenmevexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertNull(app.getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Advancing the main looper's clock by 1500 ms runs the tasks delayed up to that time,
		// including the switch to the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
