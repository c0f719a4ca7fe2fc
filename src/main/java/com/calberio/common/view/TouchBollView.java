/*
 * An image marker that follows a finger. autoMouse, fed with a touch event, shows the view on down
 * and centres it on the event point on each move. It hides the view again on up or cancel.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchBollView extends ImageView {
	
	public TouchBollView(Context context) {
		super(context);
	}

	public TouchBollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public TouchBollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    // setLocation(x,y):update position
	public void setLocation(int x, int y) {
		// setFrame sets the bounds directly, and integer halving drops a pixel on odd sizes: a
		// width of 41 gives 20 on each side, so the frame is 40 wide.
		setFrame(x - getWidth() / 2, y - getHeight() / 2, x + getWidth() / 2, y + getHeight() / 2);
	}

	public boolean autoMouse(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setVisibility(View.VISIBLE);
			setLocation((int) event.getX(), (int) event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			setLocation((int) event.getX(), (int) event.getY());
			// Only a move returns true; every other action returns false.
			return true;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setVisibility(View.INVISIBLE);
			break;
		}
		return false;
	}

}
