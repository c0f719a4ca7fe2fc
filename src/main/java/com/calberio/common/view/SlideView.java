/*
 * Turns one swipe on the image into one remote direction command. A down records the start point
 * and arms sending. On each move the displacement from that point is checked, and once it exceeds
 * 50 px along the dominant axis a key string goes out through RemoteCommandManager. Sending then
 * stays disarmed until the next down.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calberio.autoconfig.control.Constants;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;

public class SlideView extends ImageView {

    /**
     * Armed on down and cleared after the gesture's single command.
     */
    boolean canSendEvent = false;
    float startX = 0.0f;
    float startY = 0.0f;
    float dx = 0.0f;
    float dy = 0.0f;

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		TL.d("autoconfig debug","[SlideView] action:" + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canSendEvent = true;
                startX = event.getX();
                startY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE: {
                if (canSendEvent) {
                    dx = event.getX() - startX;
                    dy = event.getY() - startY;
                    TL.d("autoconfig debug", "[SlideView] dx:" + dx + ", dy:" + dy);
                    // dx -60 with dy 20 is horizontal and leftward, so it sends "3"; dx 30 with dy
                    // 70 is downward and sends "2". Equal absolute values, or both at 50 or below,
                    // send nothing and wait for later moves.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 50) {
                        if (dx < 0) {
                            RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "3");
                            TL.d("autoconfig debug", "[SlideView] Send 左");
                        } else {
                            RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "4");
                            TL.d("autoconfig debug", "[SlideView] Send 右");
                        }
                        canSendEvent = false;
                    } else if ((Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > 50)) {
                        if (dy < 0) {
                            RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "1");
                            TL.d("autoconfig debug", "[SlideView] Send 上");
                        } else {
                            RemoteCommandManager.getInstance().sendKeyPressed(Constants.TYPE_ACTION, "2");
                            TL.d("autoconfig debug", "[SlideView] Send 下");
                        }
                        canSendEvent = false;
                    }
                }
                break;
            }
        }
		
		// Consuming every event keeps move events arriving for the whole gesture.
		return true;
	}
}
