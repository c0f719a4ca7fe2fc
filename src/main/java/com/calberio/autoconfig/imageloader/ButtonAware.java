/*
 * Adapts a Button to Universal Image Loader's ViewAware so that a loaded bitmap becomes the
 * button's state-dependent background rather than image content. The effectType string given at
 * construction decides, in setImageBitmapInto, whether the bitmap is split into side-by-side
 * normal and highlight halves, turned into a nine-patch, or used as is. When the laid-out size is
 * not positive, getWidth and getHeight fall back to the button's mMaxWidth and mMaxHeight, read by
 * reflection. The text constructor also applies the caption, size, color, centering and padding.
 */
package com.calberio.autoconfig.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.calberio.autoconfig.utility.NinePatchDrawableFactory;
import com.calberio.autoconfig.utility.TL;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ButtonAware extends ViewAware {
	/**
	 * Stays empty with the two-argument constructor, which therefore always takes the
	 * plain-background branch.
	 */
	private String effectType = "";

	public ButtonAware(Context context,Button btn,String atext,int ntextSize,String strTextcolor,String effectType) {
		super(btn);
		this.effectType = effectType;
		// With null text, the button's existing caption, size, color and padding are left
		// untouched.
		if (null != atext) {
			btn.setText(atext);
			// A zero size or an empty color string switches both size and color to the 14/white
			// default. strTextcolor must be non-null when ntextSize is nonzero, and
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			if(ntextSize == 0 || strTextcolor.equals(""))
			{
				btn.setTextSize(14);
				btn.setTextColor(Color.WHITE);
			}
			else
			{
				btn.setTextSize(ntextSize);
				btn.setTextColor(Color.parseColor(strTextcolor));
			}
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(2, 2, 2, 2);
		}
	}
	
	public ButtonAware(Button btn,boolean checkActualViewSize) {
		super(btn,checkActualViewSize);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		TL.d("autoconfig debug", "[ButtonAware] [setImageDrawableInto]");
		if(drawable instanceof BitmapDrawable){
			TL.d("autoconfig debug", "[ButtonAware] [setImageDrawableInto] drawable is BitmapDrawable.");
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		TL.d("autoconfig debug", "[ButtonAware] [setImageBitmapInto]" + "bitmap.getWidth:" + bitmap.getWidth() + "bitmap.getHeight:" + bitmap.getHeight());
		StateListDrawable sd = new StateListDrawable();
		Drawable osdNormal, osdHighlight;
		// The combined check must come first, or a value containing both words would match "slice"
		// alone and skip the nine-patch conversion.
		if(effectType.contains(".9") && effectType.contains("slice"))
		{
			TL.d("autoconfig debug", "[ButtonAware] .9.slice");
			// The bitmap holds two states side by side. For a 200x80 bitmap, the left 100x80 is
			// normal and the right 100x80 is highlight; with an odd width such as 201, the last
			// column is dropped.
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
			osdHighlight = new ColorDrawable(Color.GREEN);
		}
		else
		{
			osdNormal = new BitmapDrawable(view.getResources(), bitmap);
			// The same drawable serves both states, so pressing gives no visual change.
			osdHighlight = osdNormal;
		}
        
        // StateListDrawable uses the first entry whose states all match, so the focused and
        // pressed entries must come before the enabled-only one. The empty set, placed last,
        // catches every remaining state, including disabled.
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled}, osdNormal);
        sd.addState(new int[] { }, osdNormal);
       
        ((Button)view).setBackgroundDrawable(sd);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A non-positive size from ViewAware falls back to the mMaxWidth field, which gives 0 when
		// unset or unreadable.
		if (width <= 0) {
			Button btn = (Button) viewRef.get();
			if (btn != null) {
				width = getButtonFieldValue(btn, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			Button btn = (Button) viewRef.get();
			if (btn != null) {
				height = getButtonFieldValue(btn, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public Button getWrappedView() {
		return (Button) super.getWrappedView();
	}

	private static int getButtonFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			// getDeclaredField looks only at one class, so walk up from the button's class
			// through its superclasses until the field is found.
			Class<?> clazz = object.getClass();
			Field field = null;
			while (field == null) {
				try {
					field = clazz.getDeclaredField(fieldName);
				} catch (NoSuchFieldException e) {
					clazz = clazz.getSuperclass();
					if (clazz == null) {
						// Thrown once Object has been searched, so the outer catch logs it and 0
						// is returned.
						throw e;
					}
				}
			}
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Non-positive values and Integer.MAX_VALUE count as unset: 0 or MAX_VALUE give 0,
			// while 320 gives 320.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
