/*
 * A callback reporting that a wheel's selected index changed from oldIndex to newIndex.
 */
package com.calberio.client.view.wheelview;

public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldIndex, int newIndex);
}
