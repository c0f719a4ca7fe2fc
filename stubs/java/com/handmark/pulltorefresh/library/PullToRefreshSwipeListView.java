/*
 * Stand-in for the PullToRefresh fork's PullToRefreshSwipeListView, written from the app's
 * callers: the pull to refresh list around a SwipeListView, which takes the swipe attributes
 * (swipeFrontView, swipeBackView...) of the layout tag.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;

public class PullToRefreshSwipeListView extends PullToRefreshListView {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView listView = new SwipeListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}
}
