/*
 * Supplies banner pages for an auto-scrolling pager and turns taps on them into screen launches.
 * Each page reuses the pooled ImageView for its position, loads the banner image into it and
 * stores the BannerEntity as the view's tag. A page becomes clickable only after its image has
 * loaded; the shared BtnClickedListener then reads the tag and picks a target activity by banner
 * type. For award-event banners, handleUrl fills user placeholders into the action URL before it
 * is passed on.
 */
package com.calberio.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.game.BannerEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.ActionCalberioActivity;
import com.calberio.client.activity.AwardEventDetailActivity;
import com.calberio.client.activity.BindTelephoneActivity;
import com.calberio.client.activity.GameIntroductionActivity;
import com.calberio.client.activity.GameListActivity;
import com.calberio.client.activity.H5Activity;
import com.calberio.client.activity.LoginActivity;
import com.calberio.client.award.AwardEventEntity;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.UserHelper;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MainAutoScrollViewPagerAdapter<T> extends
		AutoScrollViewPagerAdapter<T> {

	/**
	 * The constructor's context, used for the toasts and for the redirects to phone binding and
	 * login; every other launch uses the tapped view's own context.
	 */
	private Context mContext;

	/**
	 * Shows one placeholder while loading, for an empty URI and on failure. It decodes to RGB_565,
	 * caches in memory and on disk, downsamples by powers of two and hands the image proxy to the
	 * downloader as an extra.
	 */
	private DisplayImageOptions defaultOptionsIntroductionBigPic = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon_440_220)
			.showImageForEmptyUri(R.drawable.default_icon_440_220)
			.showImageOnFail(R.drawable.default_icon_440_220)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.extraForDownloader(CalberioApplication.IMAGE_PROXY).build();

	public MainAutoScrollViewPagerAdapter(Context ctx, List<T> data,
			int resource) {
		super(ctx, data, resource);
		this.mContext = ctx;
	}

	// Button Click Listener
	private BtnClickedListener mBtnClickedListener = new BtnClickedListener();

	@Override
	public View instantiateView(ViewGroup container, int position) {
		// The pager position is mapped through getPosition before indexing mData, and the element
		// is cast, so mData must hold BannerEntity objects.
		final BannerEntity bannerEntity = (BannerEntity) mData.get(getPosition(position));
		final ImageView view = (ImageView) getView(position);
		// The pooled view may still be attached from an earlier page; Android's addView throws if
		// the child already has a parent, so it is detached first.
		if (null != view) {
			container.removeView(view);
		}

		view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// With no entity or no image URL, no load is started and no click listener is set on this
		// pass.
		if (bannerEntity != null && bannerEntity.getImageUrl() != null) {
			CalberioApplication.getImageLoader(view.getContext()).displayImage(
					bannerEntity.getImageUrl(), view,
					defaultOptionsIntroductionBigPic,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri,
								View loadedView) {
							// Taps are ignored while the image is still loading.
							view.setClickable(false);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View loadedView, FailReason failReason) {
							// A failed load leaves the placeholder showing, with clicks still off.
							view.setClickable(false);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View loadedView, Bitmap loadedImage) {
							view.setClickable(true);
							// The listener is attached only here, after a successful load.
							view.setOnClickListener(mBtnClickedListener);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View loadedView) {

						}
					});

		}
		// The tag is set even when the entity is null; the click listener's null check then
		// ignores the tap.
		view.setTag(bannerEntity);
		container.addView(view);
		TL.d(CalberioApplication.TAG2, "+++ init auto scroll pager");
		return view;
	}

	/**
	 * Dispatches on banner type: 1 opens a game introduction (skipped if the package name is
	 * empty), 2 opens a game list with id and title, 3 opens an award event, 4 opens a news page.
	 * Any other type does nothing.
	 */
	class BtnClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}

			if (!(v.getTag() instanceof BannerEntity)) {
				return;
			}

			final BannerEntity bannerEntity = ((BannerEntity) v.getTag());

			TL.d(CalberioApplication.TAG3,"banner cliceked type:" + bannerEntity.getType() + ", packageName:" + bannerEntity.getApkPackageName());
			if (bannerEntity.getType() == 1) {
				if (StringUtil.isNotEmpty(bannerEntity.getApkPackageName())) {
					v.getContext().startActivity(
							new Intent(v.getContext(),
									GameIntroductionActivity.class).putExtra(
									"appPackageName",
									bannerEntity.getApkPackageName()));
				}
			} else if (bannerEntity.getType() == 2) {
				v.getContext()
						.startActivity(
								new Intent(v.getContext(),
										GameListActivity.class)
										.putExtra("key",
												bannerEntity.getListId())
										.putExtra(
												"greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
												bannerEntity.getListName()));
			} else if (bannerEntity.getType() == 3) {

				// The phone check runs before the login check. So a URL that needs a phone sends a
				// user with no user info or no phone to binding first, even if they are not logged
				// in.
				if (UserHelper.getInstance().shouldLogin(bannerEntity.getActionUrl())) {
					if (UserHelper.getInstance().isNeedPhone(bannerEntity.getActionUrl())) {
						if (UserHelper.getInstance().getUserinfo() == null || TextUtils.isEmpty(UserHelper.getInstance().getUserinfo().getPhone())) {
							Toast.makeText(mContext,
									R.string.bind_phone_first, Toast.LENGTH_SHORT)
									.show();
							mContext.startActivity(new Intent(mContext, BindTelephoneActivity.class));
							return;
						}
					}
					if (!UserHelper.getInstance().isLogined()) {
						Toast.makeText(mContext,
								R.string.warning_login, Toast.LENGTH_SHORT)
								.show();
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
						return;
					}
				}
				
				// This entity reaches H5Activity only when the action type is 2; any other action
				// type opens the detail screen with just the event id.
				final AwardEventEntity awardEntity = new AwardEventEntity();
				awardEntity.setPlaybillUrl(bannerEntity.getImageUrl());
				awardEntity.setName(bannerEntity.getActionTitle());
				awardEntity.setUrl(handleUrl(bannerEntity.getActionUrl()));
				
				awardEntity.setId(bannerEntity
						.getActionId());
				awardEntity.setBrief(bannerEntity.getActionContent());
				if (bannerEntity.getActionType() == 2) {
					v.getContext()
							.startActivity(
									new Intent(v.getContext(),
											H5Activity.class)
											.putExtra("awardEventEntity",
													awardEntity)
											.putExtra("phone",UserHelper.getInstance().getPhoneNo()));
				} else {
					v.getContext()
							.startActivity(
									new Intent(v.getContext(),
											AwardEventDetailActivity.class)
											.putExtra("eventId",
													bannerEntity.getActionId()));
				}
			} else if (bannerEntity.getType() == 4) {
				v.getContext()
						.startActivity(
								new Intent(v.getContext(),
										ActionCalberioActivity.class)
										.putExtra("url",
												bannerEntity.getNewsUrl())
										.putExtra(
												"greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
												bannerEntity.getNewsTitle()));
			}
		}

	}

	/**
	 * Each replace swaps every occurrence of its placeholder; for example
	 * "a?p={phoneNo}&o={openId}" with phone "5550" and open id "ab" becomes "a?p=5550&o=ab".
	 */
	private String handleUrl(String url) {
		 Log.i("activityUrl","openId == null" + (UserHelper.getInstance().getOpenId() == null));
		return url.replace("{phoneNo}", UserHelper.getInstance().getPhoneNo())
				.replace("{openId}", UserHelper.getInstance().getOpenId())
				.replace("{userName}", UserHelper.getInstance().getUserName());
	}

}
