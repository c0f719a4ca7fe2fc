/*
 * Stand-in for the GreenDroid fork's NormalActionBarItem, written from the app's callers: an
 * action bar button showing a drawable, or its content description as text (DISPLAY_TEXT).
 */
package greendroid.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

public class NormalActionBarItem extends ActionBarItem {

	@Override
	protected View createItemView() {
		TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.gd_action_bar_item_base, null);
		view.setContentDescription(mContentDescription);
		if (mDisplayType == DISPLAY_TEXT) {
			view.setText(mContentDescription);
		}
		if (mDrawableResId != 0) {
			view.setCompoundDrawablesWithIntrinsicBounds(mDrawableResId, 0, 0, 0);
		}
		return view;
	}
}
