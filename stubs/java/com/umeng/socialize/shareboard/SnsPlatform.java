/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's callers: a
 * platform as the share board shows it.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public final SHARE_MEDIA mPlatform;
	public final String mShowWord;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		mShowWord = platform.name();
	}
}
