/*
 * A linear layout that can block touches to its children and reports each new touch gesture to a
 * callback before the children see it.
 */
package com.calberio.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutTouchCallback extends LinearLayout {

	public void setTouchCallback(TouchCallback callback){
		this.mTouchCallback = callback;
	}
	
	private TouchCallback mTouchCallback;
	/**
	 * Starts false, so the layout swallows every touch until setTouchable(true) is called.
	 */
	private boolean touchable;
	public void setTouchable(boolean touchable){
		
		this.touchable= touchable;
	}
	public LinearLayoutTouchCallback(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutTouchCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutTouchCallback(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!touchable){
			
			// Returning true intercepts the gesture, so the children receive none of it and it
			// goes to this layout's own onTouchEvent.
			return true;
		}else{

			if (mTouchCallback != null) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					
					// Fires once per gesture, on the first down event, and normal dispatch then
					// continues.
					mTouchCallback.onTouchCallback();
				}
			}
			return super.onInterceptTouchEvent(ev);			
		}
		

	}

}
