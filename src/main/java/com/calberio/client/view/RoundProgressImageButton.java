package com.calberio.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A game's download button: while drawCircle is on, a ring around it shows the progress
 * (progress of max, clockwise from the top).
 */
public class RoundProgressImageButton extends ImageButton {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRing = new RectF();
	private boolean mDrawCircle;
	private int mMax = 100;
	private int mProgress;

	public RoundProgressImageButton(Context context) {
		this(context, null);
	}

	public RoundProgressImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.parseColor("#ff1dc2ff"));
	}

	public void setDrawCircle(boolean drawCircle) {
		mDrawCircle = drawCircle;
		postInvalidate();
	}

	public boolean isDrawCircle() {
		return mDrawCircle;
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawCircle && mMax > 0) {
			float inset = mPaint.getStrokeWidth() / 2;
			float size = Math.min(getWidth(), getHeight());
			mRing.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset, (getWidth() + size) / 2 - inset,
					(getHeight() + size) / 2 - inset);
			canvas.drawArc(mRing, -90, 360f * mProgress / mMax, false, mPaint);
		}
	}
}
