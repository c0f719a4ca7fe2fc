/*
 * Builds a segmented-bar item in code as a RelativeLayout with an icon at top centre, a
 * single-line label under it and a hidden indicator to the icon's right. The checked flag drives
 * both the icon, via the normal or pressed resource ids of an IconResource, and the label colour,
 * read from style attributes. setChecked and setIconResource each apply the image for the current
 * state, so they can be called in either order; a resource id of 0 leaves the icon unchanged.
 */
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

public class SegmentedItem extends RelativeLayout {
	private ImageView mIconImgV;
	private TextView mTextV;
	private int mNormalColor;
	private int mPressColor;
	private boolean isChecked = false;
	private IconResource mIconResource;
	private ImageView mIndicator;

	public SegmentedItem(Context context) {
		this(context, null);
	}

	public SegmentedItem(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gdSegmentedItemStyle);
	}

	public SegmentedItem(Context context, AttributeSet attrs, int defStyle) {
		// The default style is used only when reading attributes in initView, not passed to the
		// superclass.
		super(context, attrs);

		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedItem, defStyle, 0);

		// Missing attributes fall back to black text normally and white when checked; the array is
		// recycled once both are read.
		mNormalColor = a.getColor(R.styleable.SegmentedItem_itemTextColorNormal, Color.BLACK);
		mPressColor = a.getColor(R.styleable.SegmentedItem_itemTextColorPress, Color.WHITE);
		a.recycle();

		mIconImgV = new ImageView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mIconImgV.setLayoutParams(lp);
		// The id lets the label and indicator rules refer to the icon with BELOW and RIGHT_OF.
		mIconImgV.setId(R.id.gd_segmented_bar_item_icon);
		addView(mIconImgV);

		mTextV = new TextView(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, R.id.gd_segmented_bar_item_icon);
		mTextV.setLayoutParams(lp);
		mTextV.setSingleLine(true);
		mTextV.setTextColor(mNormalColor);
		// The single-argument setTextSize uses scaled sp units.
		mTextV.setTextSize(12);
		addView(mTextV);

		mIndicator = new ImageView(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.gd_segmented_bar_item_icon);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// These margins are raw pixels, not density-scaled.
		lp.topMargin = 10;
		lp.leftMargin = 10;
		mIndicator.setLayoutParams(lp);
		mIndicator.setImageResource(R.drawable.red_indicator);
		// INVISIBLE still reserves the indicator's space in the layout, unlike GONE.
		mIndicator.setVisibility(View.INVISIBLE);
		addView(mIndicator);
	}

	public void setChecked(boolean isChecked) {
		if (mIconImgV != null) {
			// When checked but the pressed id is 0 (or no IconResource is set), the icon keeps
			// whatever image it showed before.
			if (isChecked && mIconResource != null && mIconResource.getResIdPress() != 0) {
				mIconImgV.setImageResource(mIconResource.getResIdPress());
			} else if (!isChecked && mIconResource != null && mIconResource.getResIdNormal() != 0) {
				mIconImgV.setImageResource(mIconResource.getResIdNormal());
			}
		}
		if (mTextV != null) {
			if (isChecked) {
				mTextV.setTextColor(mPressColor);
			} else {
				mTextV.setTextColor(mNormalColor);
			}
		}
		// The flag is stored after the visuals so setIconResource later sees the current state.
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setText(int resid) {
		if (mTextV != null) {
			mTextV.setText(resid);
		}
	}

	public void setText(String text) {
		if (mTextV != null) {
			mTextV.setText(text);
		}
	}

	public IconResource getIconResource() {
		return mIconResource;
	}

	public void setIconResource(IconResource iconRes) {
		mIconResource = iconRes;

		// A null IconResource is stored but leaves the current image in place.
		if (mIconImgV != null && iconRes != null) {
			if (isChecked && iconRes.getResIdPress() != 0) {
				mIconImgV.setImageResource(iconRes.getResIdPress());
			} else if (!isChecked && iconRes.getResIdNormal() != 0) {
				mIconImgV.setImageResource(iconRes.getResIdNormal());
			}
		}
	}

	/**
	 * Holds the icon drawable resource ids for the normal and checked states; the no-argument
	 * constructor leaves both at 0, which SegmentedItem treats as unset.
	 */
	public static class IconResource {
		private int resIdNormal;
		private int resIdPress;

		public IconResource() {

		}

		public IconResource(int resIdNormal, int resIdPress) {
			this.resIdNormal = resIdNormal;
			this.resIdPress = resIdPress;
		}

		public int getResIdNormal() {
			return resIdNormal;
		}

		public void setResIdNormal(int resIdNormal) {
			this.resIdNormal = resIdNormal;
		}

		public int getResIdPress() {
			return resIdPress;
		}

		public void setResIdPress(int resIdPress) {
			this.resIdPress = resIdPress;
		}
	}
}
