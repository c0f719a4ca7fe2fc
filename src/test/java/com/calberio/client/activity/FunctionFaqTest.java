/*
 * Opens the FAQ screen while the StoreTests rule runs the services. It waits until the screen's
 * WebView has been given any URL, then checks that it is the FAQ address the store returns.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calberio.client.data.center.StoreTests;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The FAQ page: the screen asks the store where it is and shows it. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFaqTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void theFaqPageThatTheStoreNamesIsShown() throws Exception {
		FunctionFaqActivity faq = Robolectric.buildActivity(FunctionFaqActivity.class).setup().get();
		WebView page = (WebView) faq.findViewById(R.id.content_view);
		// Robolectric's WebView shadow fetches nothing and only records the last URL passed to
		// loadUrl, which is what the test polls.
		DeviceTests.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://store.example/files/faq.html", shadowOf(page).getLastLoadedUrl());
	}
}
