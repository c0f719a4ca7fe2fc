/*
 * Draws a joystick pad whose knob follows the finger inside a circle around the pad's centre.
 * onTouchEvent clamps the touch to maxRadius and moves the knob. It writes a state code and the
 * point, mapped through InputConfig, into a static buffer. It then passes that buffer to the
 * static calibration object. On release or cancel the knob returns to the centre.
 */
package com.calberio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calberio.core.config.InputConfig;
import com.calberio.core.calibration.CalibrationFactory;
import com.calberio.core.calibration.JoystickCalibration;
import com.calberio.core.util.DebugLog;
import com.tiny.autoconfig.R;

public class JoystickWidget extends RelativeLayout {
	/**
	 * Shared by every instance: [0][0] holds the touch state (1 down, 2 move, 0 up), and [0][1]
	 * and [0][2] hold the mapped x and y.
	 */
	private static float[][] touchData = new float[1][3];
	private static float maxRadius = (float) 130;
	private JoystickBollView ballView;
	private InputConfig config;
	private static JoystickCalibration calibration = CalibrationFactory
			.getCalibration();
	RelativeLayout.LayoutParams ballParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public JoystickWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public JoystickWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public JoystickWidget(Context context, InputConfig config) {
		super(context);
		this.config = config;
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundResource(R.drawable.joystick_bg);
		this.ballView = new JoystickBollView(context);
		this.ballView.setVisibility(View.VISIBLE);
		this.ballView.setAlpha(200);

		this.ballParams.addRule(CENTER_IN_PARENT);
		this.addView(this.ballView, this.ballParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x1 = ev.getX();
		float y1 = ev.getY();
		float x0 = getWidth() >> 1;
		float y0 = getHeight() >> 1;

		DebugLog.debug("autoconfig debug", "action:" + ev.getAction() + " x0:" + x0
				+ " y0:" + y0 + " x1:" + x1 + " y1:" + y1);

		// Keep the touch point inside the joystick radius around the center
		double len = Math.pow(Math.pow(Math.abs(x1 - x0), 2.0D) + Math.pow(Math.abs(y1 - y0), 2.0D), 0.5D);
		// For example, with centre (150,150) and touch (350,150), len is 200, which exceeds 130,
		// so x_r is 130, y_r is 0, and x1 becomes 280 on the circle.
		if (len > maxRadius) {
			float x_r = (float) (maxRadius * Math.abs(x1 - x0) / len);
			float y_r = (float) (maxRadius * Math.abs(y1 - y0) / len);
			x1 = x1 - x0 < 0.0F ? x0 - x_r : x0 + x_r;
			y1 = y1 - y0 < 0.0F ? y0 - y_r : y0 + y_r;
		}
		// Cancel leaves the previous state value.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchData[0][0] = 1.0F;
			this.ballView.centerAt((int) x1, (int) y1);
			this.ballView.setBackgroundResource(R.drawable.joystick_circle_bg_on);
			break;
		case MotionEvent.ACTION_UP:
			touchData[0][0] = 0.0F;
			break;
		case MotionEvent.ACTION_MOVE:
			touchData[0][0] = 2.0F;
			this.ballView.centerAt((int) x1, (int) y1);
			break;
		}

		if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			// Restoring the original params reapplies CENTER_IN_PARENT, which puts the knob back
			// in the middle of the pad.
			this.ballView.setLayoutParams(this.ballParams);
			this.ballView.setBackgroundResource(R.drawable.joystick_circle_bg_on);
		}

		// Widgets built from XML have no config, so they stop here without mapping coordinates or
		// calling calibration, but they still consume the event.
		if (this.config == null) {
			return true;
		}
		// Map the view coordinates into the configured target area
		touchData[0][1] = x1 / this.config.getViewWidth() * this.config.getScaleX()
				+ this.config.getOffsetX();
		// For example, y1 of 100, a view height of 400, scaleY of 2 and offsetY of 10 give
		// 100/400*2+10 = 10.5.
		touchData[0][2] = y1 / this.config.getViewHeight() * this.config.getScaleY()
				+ this.config.getOffsetY();

		calibration.handleTouch(touchData);

		return true;
	}
}
