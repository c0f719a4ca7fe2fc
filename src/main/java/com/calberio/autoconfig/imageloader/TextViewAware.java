/*
 * Lets Universal Image Loader put a loaded bitmap onto a TextView as a single background, with no
 * pressed or focused variants. The effectType given at construction selects nine-patch conversion
 * only when it equals ".9" exactly; every other value, including the empty default, uses the
 * bitmap unchanged. The long constructor also sets the caption, text size, color and centering.
 * Size queries fall back to TextView's mMaxWidth and mMaxHeight by reflection.
 */
package com.calberio.autoconfig.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calberio.autoconfig.utility.NinePatchDrawableFactory;
import com.calberio.autoconfig.utility.TL;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class TextViewAware extends ViewAware {
	private String effectType = "";

	public TextViewAware(Context context,TextView txtView,String atext,int ntextSize,String strTextcolor,String effectType) {		
		super(txtView);
		this.effectType = effectType;
		// Unlike ButtonAware, the text is set even when it is null, and no padding is applied.
		txtView.setText(atext);
		// A zero size or an empty color string gives the 14/white default. Otherwise
		// Color.parseColor must be able to parse strTextcolor, or it throws
		// IllegalArgumentException.
		if(ntextSize == 0 || strTextcolor.equals(""))
		{
			txtView.setTextSize(14);
			txtView.setTextColor(Color.WHITE);
		}
		else
		{
			txtView.setTextSize(ntextSize);
			txtView.setTextColor(Color.parseColor(strTextcolor));
		}
		txtView.setGravity(Gravity.CENTER);
	}
	public TextViewAware(TextView txtView,String effectType) {
		super(txtView);
		this.effectType = effectType;
	}

	public TextViewAware(TextView txtView,boolean checkActualViewSize) {
		super(txtView,checkActualViewSize);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// Only logs; the background is set only from a bitmap.
		TL.d("autoconfig debug", "[TouchMousePanelWidgetAware] [setImageDrawableInto]");
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
        Drawable osdNormal = null;
        // compareTo returning 0 means an exact match, so a value such as ".9.slice" takes the
        // plain branch, and no halves are ever split off here.
        if(effectType.compareTo(".9") == 0)
		{
			TL.d("autoconfig debug", "[ButtonAware] .9 background.");
			osdNormal = NinePatchDrawableFactory.convertBitmap(view.getResources(), bitmap, null);
		}
		else
		{
			osdNormal = new BitmapDrawable(view.getResources(), bitmap);
		}        
        ((TextView)view).setBackgroundDrawable(osdNormal);
	}

	@Override
	public int getWidth() {
		// A non-positive width falls back to TextView's own mMaxWidth, or 0.
		int width = super.getWidth();
		if (width <= 0) {
			TextView txtView = (TextView) viewRef.get();
			if (txtView != null) {
				width = getTextViewFieldValue(txtView, "mMaxWidth");
			}
		}
		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			TextView txtView = (TextView) viewRef.get();
			if (txtView != null) {
				height = getTextViewFieldValue(txtView, "mMaxHeight");
			}
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		return ViewScaleType.FIT_INSIDE;
	}

	@Override
	public TextView getWrappedView() {
		return (TextView) super.getWrappedView();
	}

	private static int getTextViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			// Only fields declared on TextView itself are searched; any failure, including a
			// missing field, is logged and gives 0.
			Field field = TextView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Non-positive values and Integer.MAX_VALUE are treated as unset and give 0.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
