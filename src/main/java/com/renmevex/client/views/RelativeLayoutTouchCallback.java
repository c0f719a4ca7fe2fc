/*
 * Tells an optional callback about each ACTION_DOWN that passes through this layout's interception
 * step, before any child handles it. Touch dispatch stays as RelativeLayout's own, so the callback
 * only observes. It is set through setTouchCallback and can be replaced or cleared with null.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renmevex.client.TouchCallback;

public class RelativeLayoutTouchCallback extends RelativeLayout {

    private TouchCallback mTouchCallback;

    public RelativeLayoutTouchCallback(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutTouchCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutTouchCallback(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchCallback.onTouchCallback();
        }
        // Returning the superclass result keeps the event flowing to the children as usual; the
        // callback never consumes or intercepts it.
        return super.onInterceptTouchEvent(event);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.mTouchCallback = touchCallback;
    }
}
