/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's callers: a web
 * link to share, with its title and thumbnail. Shares answer cancelled, so nothing reads it.
 */
package com.umeng.socialize.media;

public class UMWeb {
	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setThumb(UMImage thumb) {
	}
}
