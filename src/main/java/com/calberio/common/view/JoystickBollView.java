/*
 * An image view that serves as the joystick knob; centerAt moves it by setting its frame directly,
 * so that its middle sits on the given point while its current width and height are kept.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tiny.autoconfig.R;

public class JoystickBollView extends ImageView {
	public JoystickBollView(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.joystick_circle_bg_on);
	}

	public JoystickBollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JoystickBollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void centerAt(int x, int y) {
		this.setFrame(x - (this.getWidth() >> 1), y - (this.getHeight() >> 1),
				x + (this.getWidth() >> 1), y + (this.getHeight() >> 1));
	}
}
