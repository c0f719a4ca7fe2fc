/*
 * Lays out an adapter's views as a row of equal-width tappable segments and keeps one highlighted.
 * setAdapter rebuilds the row and selects segment 0, and each view gets a click listener bound to
 * its index. A click on a different segment moves the highlight through setSelected and then
 * reports it to the registered listener. selectedIndex and mViews are the state both paths share.
 */
package com.renmevex.client.views.segmentedbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renmevex.client.R;
import com.renmevex.client.utils.DensityUtils;
import com.renmevex.client.utils.Logger;

public class SegmentedBar extends LinearLayout {

	private SegmentedAdapter mAdapter;
	/**
	 * -1 means no segment is selected; setSelected stores whatever index it is given, even one
	 * outside the segments.
	 */
	private int selectedIndex = -1;
	private View[] mViews;
	private OnSegmentedBarClickedListener listener;


	public interface OnSegmentedBarClickedListener {
		public void onClicked(View view, int index);
	}

	public SegmentedBar(Context context) {
		super(context);
	}

	public SegmentedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SegmentedBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setAdapter(SegmentedAdapter adapter) {
		this.mAdapter = adapter;
		setupSegmentedHost(0);
	}
	
	public void setOnClickedListener(OnSegmentedBarClickedListener listener) {
		this.listener = listener;
	}

	private void setupSegmentedHost(int defaultIndex) {
		// The segments of an earlier adapter go, and nothing counts as selected yet.
		removeAllViews();
		selectedIndex = -1;
		mViews = new View[0];
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			defaultIndex = defaultIndex < 0 ? 0 : defaultIndex; 
			defaultIndex = defaultIndex > count ? count : defaultIndex; 
			if (count > 0) {
				mViews = new View[count];
			}
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect); // 获取屏幕宽和高
			// Each cell gets an equal share of the visible window width, e.g. 1080 px over 4
			// segments gives 270 px; integer division drops any remainder. With no segments no cell is
			// laid out, and the divisor is 1.
			int mCellWidth = (rect.right - rect.left) / Math.max(count, 1);
			for (int i = 0; i < count; i++) {
				mViews[i] = mAdapter.getView(i, this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCellWidth,
																				ViewGroup.LayoutParams.MATCH_PARENT);
				// A 2 dp top margin, converted to pixels for this display, is the only margin each
				// cell gets.
				params.setMargins(0, DensityUtils.dpToPx(2, getContext()), 0, 0);
				mViews[i].setClickable(true);
				mViews[i].setFocusable(true);
				mViews[i].setOnClickListener(new SegmentClickedListener(i));
				addView(mViews[i], params);
			}
			// Because selectedIndex was reset to -1, this always repaints the backgrounds for the
			// default segment, and it does not notify the listener.
			setSelected(defaultIndex);
		}
	}
	
	public void setSelected(int index) {
		// Selecting from code never calls the listener, and it needs setAdapter to have run first
		// so that mViews is not null. Backgrounds are repainted only when the index changes, and
		// an index outside the segments leaves every segment transparent.
		if (selectedIndex != index) {
			for (int i = 0; i < mViews.length; i++) {
				if (i == index) {
					mViews[i].setBackgroundResource(R.drawable.toolbar_icon_pressed);
				} else {
					mViews[i].setBackgroundResource(android.R.color.transparent);
				}
			}
		}
		selectedIndex = index;
	}
	
	private void notifyListener(View view, int index) {
		if (listener != null) {
			listener.onClicked(view, index);
		}
	}

	private class SegmentClickedListener implements View.OnClickListener {

		private final int mSegmentIndex;
		
		private SegmentClickedListener(int index) {
			this.mSegmentIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			Logger.log("[SegmentClickedListener] index:" + mSegmentIndex);
			// Tapping the segment that is already selected does nothing. Otherwise the highlight
			// moves before the listener is called, so the listener already sees the updated
			// selectedIndex.
			if (mSegmentIndex != selectedIndex) {
				setSelected(mSegmentIndex);
				notifyListener(v, mSegmentIndex);
			}
		}
		
	}
}
