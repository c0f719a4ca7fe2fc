/*
 * A LinearLayout that runs a TouchCallback whenever a gesture starts anywhere inside it, before
 * any child handles the touch.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.renmevex.client.TouchCallback;

public class LinearLayoutTouchCallback extends LinearLayout {
	private TouchCallback mTouchCallback;

	public LinearLayoutTouchCallback(Context context) {
		super(context);
	}

	public LinearLayoutTouchCallback(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutTouchCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Calls back only on ACTION_DOWN and then returns the default result, so children still get
	 * the events; with no callback set it acts as a plain LinearLayout.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (null != mTouchCallback) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchCallback.onTouchCallback();
				break;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setTouchCallback(TouchCallback touchCallback) {
		mTouchCallback = touchCallback;
	}

}
