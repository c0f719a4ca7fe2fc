/*
 * Drives the whole app's launch under Robolectric. It starts StandInServer and a TvBox, marks the
 * phone as on Wi-Fi, checks that the Application queued a start of RenmevexService, and runs that
 * service through create and startCommand. It then resolves the package's launch intent, builds
 * that activity, and lets the main looper run for a while so background work can post its results.
 * The decor view is measured, laid out and drawn into a bitmap that is written out as a PNG, and
 * shownTexts gathers the visible texts for printing. The activity and the service are torn down
 * last.
 */
package com.calberio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.client.activity.MainActivity;
import com.calberio.client.server.RenmevexService;
import com.renmevex.client.device.DeviceTests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;
import standin.tvbox.TvBox;

/**
 * The program's start (README): the Application runs, starts RenmevexService, and the launcher
 * opens, with the TV box and the backend stand-ins running. It prints what the launcher shows
 * and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theProgramStarts() throws Exception {
		StandInServer.start();
		TvBox.start();
		Application app = RuntimeEnvironment.getApplication();
		// The phone is on the Wi-Fi of the box.
		DeviceTests.onWifi(app);

		// Robolectric only records startService calls and does not run the service, so the intent
		// the Application sent during onCreate is taken here and the service is built from it
		// below.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("the Application starts the service", service);
		assertEquals(RenmevexService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<RenmevexService> started = Robolectric.buildService(RenmevexService.class, service).create()
				.startCommand(0, 1);

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the manifest's launcher entry, so asSubclass throws
		// ClassCastException if it names no Activity; the next assert pins it to MainActivity.
		ActivityController<? extends Activity> launched = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		Activity activity = launched.get();
		assertEquals(MainActivity.class, activity.getClass());
		// Twenty rounds of 100 ms give background threads about two seconds, and idling the main
		// looper after each round runs whatever they posted to it.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		// The view is given an exact 480 by 800 size to match the bitmap it is drawn into;
		// ARGB_8888 takes 4 bytes a pixel, so the bitmap holds 480 × 800 × 4 = 1,536,000 bytes.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so the target directory must
		// already exist or FileOutputStream throws FileNotFoundException.
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		shownTexts(root, texts);
		System.out.println("Launcher: " + activity.getClass().getName());
		System.out.println("It shows: " + texts);
		System.out.println("Screen saved as " + png.getAbsolutePath());
		// The activity goes through pause, stop and destroy before the service's onDestroy.
		launched.pause().stop().destroy();
		started.destroy();
	}

	/**
	 * This is a depth-first walk that appends texts in view-tree order; a view that is not VISIBLE
	 * is skipped together with its whole subtree, and empty TextViews add nothing.
	 */
	private static void shownTexts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownTexts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
