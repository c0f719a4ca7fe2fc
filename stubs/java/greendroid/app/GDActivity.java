/*
 * Stand-in for the GreenDroid fork's GDActivity, written from the app's screens: an Activity
 * whose window is an action bar (title, home button, items) above the screen's content.
 */
package greendroid.app;

import android.app.Activity;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarActivity {
	private GDScreen mScreen;

	private GDScreen screen() {
		if (mScreen == null) {
			mScreen = new GDScreen(this);
			setContentView(mScreen.root);
		}
		return mScreen;
	}

	public ActionBar getGDActionBar() {
		return screen().actionBar;
	}

	public void setActionBarContentView(int layoutResId) {
		screen().setContent(layoutResId);
	}

	public ActionBarItem addActionBarItem(ActionBarItem item) {
		return getGDActionBar().addItem(item);
	}

	public ActionBarItem addActionBarItem(ActionBarItem item, int itemId) {
		return getGDActionBar().addItem(item.setItemId(itemId));
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getGDActionBar().setTitle(title);
	}

	public void showRedDot(boolean show) {
		screen().showRedDot(show);
	}

	public boolean isAppOnForeground() {
		return GDScreen.isAppOnForeground(this);
	}
}
