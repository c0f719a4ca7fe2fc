/*
 * Stand-in for GreenDroid's QuickAction, written from QuickActionList: one entry of a quick
 * action popup, a title with an optional drawable.
 */
package greendroid.widget;

import android.graphics.drawable.Drawable;

public class QuickAction {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public QuickAction(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}
}
