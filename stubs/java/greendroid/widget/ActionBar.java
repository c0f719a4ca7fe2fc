/*
 * Stand-in for the GreenDroid fork's ActionBar, written from the app's callers: a home button, a
 * title part and the added items in a row (layout gd_action_bar_normal). The bar's style
 * (theme attribute gdActionBarStyle) gives its type ("main": the home screen's bar, with the TV
 * icon and the device panel indicator) and what the home button does ("back" or "custom").
 */
package greendroid.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

public class ActionBar extends LinearLayout {
	/** Positions reported for the home button and the title part. */
	public static final int HOME_ITEM = -1;
	public static final int TITLE_ITEM = -2;

	private static final int TYPE_MAIN = 1;
	private static final int HOME_EVENT_CUSTOM = 1;

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final TextView mHomeButton;
	private final TextView mTitleView;
	private final ImageView mDeviceIndicator;
	private final ViewGroup mItemPart;
	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private final boolean mHomeCustom;
	private OnActionBarListener mListener;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.gdActionBarStyle);
		LayoutInflater.from(context).inflate(R.layout.gd_action_bar_normal, this);
		mHomeButton = (TextView) findViewById(R.id.gd_action_bar_home_item);
		mTitleView = (TextView) findViewById(R.id.gd_action_bar_title);
		mDeviceIndicator = (ImageView) findViewById(R.id.indicator_device_part);
		mItemPart = (ViewGroup) findViewById(R.id.gd_action_item_part);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar, R.attr.gdActionBarStyle, 0);
		mHomeCustom = a.getInt(R.styleable.ActionBar_homeEventType, 0) == HOME_EVENT_CUSTOM;
		mHomeButton.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.ActionBar_homeDrawable), null, null, null);
		if (mHomeCustom) {
			mHomeButton.setText(null);
		}
		mTitleView.setText(a.getText(R.styleable.ActionBar_title));
		if (a.getInt(R.styleable.ActionBar_type, 0) == TYPE_MAIN) {
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tv, 0, 0, 0);
		}
		a.recycle();

		mHomeButton.setOnClickListener(new ClickListener(HOME_ITEM));
		findViewById(R.id.lj_title_part).setOnClickListener(new ClickListener(TITLE_ITEM));
	}

	/** Replaces the listener that the screen set (the screen's onHandleActionBarItemClick). */
	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	public boolean isHomeCustom() {
		return mHomeCustom;
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public CharSequence getTitle() {
		return mTitleView.getText();
	}

	/** The fork's home button: a drawable with a text beside it. */
	public void setHomeBackButton(int drawableResId, String text) {
		mHomeButton.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
		mHomeButton.setText(text);
	}

	/** Shows the device panel arrow of the title part: up while the panel shows. */
	public void setDevicePartIndicator(boolean panelShown) {
		mDeviceIndicator.setImageResource(panelShown ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
		mDeviceIndicator.setVisibility(View.VISIBLE);
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			ActionBarItem item = klass.newInstance();
			item.mContext = getContext();
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException("No item of " + klass, e);
		}
	}

	public ActionBarItem addItem(ActionBarItem item) {
		item.mContext = getContext();
		View view = item.createItemView();
		view.setOnClickListener(new ItemClickListener(item));
		mItems.add(item);
		mItemPart.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return item;
	}

	/** The item at this position, or null past the last one. */
	public ActionBarItem getItem(int position) {
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	public void removeItem(int position) {
		if (position >= 0 && position < mItems.size()) {
			mItems.remove(position);
			mItemPart.removeViewAt(position);
		}
	}

	public boolean hasItem(int itemId) {
		for (ActionBarItem item : mItems) {
			if (item.getItemId() == itemId) {
				return true;
			}
		}
		return false;
	}

	private void dispatchClick(int position) {
		if (mListener != null) {
			mListener.onActionBarItemClicked(position);
		}
	}

	private class ClickListener implements OnClickListener {
		private final int mPosition;

		ClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			dispatchClick(mPosition);
		}
	}

	private class ItemClickListener implements OnClickListener {
		private final ActionBarItem mItem;

		ItemClickListener(ActionBarItem item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			dispatchClick(mItems.indexOf(mItem));
		}
	}
}
