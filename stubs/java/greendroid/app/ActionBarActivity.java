/*
 * Stand-in for the GreenDroid fork (greendroid.app), written from the app's callers: what the
 * action bar of a GDActivity or GDFragmentActivity needs from its screen.
 */
package greendroid.app;

import greendroid.widget.ActionBarItem;

public interface ActionBarActivity {
	/** Intent extra (String): the title shown in the action bar of the started screen. */
	String GD_ACTION_BAR_TITLE = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE";
	/** Intent extra (int, a View visibility): hides the action bar of the started screen. */
	String GD_ACTION_BAR_VISIBILITY = "greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY";

	/**
	 * Called for a click on an added item, on the title part (item id -2) and, where the bar's
	 * homeEventType is "custom", on the home button (item id -1). Returns true when handled.
	 */
	boolean onHandleActionBarItemClick(ActionBarItem item, int position);
}
