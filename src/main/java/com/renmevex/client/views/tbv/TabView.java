/*
 * Builds an action-bar-style tab that shows either an icon or a centred label. The constructor
 * chain ends in the three-argument constructor, which styles the text from the theme, adds the
 * image before the text in the row and fixes the tab at 360 px wide, filling its parent's height.
 * setIcon and the one-argument setText overloads switch which child is visible, while setText with
 * an icon adds a drawable to the left of the label.
 */
package com.renmevex.client.views.tbv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabView extends LinearLayout {

	private ImageView mImageView;
	private TextView mTextView;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.actionBarTabStyle);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Style reference from actionBarTabStyle
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.actionBarTabTextStyle,
				value, true);
		int textStyle = value.data;
		// 8 dp converted to pixels for this display, e.g. 16 px at density 2.
		int drawablePadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		// Image View
		mImageView = new ImageView(context);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ScaleType.CENTER_INSIDE);
		// Text View
		mTextView = new TextView(context);
		mTextView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setCompoundDrawablePadding(drawablePadding);
		mTextView.setTextAppearance(context, textStyle);
		// This runs after setTextAppearance, so its 16 sp size overrides any size the appearance
		// sets.
		mTextView.setTextSize(16f);
		
		addView(mImageView);
		addView(mTextView);

		setLayoutParams(new LinearLayout.LayoutParams(360, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setIcon(int drawable) {
		Drawable toShow = getContext().getResources().getDrawable(drawable);
		setIcon(toShow);
	}

	public void setIcon(Drawable d) {
		if (d != null) {
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageDrawable(d);
			mTextView.setVisibility(View.GONE);
		} else {
			// A null drawable hides the image but leaves the text view's visibility as it was.
			mImageView.setVisibility(View.GONE);
		}
	}
	
	public void setText(int resId) {
		mImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(getContext().getString(resId));
	}
	
	public void setText(int resId, int icon) {
		setText(getContext().getString(resId), icon);
	}
	
	public void setText(CharSequence text) {
		mImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(text);
	}
	
	/**
	 * Visibility is not touched here, so after setIcon with a drawable the label stays hidden. An
	 * icon of 0 means no left drawable.
	 */
	public void setText(CharSequence text, int icon) {
		mTextView.setText(text);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}
	
	/**
	 * The width is in pixels, and the height stays matched to the parent.
	 */
	public void setWidth(int width) {
		setLayoutParams(new LinearLayout.LayoutParams(
				width, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
