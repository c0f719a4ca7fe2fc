/*
 * Stand-in for the GreenDroid fork (greendroid.app): the window layout that GDActivity and
 * GDFragmentActivity share, an action bar above the screen's own content (gd_content_normal).
 */
package greendroid.app;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

final class GDScreen implements ActionBar.OnActionBarListener {
	final View root;
	final ActionBar actionBar;
	private final ViewGroup content;
	private final Activity activity;

	GDScreen(Activity activity) {
		this.activity = activity;
		root = LayoutInflater.from(activity).inflate(R.layout.gd_content_normal, null);
		actionBar = (ActionBar) root.findViewById(R.id.gd_action_bar);
		content = (ViewGroup) root.findViewById(R.id.gd_action_bar_content_view);
		actionBar.setOnActionBarListener(this);
		Intent intent = activity.getIntent();
		// The extra wins; else the bar's own title (the home bar's), else the screen's label.
		CharSequence title = intent == null ? null : intent.getStringExtra(ActionBarActivity.GD_ACTION_BAR_TITLE);
		if (title == null && TextUtils.isEmpty(actionBar.getTitle())) {
			title = activity.getTitle();
		}
		if (title != null) {
			actionBar.setTitle(title);
		}
		if (intent != null) {
			actionBar.setVisibility(intent.getIntExtra(ActionBarActivity.GD_ACTION_BAR_VISIBILITY, View.VISIBLE));
		}
	}

	void setContent(int layoutResId) {
		content.removeAllViews();
		LayoutInflater.from(activity).inflate(layoutResId, content);
		activity.onContentChanged();
	}

	void showRedDot(boolean show) {
		actionBar.findViewById(R.id.red_dot).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActionBarItemClicked(int position) {
		ActionBarItem item;
		if (position == ActionBar.HOME_ITEM) {
			if (!actionBar.isHomeCustom()) {
				activity.onBackPressed();
				return;
			}
			item = actionBar.newActionBarItem(greendroid.widget.NormalActionBarItem.class).setItemId(position);
		} else if (position == ActionBar.TITLE_ITEM) {
			item = actionBar.newActionBarItem(greendroid.widget.NormalActionBarItem.class).setItemId(position);
		} else {
			item = actionBar.getItem(position);
		}
		((ActionBarActivity) activity).onHandleActionBarItemClick(item, position);
	}

	/** True while a process named after the package runs in the foreground. */
	static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
