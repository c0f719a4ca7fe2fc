/*
 * A view-pager adapter that inflates a pool of page views up front: at least eight, with more
 * added by setData when the data outgrows the pool. When infinite looping is on, it reports
 * Integer.MAX_VALUE pages, and getPosition and getView fold any page index back onto the data and
 * the pool by modulo. Subclasses build each page in instantiateView. destroyItem removes the
 * pooled view chosen by getView, so a subclass should return that same pooled view for a position.
 */
package com.calberio.common.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoScrollViewPagerAdapter<T> extends PagerAdapter{
	protected List<View> mViews;
	protected List<T> mData;
	protected Context context;
	protected LayoutInflater mInflater;
	
	private boolean isInfiniteLoop = true;
	
	/**
	 * Floor on the pool size. With 3 data items the pool still holds 8 views, so page 10 takes
	 * view 2 (10 % 8) but data item 1 (10 % 3).
	 */
	private int minSize = 8;
	
	private final int layoutId;
	
	public abstract View instantiateView(ViewGroup container, int position);
	
	public AutoScrollViewPagerAdapter(Context context, List<T> data,int layoutId){
		mData=data;
		this.layoutId=layoutId;
		this.context=context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int size = mData == null ? 0 : mData.size();
		if(size < minSize){
			size = minSize;
		}
		this.mViews=new ArrayList<View>(size);
		for (int i = 0, length = size; i < length; i++) {
			this.mViews.add(mInflater.inflate(layoutId, null));
		}
	}

	public void setData(List<T> data) {
		mData = data;
		// Counting starts from the current pool size, so views are only added when the new data is
		// larger than the pool. The pool never shrinks.
		for (int i = mViews.size(), n = data == null ? 0 : data.size(); i < n; i++) {
			mViews.add(mInflater.inflate(layoutId, null));
		}
		notifyDataSetChanged();
	}
	
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public void setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
	}

	@Override
	public int getCount() {
		if (mData == null || mData.size() == 0)
			return 0;
		return isInfiniteLoop ? Integer.MAX_VALUE : mData.size();
	}
	
	public int getRealSize() {
		return mData == null ? 0 : mData.size();
	}
	
	public T getDate(int position) {
		return mData == null ? null : mData.get(getPosition(position));
	}

	/**
	 * 请使用此方法获取正确的position
	 */
	public int getPosition(int position) {
		// For example, position 7 with 3 items gives 1. With looping off, the position is returned
		// unchanged.
		return (mData == null || mData.size() == 0 || !isInfiniteLoop) ? position
				: position % mData.size();
	}
	
	public View getView(int position){
		int tempPosition = position;
		// The divisor is the pool floor when data is smaller than it, otherwise the data size, so
		// the index always lands inside mViews while looping.
		if(mData.size()<minSize){
			tempPosition=isInfiniteLoop?position%minSize:position;
		}else{
			tempPosition=isInfiniteLoop?position%mData.size():position;
		}
	
		return mViews.get(tempPosition);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(getView(position)); 
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateView(container,position);
	}

}
