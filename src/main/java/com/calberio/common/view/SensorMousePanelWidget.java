/*
 * A button that passes each touch event to TouchEventHelper.handleSensorTMouseModeTouchEvent,
 * together with this view and false, and returns that call's result as its consumed flag. The
 * helper instance is created with the widget and kept across events.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.calberio.autoconfig.utility.TouchEventHelper;

public class SensorMousePanelWidget extends ImageButton {

    private TouchEventHelper mTouchEventHelper = new TouchEventHelper();

    public SensorMousePanelWidget(Context context) {
        super(context);
    }

    public SensorMousePanelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorMousePanelWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEventHelper.handleSensorTMouseModeTouchEvent(this, event, false);
    }
}
