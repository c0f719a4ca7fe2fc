/*
 * Draws a row of page-indicator dots: totalCount inactive circles spaced evenly, with an active
 * circle drawn over the dot at currentPosition. Constructors set paint styles and colors first,
 * then initView scales radius and spacing by screen density, and onDraw places the row inside the
 * padded width according to showDirection. Count, color and spacing setters take effect at the
 * next redraw; only onSwitched and setCurrentPosition request one.
 */
package com.calberio.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;

/**
 * 仿ios7　HomePage控件
 * 
 * 
 */
public class CircleFlowIndicator extends View {

	public final static int SHOW_DIRECTION_CENTER = -1;
	public final static int SHOW_DIRECTION_LEFT = 0;
	public final static int SHOW_DIRECTION_RIGHT = 1;
	
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius = 4.0f;
	private float mRadiusInactive = mRadius;
	private float mRadiusActive = mRadius;
	private float spacing = 16.0f;
	private int currentPosition = 0;
	private int totalCount = 3;
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private int showDirection = SHOW_DIRECTION_CENTER;

	public CircleFlowIndicator(Context context) {
		super(context);
		initColors(0xff208bc3, 0xff9e9e9e, STYLE_FILL, STYLE_FILL);
		initView();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors(0xff208bc3, 0xff9e9e9e, STYLE_FILL, STYLE_FILL);
		initView();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors(0xff208bc3, 0xff9e9e9e, STYLE_FILL, STYLE_STROKE);
		initView();
	}

	/**
	 * 设置已选中小圆点颜色。
	 * 
	 * @param activeColor
	 */
	public void setActiveColor(int activeColor) {
		mPaintActive.setColor(activeColor);
	}

	/**
	 * 设置未选小圆点颜色。
	 * 
	 * @param inactiveColor
	 */
	public void setInActiveColor(int inactiveColor) {
		mPaintInactive.setColor(inactiveColor);
	}

	/**
	 * 设置小圆点排版方向。
	 * 
	 * @param direction
	 */
	public void setShowDirection(int direction) {
		showDirection = direction;
	}
	
	/**
	 * 设置小圆点间隔大小。
	 * 
	 * @param space
	 */
	public void setDotSpace(int space) {
		// The value is used as pixels as given, not scaled by density the way initView scales the
		// default spacing.
		this.spacing = space;
	}
	
	/**
	 * Must run after initColors, which may already have shrunk a radius for a stroke style; all
	 * values are then scaled. With density 2, radius 4 becomes 8 and spacing 16 becomes 32.
	 */
	private void initView() {
		mPaintInactive.setStrokeWidth(2.0f);
		final float density = getResources().getDisplayMetrics().density;
		mRadius = mRadius * density; // 指示器小圆点大小
		mRadiusInactive = mRadiusInactive * density;
		mRadiusActive = mRadiusActive * density;
		spacing = spacing * density; // 小圆点间距
	}

	/**
	 * For a stroke style the radius shrinks by half the stroke width, so the outline's outer edge
	 * stays at the fill radius; a stroke width of 0 counts as 1/density. In the three-argument
	 * constructor the inactive paint still has width 0, so at density 2 its radius becomes 4 -
	 * 0.25 = 3.75, then 7.5 after initView.
	 */
	private void initColors(int activeColor, int inactiveColor,
			int activeType, int inactiveType) {
		switch (inactiveType) {
		case STYLE_FILL:
			mPaintInactive.setStyle(Paint.Style.FILL);
			break;
		case STYLE_STROKE:
		default:
			mPaintInactive.setStyle(Paint.Style.STROKE);
			float strokeWidth = mPaintInactive.getStrokeWidth();
			if (strokeWidth == 0) {
				strokeWidth = 1 / getResources().getDisplayMetrics().density;
			}
			mRadiusInactive = mRadiusInactive - strokeWidth / 2;
			break;
		}
		mPaintInactive.setColor(inactiveColor);

		switch (activeType) {
		case STYLE_STROKE:
			mPaintActive.setStyle(Paint.Style.STROKE);
			float strokeWidth = mPaintInactive.getStrokeWidth();
			if (strokeWidth == 0) {
				strokeWidth = 1 / getResources().getDisplayMetrics().density;
			}
			mRadiusActive = mRadiusActive - strokeWidth / 2;
			break;
		case STYLE_FILL:
		default:
			mPaintActive.setStyle(Paint.Style.FILL);
			break;
		}
		mPaintActive.setColor(activeColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = totalCount;
		
		final int paddingLeft = getPaddingLeft();
		
		final float dY = getPaddingTop() + mRadius;
		// This is the space left after the dots. LEFT ignores it, RIGHT shifts the row by all of
		// it, and any other direction by half, truncated; a negative value counts as 0. For width
		// 200 with no padding, 3 dots and spacing 32, the offset is 104, so centered dots sit at x
		// = 52 + 8 = 60, 92 and 124.
		float centeringOffset=getWidth() -  paddingLeft - totalCount * spacing - getPaddingRight();
		if (showDirection == SHOW_DIRECTION_LEFT) {
			centeringOffset = 0;
		} else if (showDirection == SHOW_DIRECTION_RIGHT) {
			centeringOffset =  centeringOffset > 0 ? centeringOffset : 0;
		} else {
			centeringOffset =  centeringOffset > 0 ? ((int)centeringOffset)>>1 : 0;
		}
		TL.d(CalberioApplication.TAG3, "[CircleFlowIndicator.onDraw] centeringOffset:" + centeringOffset);

		for (int iLoop = 0; iLoop < count; iLoop++) {
			canvas.drawCircle(paddingLeft + mRadius + (iLoop * spacing) + centeringOffset, dY,
					mRadiusInactive, mPaintInactive);
		}
		//选中小圆点显示
		float cx = currentPosition * spacing;
		canvas.drawCircle(paddingLeft + mRadius + cx + centeringOffset, dY, mRadiusActive, mPaintActive);
	}
	
	/**
	 * 切换选中位置并重绘。
	 * 
	 * @param position
	 */
	public void onSwitched(int position) {
		this.currentPosition = position;
		invalidate();
	}

	/**
	 * 直接设置当前页
	 */
	public void setCurrentPosition(int position) {
		onSwitched(position);
	}

	/**
	 * 设置总数
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

}
