/*
 * Shows award events in a pull-to-refresh list under a centred white action-bar title. initViews
 * attaches the refresh and item-click listeners and registers dataListener with the AwardService
 * singleton. EventListAdapter turns each AwardEvent in its list into a row with an icon, title,
 * brief and date range, and reuses inflated rows through a ViewHolder kept in the row's tag.
 */
package com.renmevex.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.b.a.b.c_2;
import com.b.a.b.c.b;
import com.renmevex.client.award.AwardEvent;
import com.renmevex.client.award.AwardService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CalberioEventListActivity extends BaseActivity {

	PullToRefreshListView listView;
	EventListAdapter adapter;
	TextView popInfo;

	private AdapterView.OnItemClickListener onItemClickListener = new EventItemClickListener(this);

	/**
	 * 数据加载监听器
	 */
	AwardService.Listener dataListener = new AwardListListener(this);

	/**
	 * 脱拉刷新数据
	 */
	private PullToRefreshBase.e onRefreshListener = new EventRefreshListener(this);

	/**
	 * Puts a custom TextView in place of the standard title; setDisplayShowCustomEnabled(true) is
	 * needed or the custom view is not shown.
	 */
	private void setupActionBar() {
		TextView title = new TextView(getApplicationContext());
		title.setText(R.string.calberio_event);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(title, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		popInfo = (TextView) findViewById(R.id.pop_info);

		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);

		// The listener is registered under this app's package name.
		AwardService.getInstance().register(this.getPackageName(), dataListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById finds nothing until it is.
		setContentView(R.layout.calberio_event_list);
		setupActionBar();
		initViews();
	}

	static class EventListAdapter extends BaseAdapter {

		List items;
		Context context;

		EventListAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		public void setItems(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows show until setItems supplies a list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or for a position at or past the end of the list.
			return items != null && position < items.size() ? (AwardEvent) items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// The row position serves as the id, so an id follows the position, not the event.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vholder;
			// A recycled row already carries its ViewHolder in its tag, so the child lookups are
			// skipped.
			if (convertView != null) {
				vholder = (ViewHolder) convertView.getTag();
			} else {
				vholder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.calberio_event_list_item, null);
				vholder.icon = (ImageView) convertView.findViewById(R.id.icon);
				vholder.title = (TextView) convertView.findViewById(R.id.title);
				vholder.brief = (TextView) convertView.findViewById(R.id.brief);
				vholder.duration = (TextView) convertView.findViewById(R.id.duration);
				convertView.setTag(vholder);
			}

			// Unlike getItem this reads the list directly, relying on the list view asking only
			// for positions below getCount.
			AwardEvent awardEvent = (AwardEvent) items.get(position);

			BaseApplication.getImageLoader(context).a(awardEvent.getIconUrl(), vholder.icon, displayOptions);

			vholder.title.setText(awardEvent.getTitle());
			vholder.brief.setText(awardEvent.getBrief());
			// An event with start 3.1 and end 3.15 shows "3.1 - 3.15", each part taken from the
			// value's string form.
			vholder.duration.setText(new StringBuilder().append(awardEvent.getStartDate()).append(" - ")
					.append(awardEvent.getEndDate()).toString());

			return convertView;
		}

		/**
		 * Built once per adapter and passed to every row's icon load.
		 */
		private c_2 displayOptions = new c_2.a()
				.a(R.drawable.default_icon_158_158)
				.b(R.drawable.default_icon_158_158)
				.c(R.drawable.default_icon_158_158).a(Bitmap.Config.RGB_565)
				.a(true).b(true).c(true)
				.a(new b(10)).a();

		/**
		 * Holds the four child views of one inflated row so that getView can refill the row
		 * without searching for them.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView brief;
			public TextView duration;
		}
	}
}
