package com.calberio.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts with its own Application, which hands out one initialised image loader. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void theApplicationStartsWithItsImageLoader() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CalberioApplication);
		ImageLoader loader = CalberioApplication.getImageLoader(app);
		assertTrue(loader.isInited());
		assertSame(loader, CalberioApplication.getImageLoader(app));
	}
}
