/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), written from the app's callers: told
 * which platform was picked on the share board.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
	void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
