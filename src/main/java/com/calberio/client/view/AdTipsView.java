/*
 * A small floating image added straight to the window manager as an overlay, sized and placed from
 * the screen width given to initView, which must run before any other method because it creates
 * the layout params and attaches the view. It starts invisible. moveTOXY puts it at absolute
 * coordinates, while move takes successive touch points and hands their differences to
 * updateViewPosition, which clamps the result. addView and removeView only toggle visibility,
 * removeViewFromWindowManager detaches the view, and getPointViewX/Y report its center on screen.
 */
package com.calberio.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renmevex.client.R;

public class AdTipsView extends ImageView {

	private float oldX;
	private float oldY;
	private float screenDensity = 1f;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;
	public boolean isTouch = false;
	private int screenheight;
	private int screenWidth;



	private float tempX;
	private float tempY;

	private int[] local=new int[2]; 
	
	private float[][] touchData;

	private Bitmap bitmap=null;
	
	public AdTipsView(Context context) {
		super(context);
	}

	public AdTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null bitmap here makes init fall back to the drawable resource, the same as the
	 * two-argument overload.
	 */
	public void initView(int argScreenWidth, int argScreenHeight,Bitmap bitmap) {
		screenWidth = argScreenWidth;
		screenheight = argScreenHeight;
		this.bitmap=bitmap;
		init();
	}
	
	public void initView(int argScreenWidth, int argScreenHeight) {
		screenWidth = argScreenWidth;
		screenheight = argScreenHeight;
		init();
	}


	/**
	 * Size is screenWidth * 20 / 320, multiplied before the integer division. A width of 1080
	 * gives 21600 / 320 = 67 px, so the view starts at x = 1080 - 134 = 946, y = 67, one size in
	 * from the top right corner.
	 */
	private void init() {
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = new WindowManager.LayoutParams();
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.width = screenWidth * 20/320;
		windowManagerParams.height = screenWidth * 20/320;
		windowManagerParams.x = screenWidth - windowManagerParams.height * 2;
		windowManagerParams.y = windowManagerParams.height;
		if(bitmap!=null){
			setImageBitmap(bitmap);
		}else {
			setImageResource(R.drawable.selector_ic_activity_information_press);
		}
		setVisibility(View.INVISIBLE);
		// If addView throws, the failure is only logged and the view stays unattached; moveTOXY
		// and removeViewFromWindowManager then leave the window manager alone.
		try {
			windowManager.addView(this, windowManagerParams);
		} catch (Exception e) {
			Log.d("xgp", "活动页面加载出现问题");
		}
	}

	/**
	 * oldX == 0 marks that no previous point exists, so the first call only records the point.
	 * Later calls move the view by the difference from the last point: 100 then 130 gives tempX =
	 * -30, a shift of +30. A real touch at x = 0 also counts as a first point, and resetVariable
	 * returns to this state.
	 */
	public void move(float argX, float argY) {
		if (oldX == 0) {
			oldX = argX;
			oldY = argY;
		} else {
			tempX = oldX - argX;
			tempY = oldY - argY;
			updateViewPosition(-tempX, -tempY);
			oldX = argX;
			oldY = argY;
		}
	}
	
	/**
	 * Unlike updateViewPosition, this does no clamping, and it pushes the new position only while
	 * the view is attached.
	 */
	public void moveTOXY(float argX,float argY) {
		if(getVisibility()!=View.VISIBLE) setVisibility(View.VISIBLE);
		windowManagerParams.x=(int) argX;
		windowManagerParams.y=(int) argY;
		if (getParent() != null) windowManager.updateViewLayout(this, windowManagerParams);
	}

	
	/**
	 * Each axis is clamped so at most half the view hangs past an edge: with width 67 on a 1080
	 * screen, x stays within -33 to 1113. The params change before updateViewLayout runs, so they
	 * keep the new values even if that call throws; the exception is printed and swallowed.
	 */
	public void updateViewPosition(float argX, float argY) {
		try {
			if ((int) (windowManagerParams.x + argX) > screenWidth + (windowManagerParams.width/2)) {
				windowManagerParams.x = screenWidth + (windowManagerParams.width/2);
			} else if ((int) (windowManagerParams.x + argX) < -windowManagerParams.width/2) {
				windowManagerParams.x = -windowManagerParams.width/2;
			} else {
				windowManagerParams.x = (int) (windowManagerParams.x + argX);
			}
			if ((int) (windowManagerParams.y + argY) > screenheight + (windowManagerParams.height/2)) {
				windowManagerParams.y = screenheight + (windowManagerParams.height/2);
			} else if ((int) (windowManagerParams.y + argY) < -windowManagerParams.height/2) {
				windowManagerParams.y = -windowManagerParams.height/2;
			} else {
				windowManagerParams.y = (int) (windowManagerParams.y + argY);
			}
			windowManager.updateViewLayout(this, windowManagerParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void addView(){
		setVisibility(View.VISIBLE);
	}
	
	public void removeView() {
		setVisibility(View.INVISIBLE);
	}
	
	public void removeViewFromWindowManager() {
		if (getParent() != null) windowManager.removeView(this);
	}
	
	public void resetVariable() {
		oldX = 0;
		oldY = 0;
		isTouch = false;
		setVisibility(VISIBLE);
	}
	
	/**
	 * The center comes from the screen location plus half the window width, reusing the local
	 * array. screenDensity stays 1 in this class, so the result is in pixels.
	 */
	public int getPointViewX() {
		getLocationOnScreen(local);
		local[0]= local[0] + windowManagerParams.width / 2;
		return (int) ((local[0])*screenDensity);
	}

	
	public int getPointViewY() {
		getLocationOnScreen(local);
		local[1]=local[1] + windowManagerParams.height / 2;
		return (int) ((local[1])*screenDensity);
	}


	
}
