/*
 * Stand-in for the PullToRefresh fork (com.handmark.pulltorefresh.library), written from the
 * app's callers: the labels of the loading header and footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);
}
