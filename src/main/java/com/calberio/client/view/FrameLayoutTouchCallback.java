/*
 * FrameLayout that tells an optional TouchCallback when a down event reaches its own onTouchEvent,
 * then keeps FrameLayout's normal handling.
 */
package com.calberio.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameLayoutTouchCallback extends FrameLayout{

    private TouchCallback mTouchCallback;

    public void setTouchCallback(TouchCallback touchCallback) {
        mTouchCallback = touchCallback;
    }

    public FrameLayoutTouchCallback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrameLayoutTouchCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutTouchCallback(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fires only on ACTION_DOWN and only for touches that no child consumed, since only those
        // reach this method; the result of super still decides the rest of the gesture.
        if (mTouchCallback != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchCallback.onTouchCallback();
        }
        return super.onTouchEvent(ev);
    }
}
