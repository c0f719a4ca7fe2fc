/*
 * Stand-in for the PullToRefresh fork's PullToRefreshListView, written from the app's callers.
 * The loading header and footer are the list's own header and footer views, so item positions
 * in click callbacks count the header as position 0.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	void addViews() {
		FrameLayout header = new FrameLayout(getContext());
		header.addView(mHeaderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView.addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(getContext());
		footer.addView(mFooterLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView.addFooterView(footer, null, false);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
