/*
 * Stand-in for the Umeng social SDK's ShareAction (com.umeng.socialize), written from the app's
 * callers. open() shows the share board as a list of the platforms; share() has no WeChat or QQ
 * to hand the share to, so it answers cancelled.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity mActivity;
	private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
	private ShareBoardlistener mBoardListener;
	private SHARE_MEDIA mPlatform;
	private UMShareListener mListener;

	public ShareAction(Activity activity) {
		mActivity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		mDisplayList = platforms;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		mBoardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	/** The share board: picking a platform goes to the board listener. */
	public void open() {
		String[] names = new String[mDisplayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = new SnsPlatform(mDisplayList[i]).mShowWord;
		}
		new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mBoardListener != null) {
					mBoardListener.onclick(new SnsPlatform(mDisplayList[which]), mDisplayList[which]);
				}
			}
		}).show();
	}

	public void share() {
		if (mListener == null) {
			return;
		}
		mListener.onStart(mPlatform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onCancel(mPlatform);
			}
		});
	}
}
