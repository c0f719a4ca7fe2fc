/*
 * Stand-in for the PullToRefresh fork (com.handmark.pulltorefresh.library): the header or footer
 * shown while a list is pulled or refreshing (layout pull_to_refresh_header_vertical), with the
 * label of its state and the time of the last update.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevex.client.R;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final TextView mText;
	private final TextView mSubText;
	private final View mProgress;
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private final CharSequence mReleaseLabel;

	LoadingLayout(Context context, boolean atStart) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mProgress = findViewById(R.id.pull_to_refresh_progress);
		mPullLabel = context.getText(atStart ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label);
		mReleaseLabel = context.getText(atStart ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_from_bottom_release_label);
		mRefreshingLabel = context.getText(atStart ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
	}

	/** Shows the label of the state; refreshing also shows the progress wheel. */
	void showState(PullToRefreshBase.State state) {
		boolean refreshing = state == PullToRefreshBase.State.REFRESHING;
		mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mText.setText(refreshing ? mRefreshingLabel
				: state == PullToRefreshBase.State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
	}

	/** The height the layout shows at: 0 hides it, WRAP_CONTENT shows it whole. */
	void setShownHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}
}
