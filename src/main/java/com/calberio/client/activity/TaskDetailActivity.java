/*
 * Shows one task group taken from the intent extra "newUserTask": its title goes in a header, and
 * each task appears as a row. Each row shows the task title, its experience value and a finished
 * marker, through a view-holder adapter. Like the other screens, it broadcasts timer start on
 * resume, and timer stop on stop when the app is no longer in the foreground.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.level.TaskListEntity;

import greendroid.app.GDActivity;

public class TaskDetailActivity extends GDActivity {

	private ListView taskListView;
	private TextView taskTitle;
	private TaskAdapter adapter;
	private TaskListEntity task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_task_detail);
		initView();
	}

	@Override
	protected void onResume() {
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	private void initView() {
		taskListView = (ListView) findViewById(R.id.task_list);
		taskTitle = (TextView) findViewById(R.id.tv_task_title);
		task = (TaskListEntity) getIntent().getSerializableExtra("newUserTask");
		// When the extra is absent, the title stays unset and the list gets no adapter.
		if (task != null) {
			taskTitle.setText(task.getTitle());
			adapter = new TaskAdapter(TaskDetailActivity.this);
			adapter.addAll(task.getTaskList());
			taskListView.setAdapter(adapter);
		}
	}

	class TaskAdapter extends ArrayAdapter<TaskInfoEntity> {
		private Context context;

		public TaskAdapter(Context context) {
			super(context, R.string.about);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses its cached holder. Only new rows are inflated and have their
			// three views looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_task, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.taskTitle = (TextView) convertView
						.findViewById(R.id.tv_task_title);
				holder.taskExperience = (TextView) convertView
						.findViewById(R.id.tv_task_experience);
				holder.taskFinish = (ImageView) convertView
						.findViewById(R.id.img_finish);
			}
			TaskInfoEntity task = getItem(position);
			holder.taskTitle.setText(task.getTitle());
			// The number is turned into text first, because setText with an int would be treated
			// as a string resource id.
			holder.taskExperience
					.setText(new StringBuilder(String.valueOf(task
							.getExperience())).toString());
			// Visibility is set in both branches, because a recycled row keeps whatever state it
			// showed before.
			if (task.isFinish()) {
				holder.taskFinish.setVisibility(View.VISIBLE);
			} else {
				holder.taskFinish.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView taskTitle;
			TextView taskExperience;
			ImageView taskFinish;
		}
	}
}
