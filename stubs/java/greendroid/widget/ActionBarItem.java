/*
 * Stand-in for the GreenDroid fork's ActionBarItem, written from the app's callers: one button of
 * the action bar, known to the screen by its item id.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;

public abstract class ActionBarItem {
	/** Display type of an item that shows its content description as text. */
	public static final int DISPLAY_TEXT = 1;

	Context mContext;
	protected int mDrawableResId;
	protected CharSequence mContentDescription;
	protected int mDisplayType;
	private int mItemId;

	public ActionBarItem setDrawable(int drawableResId) {
		mDrawableResId = drawableResId;
		return this;
	}

	public ActionBarItem setContentDescription(CharSequence contentDescription) {
		mContentDescription = contentDescription;
		return this;
	}

	public ActionBarItem setItemId(int itemId) {
		mItemId = itemId;
		return this;
	}

	public ActionBarItem setDisplayType(int displayType) {
		mDisplayType = displayType;
		return this;
	}

	public int getItemId() {
		return mItemId;
	}

	protected Context getContext() {
		return mContext;
	}

	/** The item's view in the bar, made when the item is added. */
	protected abstract View createItemView();
}
