/*
 * Wraps a SensorMousePanelWidget as a Universal Image Loader ViewAware so that a loaded bitmap
 * becomes the widget's background, as a pressed/focused state list. effectType from the
 * constructor selects the split-into-halves, nine-patch or plain treatment. Only the two split
 * modes give a highlight image that differs from the normal one. Sizes fall back to ImageView's
 * mMaxWidth and mMaxHeight by reflection when the laid-out size is not positive, and scaling is
 * always FIT_INSIDE.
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
import com.calberio.common.view.SensorMousePanelWidget;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class SensorMousePanelWidgetAware extends ViewAware {
	/**
	 * Stays empty with the checkActualViewSize constructor, so that path always uses the plain
	 * bitmap.
	 */
	private String effectType = "";

	public SensorMousePanelWidgetAware(SensorMousePanelWidget view,String effectType) {
		super(view);
		this.effectType = effectType;
	}
	public SensorMousePanelWidgetAware(SensorMousePanelWidget view,boolean checkActualViewSize) {
		super(view,checkActualViewSize);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Drawables passed in here are only logged; only setImageBitmapInto changes the widget.
		TL.d("autoconfig debug", "[SensorMousePanelWidgetAware] [setImageDrawableInto]");
		if(drawable instanceof BitmapDrawable){
			TL.d("autoconfig debug", "[SensorMousePanelWidgetAware] [setImageDrawableInto] drawable is BitmapDrawable.");
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		StateListDrawable sd = new StateListDrawable();
		Drawable osdNormal, osdHighlight;
		// Must precede the plain slice test, or a value naming both would skip the nine-patch
		// conversion.
		if(effectType.contains(".9") && effectType.contains("slice"))
		{
			TL.d("autoconfig debug", "[ButtonAware] .9.slice");
			// Halves the width: a 300x100 bitmap yields a 150x100 normal half from the left and a
			// 150x100 highlight half from the right.
			int sliceWidth = bitmap.getWidth()>>1;
			int sliceHeight = bitmap.getHeight();
			TL.d("autoconfig debug", "[ButtonAware] [setImageBitmapInto]" + "sliceWidth:" + sliceWidth + "sliceHeight" + sliceHeight);
	        Bitmap normalStatesBitmap = Bitmap.createBitmap(bitmap,0,0,sliceWidth,sliceHeight);
	        Bitmap highlightStatesBitmap = Bitmap.createBitmap(bitmap,sliceWidth,0,sliceWidth,sliceHeight);
	        osdNormal = NinePatchDrawableFactory.convertBitmap(view.getResources(), normalStatesBitmap, null);
	        osdHighlight = NinePatchDrawableFactory.convertBitmap(view.getResources(), highlightStatesBitmap, null);
		}
		else if(effectType.contains("slice"))
		{
			int sliceWidth = bitmap.getWidth()>>1;
			int sliceHeight = bitmap.getHeight(); 
			TL.d("autoconfig debug", "[ButtonAware] [setImageBitmapInto]" + "sliceWidth:" + sliceWidth + "sliceHeight" + sliceHeight);
	        BitmapDrawable normalStatesDrawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(bitmap,0,0,sliceWidth,sliceHeight));
	        BitmapDrawable highlightStatesDrawable = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(bitmap,sliceWidth,0,sliceWidth,sliceHeight));
			osdNormal = normalStatesDrawable;
			osdHighlight = highlightStatesDrawable;
		}
		else if(effectType.contains(".9"))
		{
			TL.d("autoconfig debug", "[ButtonAware] .9 background.");
			osdNormal = NinePatchDrawableFactory.convertBitmap(view.getResources(), bitmap, null);
			// A nine-patch without slicing has no separate highlight, so the same drawable covers
			// every state.
			osdHighlight = osdNormal;
		}
		else
		{
			osdNormal = new BitmapDrawable(view.getResources(), bitmap);
			osdHighlight = osdNormal;
		}
        
        // StateListDrawable picks the first entry that matches, so the pressed and focused entries
        // come before the enabled-only one, and the empty set catches the rest, disabled included.
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled}, osdNormal);
        sd.addState(new int[] { }, osdNormal);
       
        ((SensorMousePanelWidget)view).setBackgroundDrawable(sd);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A non-positive size from ViewAware falls back to the reflected max field, or 0.
		if (width <= 0) {
			SensorMousePanelWidget v = (SensorMousePanelWidget) viewRef.get();
			if (v != null) {
				width = getSensorMousePanelWidgetFieldValue(v, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			SensorMousePanelWidget v = (SensorMousePanelWidget) viewRef.get();
			if (v != null) {
				height = getSensorMousePanelWidgetFieldValue(v, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public SensorMousePanelWidget getWrappedView() {
		return (SensorMousePanelWidget) super.getWrappedView();
	}

	private static int getSensorMousePanelWidgetFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			// Only fields declared by ImageView itself are looked up. Failures are
			// logged and give 0.
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Values of 0 or less, or Integer.MAX_VALUE, count as unset and give 0.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
