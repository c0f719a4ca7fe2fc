/*
 * Serves as a Universal Image Loader target for a TouchCorsorPanelWidget. A loaded bitmap becomes
 * the widget's state-based background rather than image content. The effect type string chooses
 * whether the bitmap is split into normal and highlight halves, and whether each piece becomes a
 * nine-patch through NinePatchDrawableFactory. When the view reports no size, the size queries
 * fall back to ImageView's max width and height fields, read by reflection. The view is fetched
 * from the loader's reference each time and may already be gone.
 */
package com.calberio.autoconfig.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.calberio.autoconfig.utility.NinePatchDrawableFactory;
import com.calberio.autoconfig.utility.TL;
import com.calberio.common.view.TouchCorsorPanelWidget;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class TouchCorsorPanelWidgetAware extends ViewAware{
	
	/**
	 * Picks the background layout in setImageBitmapInto by substring: ".9" asks for nine-patch
	 * pieces and "slice" asks for two halves. The boolean constructor leaves it empty, which
	 * selects the plain bitmap branch.
	 */
	private String effectType = "";
	
	public TouchCorsorPanelWidgetAware(TouchCorsorPanelWidget imageView , String effectType) {
		super(imageView);
		this.effectType = effectType;
	}

	public TouchCorsorPanelWidgetAware(TouchCorsorPanelWidget imageView , boolean checkActualViewSize) {
		super(imageView , checkActualViewSize);
	}
	
	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Drawables handed in here are only logged. The widget's background is set only from
		// setImageBitmapInto.
		TL.d("autoconfig debug" , "[TouchCorsorPanelWidgetAware] [setImageDrawableInto]");
		if (drawable instanceof BitmapDrawable){
			TL.d("autoconfig debug" , "[TouchCorsorPanelWidgetAware] [setImageDrawableInto] drawable is BitmapDrawable.");
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		StateListDrawable sd = new StateListDrawable();
		Drawable normalDrawable = null;
		Drawable highlightDrawable = null;
		if (this.effectType.contains(".9") && this.effectType.contains("slice")){
			TL.d("autoconfig debug" , "[ButtonAware] .9.slice");
			// Halves the width by shift. A 201-pixel-wide strip gives 100-pixel halves starting at
			// x 0 and x 100, and the last column is dropped. A 1-pixel width gives 0, which
			// Bitmap.createBitmap rejects with an exception.
			int sliceWidth = bitmap.getWidth() >> 1;
			int sliceHeight = bitmap.getHeight();
			TL.d("autoconfig debug" , "[ButtonAware] [setImageBitmapInto]" + "sliceWidth:" + sliceWidth + "sliceHeight" + sliceHeight);
			normalDrawable = NinePatchDrawableFactory.convertBitmap(view.getResources(), Bitmap.createBitmap(bitmap,  0  , 0 , sliceWidth , sliceHeight) , null);
			highlightDrawable = NinePatchDrawableFactory.convertBitmap(view.getResources(), Bitmap.createBitmap(bitmap,  sliceWidth  , 0 , sliceWidth , sliceHeight) , null);
		}else if(this.effectType.contains("slice")){
			int sliceWidth = bitmap.getWidth() >> 1;
			int sliceHeight = bitmap.getHeight();
			TL.d("autoconfig debug" , "[ButtonAware] [setImageBitmapInto]" + "sliceWidth:" + sliceWidth + "sliceHeight" + sliceHeight);
			normalDrawable = new BitmapDrawable(view.getResources() , Bitmap.createBitmap(bitmap,  0  , 0 , sliceWidth , sliceHeight));
			highlightDrawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(bitmap,  sliceWidth  , 0 , sliceWidth , sliceHeight));
		}else if(this.effectType.contains(".9")){
			TL.d("autoconfig debug" , "[ButtonAware] .9 background.");
			normalDrawable = NinePatchDrawableFactory.convertBitmap(view.getResources(), bitmap , null);
			highlightDrawable = normalDrawable;
		}else {
			normalDrawable = new BitmapDrawable(view.getResources(),bitmap);
			highlightDrawable = normalDrawable;
		}
		
		// StateListDrawable uses the first entry that matches, so the focused and pressed entries
		// must come before plain enabled. The empty set goes last and catches every remaining
		// state, disabled included.
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, highlightDrawable);
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, highlightDrawable);
		sd.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		sd.addState(new int[] {}, normalDrawable);
		
		((TouchCorsorPanelWidget) view).setBackgroundDrawable(sd);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A zero or negative size from the loader means no usable size yet. In that case
		// ImageView's max width is read instead, or 0 is returned if the view is gone or the read
		// fails; getHeight does the same with the max height.
		if (width <= 0) {
			TouchCorsorPanelWidget imageView = (TouchCorsorPanelWidget) viewRef.get();
			if (imageView != null) {
				width = getTouchCorsorPanelWidgetFieldValue(imageView, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			TouchCorsorPanelWidget imageView = (TouchCorsorPanelWidget) viewRef.get();
			if (imageView != null) {
				height = getTouchCorsorPanelWidgetFieldValue(imageView, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public TouchCorsorPanelWidget getWrappedView() {
		return (TouchCorsorPanelWidget) super.getWrappedView();
	}

	/**
	 * Reads an int field declared on ImageView by reflection. Only values above 0 and below
	 * Integer.MAX_VALUE are kept, so an unbounded maximum yields 0. Any exception is logged and
	 * also yields 0.
	 */
	private static int getTouchCorsorPanelWidgetFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
