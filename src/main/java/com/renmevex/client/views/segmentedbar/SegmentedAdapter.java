/*
 * Supplies a segment count and one view per position for SegmentedBar.
 */
package com.renmevex.client.views.segmentedbar;

import android.view.View;
import android.view.ViewGroup;

public abstract class SegmentedAdapter {

	public abstract int getCount();
	public abstract View getView(int position, ViewGroup parent);

}
