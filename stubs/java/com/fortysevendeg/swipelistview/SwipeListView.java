/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview) with its fork's
 * getOnScrollListener(), written from the app's callers: a list whose rows have a front view
 * over a back view (swipeFrontView); swiping a row's front view aside opens it
 * and shows the back view, and scrolling the list closes the open rows.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renmevex.client.R;

public class SwipeListView extends ListView {
	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_BOTH = 1;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_MODE_LEFT = 3;

	private final int mFrontViewId;
	private final int mSwipeMode;
	private final float mOffsetLeft;
	private final float mOffsetRight;
	private final int mTouchSlop;
	private View mFrontView;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	private final OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				closeOpenedItems();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mSwipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		mOffsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The fork's member: the listener that closes the open rows when the list scrolls. */
	public OnScrollListener getOnScrollListener() {
		return mOnScrollListener;
	}

	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(mFrontViewId);
			if (front != null) {
				front.setTranslationX(0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mSwipeMode == SWIPE_MODE_NONE) {
			return super.onInterceptTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mFrontView = row == null ? null : row.findViewById(mFrontViewId);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			if (mFrontView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
				mSwiping = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mSwiping) {
			return super.onTouchEvent(event);
		}
		int width = mFrontView.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			float min = mSwipeMode == SWIPE_MODE_RIGHT ? 0 : mOffsetLeft - width;
			float max = mSwipeMode == SWIPE_MODE_LEFT ? 0 : width - mOffsetRight;
			mFrontView.setTranslationX(Math.max(min, Math.min(max, dx)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A swipe past a quarter of the row opens it; a shorter one closes it again.
			float moved = mFrontView.getTranslationX();
			boolean open = Math.abs(moved) > width / 4;
			mFrontView.setTranslationX(!open ? 0 : moved < 0 ? mOffsetLeft - width : width - mOffsetRight);
			mSwiping = false;
			break;
		default:
			break;
		}
		return true;
	}
}
