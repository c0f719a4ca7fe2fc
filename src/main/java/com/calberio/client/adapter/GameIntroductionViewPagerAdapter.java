package com.calberio.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmevex.client.R;
import com.calberio.client.CalberioApplication;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Pager adapter whose items are image URLs. Each page is an ImageView that the shared image loader
 * fills asynchronously.
 */
public class GameIntroductionViewPagerAdapter<T> extends
		AutoScrollViewPagerAdapter<T> {

	/**
	 * The same placeholder is shown while loading, for an empty URL and on failure. RGB_565 and
	 * power-of-two sampling keep large banner bitmaps small in memory.
	 */
	private DisplayImageOptions defaultOptionsIntroductionBigPic = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon_440_220)
			.showImageForEmptyUri(R.drawable.default_icon_440_220)
			.showImageOnFail(R.drawable.default_icon_440_220)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.extraForDownloader(CalberioApplication.IMAGE_PROXY).build();
	
	private final int resource;

	public GameIntroductionViewPagerAdapter(Context ctx, List<T> data,
			int resource) {
		super(ctx, data, resource);
		this.resource = resource;
	}

	@Override
	public View instantiateView(ViewGroup container, int position) {

		// getPosition maps the pager position to a data index. Elements must be String URLs or
		// this cast throws.
		String url = (String) mData.get(getPosition(position));
		
		ImageView view = (ImageView) getView(position);
		// A jump (to the middle of the loop) keeps the old pages until it ends, and one of them may
		// still hold the pooled view of this position: the page then gets a view of its own.
		if (view.getParent() != null) {
			view = (ImageView) mInflater.inflate(resource, container, false);
		}
		CalberioApplication.getImageLoader(view.getContext()).displayImage(url, view,
				defaultOptionsIntroductionBigPic);
		
		view.setClickable(true);

		container.addView(view);

		return view;
	}

	/** Removes the page's own view, which need not be the pooled one. */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
