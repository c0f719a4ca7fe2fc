/*
 * Application subclass whose static helper returns the image loader kept by the ImageLoaderManager
 * singleton, so screens share one loader.
 */
package com.renmevex.client;

import android.app.Application;
import android.content.Context;

import com.b.a.b.d_2;
import com.calberio.common.image.ImageLoaderManager;

public class BaseApplication extends Application {
	public static d_2 getImageLoader(Context context) {
		return ImageLoaderManager.getInstance().getImageLoader(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
