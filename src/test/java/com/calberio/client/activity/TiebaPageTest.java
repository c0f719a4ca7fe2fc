/*
 * Builds TiebaActivity with the connectivity shadow set either to a connected Wi-Fi network or to
 * no active network, then checks which of its two views shows. With a network, the WebView loads a
 * forum address and the notice stays gone. Without one, nothing is loaded, the WebView is gone and
 * the notice is visible.
 */
package com.calberio.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.renmevex.client.R;

/** The forum page: loaded in the screen's WebView, or the no-network notice in its place. */
@RunWith(RobolectricTestRunner.class)
public class TiebaPageTest {
	/**
	 * The shadow of this service decides what the activity sees as the active network, so each
	 * test sets it before building the screen.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Test
	public void loadsTheForumPage() {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TiebaActivity activity = Robolectric.buildActivity(TiebaActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.content_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://tieba.baidu.com/f?"));
		assertEquals(View.GONE, activity.findViewById(R.id.pop_info).getVisibility());
	}

	@Test
	public void withoutNetworkShowsTheNotice() {
		shadowOf(cm).setActiveNetworkInfo(null);
		TiebaActivity activity = Robolectric.buildActivity(TiebaActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.content_view);
		// A null last URL shows that loadUrl was never called, not merely that the view is hidden.
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pop_info).getVisibility());
	}
}
