/*
 * Adapts a TouchMousePanelWidget so Universal Image Loader can paint into it. The decoded bitmap
 * is turned into a StateListDrawable background with a normal and a highlight look. The
 * constructor's effect type decides whether the bitmap is cut into left and right halves and
 * whether each part is converted to a nine-patch. Width and height fall back to ImageView's
 * private maximum fields, read by reflection, when the loader finds no laid-out size.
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
import com.calberio.common.view.TouchMousePanelWidget;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class TouchMousePanelWidgetAware extends ViewAware{
	
	/**
	 * Tested with contains() in setImageBitmapInto, so ".9" and "slice" may appear anywhere in the
	 * string. When built with the boolean constructor it stays empty, and the whole bitmap is used
	 * for both states.
	 */
	private String effectType = "";
	
	public TouchMousePanelWidgetAware(TouchMousePanelWidget imageView , String effectType) {
		super(imageView);
		this.effectType = effectType;
	}

	public TouchMousePanelWidgetAware(TouchMousePanelWidget imageView , boolean checkActualViewSize) {
		super(imageView , checkActualViewSize);
	}
	
	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Only logs; nothing is set on the widget on this path.
		TL.d("autoconfig debug" , "[TouchMousePanelWidgetAware] [setImageDrawableInto]");
		if (drawable instanceof BitmapDrawable){
			TL.d("autoconfig debug" , "[TouchMousePanelWidgetAware] [setImageDrawableInto] drawable is BitmapDrawable.");
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		StateListDrawable sd = new StateListDrawable();
		Drawable normalDrawable = null;
		Drawable highlightDrawable = null;
		if (this.effectType.contains(".9") && this.effectType.contains("slice")){
			TL.d("autoconfig debug" , "[ButtonAware] .9.slice");
			// The left half is the normal look and the right half the highlight. For a
			// 120-pixel-wide image, both halves are 60 pixels wide and the second starts at x 60.
			// An odd width loses its last column.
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
		
		// Order matters because StateListDrawable matches entries in sequence. Focused and pressed
		// must come ahead of the bare enabled entry, and the empty state set last serves as the
		// fallback for all other states.
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, highlightDrawable);
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, highlightDrawable);
		sd.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		sd.addState(new int[] {}, normalDrawable);
		
		((TouchMousePanelWidget) view).setBackgroundDrawable(sd);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// The loader's size is zero or negative before layout. The fallback then reads ImageView's
		// max width, giving 0 if the view has been released or the field read fails; getHeight
		// mirrors this.
		if (width <= 0) {
			TouchMousePanelWidget imageView = (TouchMousePanelWidget) viewRef.get();
			if (imageView != null) {
				width = getTouchMousePanelWidgetFieldValue(imageView, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			TouchMousePanelWidget imageView = (TouchMousePanelWidget) viewRef.get();
			if (imageView != null) {
				height = getTouchMousePanelWidgetFieldValue(imageView, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public TouchMousePanelWidget getWrappedView() {
		return (TouchMousePanelWidget) super.getWrappedView();
	}

	/**
	 * Looks the field up on ImageView, not on the widget's own class. Values of 0, negative values
	 * and Integer.MAX_VALUE are treated as unset and give 0. Any reflection exception is logged
	 * and gives 0.
	 */
	private static int getTouchMousePanelWidgetFieldValue(Object object, String fieldName) {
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
