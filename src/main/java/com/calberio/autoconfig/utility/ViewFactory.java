/*
 * Builds plain Android views in code from a Context and background resources, so callers need no
 * layout XML. Image buttons get a background that changes with focus and press, made by the
 * private state-list builder, which leaves a state empty when its id is negative.
 */
package com.calberio.autoconfig.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.common.view.TouchBollView;

public final class ViewFactory {
	
	public static final int UNUSED_RESOURCE_ID = -1;
	
	public static ImageView createImageView(Context context, int backgroundResourceId) {
		ImageView imageV = new ImageView(context);
		imageV.setBackgroundResource(backgroundResourceId);
		return imageV;
	}
	
	public static TextView createTextView(Context context, String text, float textSize, int color) {
		TextView textV = new TextView(context);
		textV.setText(text);
		textV.setTextSize(textSize);
		textV.setTextColor(color);
		textV.setGravity(Gravity.CENTER);
		return textV;
	}
	
	/**
	 * The three ids give the normal, focused and pressed backgrounds; pass UNUSED_RESOURCE_ID for
	 * a state that should get no drawable.
	 */
	public static ImageButton createImageButton(Context context, int backNormal, int backFocused, int backPressed) {
		ImageButton imageBtn = new ImageButton(context);
		imageBtn.setBackgroundDrawable(createStateListDrawable(context, backNormal, backFocused, backPressed));
		return imageBtn;
	}
	
	public static TouchBollView createTouchBollView(Context context, int backgroundResourceId) {
		TouchBollView v = new TouchBollView(context);
		v.setBackgroundResource(backgroundResourceId);
		return v;
	}
	
	public static TouchBollView createTouchBollView(Context context, Drawable backDrawable) {
		TouchBollView v = new TouchBollView(context);
		v.setBackgroundDrawable(backDrawable);
		return v;
	}
	
	private static StateListDrawable createStateListDrawable(Context context, int backNormal, int backFocused, int backPressed) {
		StateListDrawable sd = new StateListDrawable();
		// Ids below zero skip the resource lookup, so -1 gives a null drawable instead of a failed
		// load.
		Drawable btnNor = backNormal < 0 ? null : context.getResources().getDrawable(backNormal);
		Drawable btnFoc = backFocused < 0 ? null : context.getResources().getDrawable(backFocused);
		Drawable btnPre = backPressed < 0 ? null : context.getResources().getDrawable(backPressed);
		//Write sequence matters!!!!!!
		sd.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, btnFoc);
		sd.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, btnPre);
		sd.addState(new int[] {android.R.attr.state_enabled}, btnNor);
		// The empty set matches every state, so it must stay last as the fallback; a disabled
		// button lands here and shows the normal drawable.
		sd.addState(new int[] {}, btnNor);
		return sd;
	}
}
