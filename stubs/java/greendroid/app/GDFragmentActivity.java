/*
 * Stand-in for the GreenDroid fork's GDFragmentActivity, written from the app's screens: the
 * GDActivity window on support-v4's FragmentActivity, with the fork's slide menu (MenuDrawer)
 * wired by setActionBarContentView(content, menu).
 */
package greendroid.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class GDFragmentActivity extends FragmentActivity implements ActionBarActivity {
	private GDScreen mScreen;
	private MenuDrawer mMenuDrawer;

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

	/** The content below the action bar, and the whole window inside a left slide menu. */
	public void setActionBarContentView(int layoutResId, int menuLayoutResId) {
		GDScreen screen = screen();
		((ViewGroup) screen.root.getParent()).removeView(screen.root);
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setMenuView(menuLayoutResId);
		mMenuDrawer.setContentView(screen.root);
		screen.setContent(layoutResId);
	}

	/** The slide menu, or null before setActionBarContentView(content, menu). */
	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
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
