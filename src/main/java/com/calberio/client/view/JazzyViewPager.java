package com.calberio.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;

/**
 * A ViewPager that knows the page object (a View or a Fragment) at each position, as its adapter
 * registers them. Its pages turn with the standard effect, the pager's own slide.
 */
public class JazzyViewPager extends ViewPager {
	private final SparseArray<Object> mObjects = new SparseArray<Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object object, int position) {
		mObjects.put(position, object);
	}
}
