/*
 * Draws a horizontal row of dots, one per page, and paints the dot at currentPosition over its
 * slot with a second paint. Every constructor runs initColors and then initView, which scales the
 * sizes from dp to pixels. onDraw centers the row within the padded width. Callers set the count
 * with setTotalCount and move the highlight with setCurrentPosition or onSwitched.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calberio.sdk.util.DebugLog;

public class CircleFlowIndicator extends View{

	private static final int STYLE_STROKE       = 0;
	private static final int STYLE_FILL         = 1;
	
	private final Paint   mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint   mPaintActive   = new Paint(Paint.ANTI_ALIAS_FLAG); 
	
	private float           mRadius                    = 4;
	
	private float           mRadiusInactive            = mRadius;
	
	private float           mRadiusActive              = mRadius;

	private float           spacing                    = 16;
	
	private int             currentPosition            = 3;
	
	private int             totalCount                 = 7;
	
    public CircleFlowIndicator(Context context) {
        super(context);
        initColors(0xFF04D9E6, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
        initView();
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(0xFF04D9E6, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
        initView();
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors(0xFF04D9E6, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
        initView();
    }

	private void initColors(int activeColor, int inactiveColor, int activeStyle, int inactiveStyle) {
        switch (inactiveStyle) {
            case STYLE_FILL: {
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            }

            default: {
                mPaintInactive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0.0f) {
                    // A zero stroke width becomes one pixel expressed in dp, and half of it is
                    // taken off the radius so the centered stroke stays within the outline. With
                    // density 2, the inactive radius becomes 4 - 0.25 = 3.75, and 7.5 px after
                    // initView.
                    strokeWidth = 1.0f / getResources().getDisplayMetrics().density;
                }
                                
                mRadiusInactive -= strokeWidth / 2.0f;
                break;
            }
        }
        mPaintInactive.setColor(inactiveColor);

        switch (activeStyle) {
            case STYLE_STROKE: {
                mPaintActive.setStyle(Paint.Style.STROKE);
                float strokeWidth = mPaintInactive.getStrokeWidth();
                if (strokeWidth == 0.0f) {
                    strokeWidth = 1.0f / getResources().getDisplayMetrics().density;
                }
                
                mRadiusActive -= strokeWidth / 2.0f;
                break;
            }

            default: {
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
            }
        }
        mPaintActive.setColor(activeColor);
	}

	private void initView() {
		mPaintInactive.setStrokeWidth(2);
		
		// Converts every size to pixels by multiplying it once; calling this again would scale the
		// sizes a second time.
		final float density = getResources().getDisplayMetrics().density;
		
		mRadius *= density;
		mRadiusInactive *= density;
		mRadiusActive *= density;

        spacing *= density;
	}
	
	/**
	 * Draw all tab indicators
	 * Draw current tab indicator with active paint
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    final int count = totalCount;

	    final int paddingLeft = getPaddingLeft();
        float left;

        float px = getWidth() - paddingLeft - totalCount * spacing
                                - getPaddingRight();
        // Half the leftover width, truncated to an integer, centers the row. If the dots need more
        // room than the view has, the offset is 0. Example: a width of 300 px, no padding, 7 dots
        // and 32 px spacing give px = 76 and an offset of 38.
        float centeringOffset = px > 0 ? ((int) px) >> 1 : 0;
        DebugLog.log("large", "[CircleFlowIndicator.onDraw] centeringOffset:" + centeringOffset);
        for (int iLoop = 0; iLoop < count; iLoop++) {
            left = paddingLeft + mRadius + iLoop * spacing + centeringOffset;
            canvas.drawCircle(left, mRadius + getPaddingTop(), mRadiusInactive, mPaintInactive);
        }
        // The active dot is drawn last, so it covers the inactive dot at the same index.
        left = paddingLeft + mRadius + currentPosition * spacing + centeringOffset;          
        canvas.drawCircle(left, mRadius + getPaddingTop(), mRadiusActive, mPaintActive);
	}
	
	public void onSwitched(int position) {
        currentPosition = position;             
        invalidate();
	}
	

    public void setCurrentPosition(int position) {
        onSwitched(position);
    }
	/**
	 * Does not invalidate, so the new count appears only on the next redraw, for example after
	 * setCurrentPosition.
	 */
	public void setTotalCount(int count) {
		totalCount = count;
	}
}
