/*
 * A relative layout that reports each new touch gesture to an optional callback, then lets normal
 * dispatch run, so its children still get every event.
 */
package com.calberio.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutTouchCallback extends RelativeLayout {

	public void setTouchCallback(TouchCallback callback){
		this.mTouchCallback = callback;
	}
	private TouchCallback mTouchCallback;
	public RelativeLayoutTouchCallback(Context context) {
		super(context);
	}

	public RelativeLayoutTouchCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutTouchCallback(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchCallback != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Only the down event triggers it, once per gesture, before the children handle
				// the touch.
				mTouchCallback.onTouchCallback();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
