/*
 * Draws a custom level bar: a thick horizontal line split into a filled part and an empty part,
 * with "current / next" experience text centered over it. setProgress keeps a local copy of the
 * progress, and onDraw uses it to find the split point. setExperience stores the two numbers shown
 * and requests a redraw.
 */
package com.calberio.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LevelProgressBar extends ProgressBar {
	/**
	 * Fill color as a string. It is parsed on every draw, so a string that Color.parseColor
	 * rejects throws from onDraw, not from setColor.
	 */
	private String mColor = "#ffeffc1f";

	private final String COLOR_EMPTY = "#ff405eb2";
	private int currentExperience;
	private int nextExperience;
	public LevelProgressBar(Context context) {

		super(context);
		mContext = context;
	}

	public LevelProgressBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
	}

	private Context mContext = null;

	/**
	 * super.onDraw is never called, so the stock progress drawable never appears and everything
	 * visible comes from this method.
	 */
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		
		Paint p = new Paint();
		p.setStrokeWidth(40);
		p.setAntiAlias(true);
		p.setColor(Color.parseColor(mColor));
		int currentWidth = getMeasuredWidth();
		// The filled length scales the width by progress over max. With a width of 600, progress
		// 30 and max 100 it is 600 * 30 / 100 = 180. Multiplying before dividing keeps integer
		// precision.
		int trueLength = currentWidth * progress / getMax();
		canvas.drawLine(0, getMeasuredHeight() / 2, trueLength,
				getMeasuredHeight() / 2, p);
		p.setColor(Color.parseColor(COLOR_EMPTY));
		canvas.drawLine(trueLength, getMeasuredHeight() / 2, currentWidth,
				getMeasuredHeight() / 2, p);// draw empty background
		
		
		p.setColor(Color.parseColor(mColor));
		p.setTextSize(30);
		p.setColor(Color.parseColor("#ffab6913"));
		String numberStr = currentExperience + " / " + nextExperience;
		Rect bounds = new Rect();
		
		p.getTextBounds(numberStr, 0, numberStr.length(), bounds);
		Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
		int baseline = getMeasuredHeight() / 2; 
		// Centers the text by subtracting half its measured width from the view's middle x. The
		// baseline sits 10 pixels below mid-height.
		canvas.drawText(numberStr, getMeasuredWidth() / 2 - bounds.width() / 2, baseline + 10, p);
	}

	/**
	 * @param s
	 *            set color
	 */
	synchronized public void setColor(String s) {
		mColor = s;

	}
	public void setExperience(int currentExperience,int nextExperience){
		this.currentExperience = currentExperience;
		this.nextExperience = nextExperience;
		invalidate();
	}
	private int progress;
	@Override
	synchronized public void setProgress(int progress) {
		super.setProgress(progress);
		this.progress = progress;

	}

}
