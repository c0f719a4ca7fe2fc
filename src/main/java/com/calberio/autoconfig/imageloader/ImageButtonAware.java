/*
 * Adapts an ImageButton to Universal Image Loader's ViewAware so that a loaded bitmap is installed
 * as a pressed/focused state-list background instead of the button's image. effectType, chosen at
 * construction, selects a split into normal and highlight halves, a nine-patch, or the plain
 * bitmap. In the two non-split modes the highlight is a ColorDrawable. Sizes fall back to
 * ImageView's mMaxWidth and mMaxHeight by reflection, and the scale type follows the button's own
 * ImageView setting.
 */
package com.calberio.autoconfig.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calberio.autoconfig.utility.NinePatchDrawableFactory;
import com.calberio.autoconfig.utility.TL;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ImageButtonAware extends ViewAware {
	/**
	 * Stays empty with the checkActualViewSize constructor, which therefore takes the plain
	 * branch.
	 */
	private String effectType = "";

	public ImageButtonAware(ImageButton imageButton,String effectType) {
		super(imageButton);
		this.effectType = effectType;
	}
	public ImageButtonAware(ImageButton imageButton,boolean checkActualViewSize) {
		super(imageButton,checkActualViewSize);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Drawables passed in here are only logged; the background changes only through
		// setImageBitmapInto.
		TL.d("autoconfig debug", "[ImageButtonAware] [setImageDrawableInto]");
		if(drawable instanceof BitmapDrawable){
			TL.d("autoconfig debug", "[ImageButtonAware] [setImageDrawableInto] drawable is BitmapDrawable.");
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		TL.d("autoconfig debug", "[ImageButtonAware] [setImageBitmapInto]" + "bitmap.getWidth:" + bitmap.getWidth() + "bitmap.getHeight:" + bitmap.getHeight());
	        
		StateListDrawable sd = new StateListDrawable();
		Drawable osdNormal, osdHighlight;
		// Checked before the plain slice case, because a value containing both words would
		// otherwise miss the nine-patch step.
		if(effectType.contains(".9") && effectType.contains("slice"))
		{
			TL.d("autoconfig debug", "[ButtonAware] .9.slice");
			// Left half is normal, right half is highlight: a 200x80 bitmap gives two 100x80
			// pieces, and an odd width drops its last column.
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
			osdHighlight = new ColorDrawable(0x00FF00);
		}
		else
		{
			osdNormal = new BitmapDrawable(view.getResources(), bitmap);
			// Unlike ButtonAware's plain branch, pressed and focused show a 0x00FF00 ColorDrawable
			// here rather than the bitmap.
			osdHighlight = new ColorDrawable(0x00FF00);
		}
       
        // The first matching entry wins, so the focused and pressed sets precede the enabled-only
        // one, and the empty set last covers every other state.
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed}, osdHighlight);
        sd.addState(new int[]{android.R.attr.state_enabled}, osdNormal);
        sd.addState(new int[] { }, osdNormal);
        
        ((ImageButton)view).setBackgroundDrawable(sd);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// A non-positive laid-out width falls back to the reflected mMaxWidth, which gives 0 when
		// unset.
		if (width <= 0) {
			ImageButton imageBtn = (ImageButton) viewRef.get();
			if (imageBtn != null) {
				width = getImageButtonFieldValue(imageBtn, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			ImageButton imageBtn = (ImageButton) viewRef.get();
			if (imageBtn != null) {
				height = getImageButtonFieldValue(imageBtn, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageButton imageBtn = (ImageButton) viewRef.get();
		// When the button is still referenced, its ImageView scale type is mapped through
		// ViewScaleType.fromImageView; otherwise the superclass decides.
		if (imageBtn != null) {
			return ViewScaleType.fromImageView(imageBtn);
		}
		return super.getScaleType();
	}

	@Override
	public ImageButton getWrappedView() {
		return (ImageButton) super.getWrappedView();
	}

	private static int getImageButtonFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			// Only fields declared by ImageView itself are searched. Any exception is logged and
			// gives 0.
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Non-positive values and Integer.MAX_VALUE count as no limit and yield 0; a value
			// such as 480 is returned as is.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
