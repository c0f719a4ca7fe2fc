/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's callers: the
 * platforms that the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ
}
