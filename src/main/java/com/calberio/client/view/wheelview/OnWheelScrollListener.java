/*
 * Callbacks marking the start and the end of a wheel's scrolling.
 */
package com.calberio.client.view.wheelview;

public interface OnWheelScrollListener {
    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
