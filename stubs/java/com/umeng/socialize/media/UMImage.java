/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's callers: an
 * image to share, from a resource or a bitmap. Shares answer cancelled, so nothing reads it.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, int drawableResId) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
