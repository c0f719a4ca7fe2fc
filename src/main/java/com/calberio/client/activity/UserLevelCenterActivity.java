/*
 * Shows the user's level progress and a list of experience tasks. The level entity arrives as the
 * "userLevelEntity" intent extra and fills the header once in initView. Task groups arrive
 * asynchronously from LevelManager, and at least two are needed. The first group's title labels
 * the new-user task row, which opens TaskDetailActivity with that group. The second group's title
 * and tasks fill the list through TaskAdapter.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.level.TaskListEntity;
import com.calberio.client.level.UserLevelEntity;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.LevelProgressBar;

import greendroid.app.GDActivity;

import java.util.List;

public class UserLevelCenterActivity extends GDActivity implements View.OnClickListener {

	private LevelProgressBar levelProgress;
	private RelativeLayout layoutCheckRules, layoutNewUserTask;
	private ListView taskListView;
	private TextView tvCurrentLevel;
	private TextView tvTask1, tvTask2;
	private UserLevelEntity userLevel;
	private List<TaskListEntity> taskList;
	
	private TaskAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_user_level_center);
		setTitle(R.string.my_level);
		
		initView();
		requestTaskList();
	}
	
	@Override
	protected void onResume() {
		// Sends the start-timer broadcast; onStop sends the stop broadcast only when the app has
		// left the foreground.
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
		layoutCheckRules = (RelativeLayout) findViewById(R.id.layout_check_exp_rules);
		layoutNewUserTask = (RelativeLayout) findViewById(R.id.layout_new_user_task);
		levelProgress = (LevelProgressBar) findViewById(R.id.user_level_bar);
		tvTask1 = (TextView) findViewById(R.id.tv_task1);
		tvTask2 = (TextView) findViewById(R.id.tv_task2);
		tvCurrentLevel = (TextView) findViewById(R.id.user_current_level);
		taskListView = (ListView) findViewById(R.id.task2_list);
		
		layoutCheckRules.setOnClickListener(this);
		layoutNewUserTask.setOnClickListener(this);
		
		
		userLevel = (UserLevelEntity) getIntent().getSerializableExtra("userLevelEntity");
		tvCurrentLevel.setText("LV"+userLevel.getLevel());
		// The bar's range starts at the level's minimum experience. For example, min 100, max 300
		// and experience 180 give max 200 and progress 80, while setExperience gets the raw 180
		// and 300.
		levelProgress.setMax(userLevel.getMaxExperience() - userLevel.getMinExperience());
		levelProgress.setProgress(userLevel.getExperience() - userLevel.getMinExperience());
		levelProgress.setExperience(userLevel.getExperience(), userLevel.getMaxExperience()); 
	}
	
	private void requestTaskList() {
		LevelManager.getInstance().requestTaskList(UserHelper.getInstance().getOpenId(),  
				new LevelManager.RequestTaskListListener() {
					
					@Override
					public void onRequestTaskListResult(int state, List<TaskListEntity> responseList) {
						// More than one group is required because refreshView reads indexes 0 and
						// 1. Otherwise taskList stays null and the new-user row ignores taps.
						if(state == 1 && responseList!=null && responseList.size()>1) {
							taskList = responseList;
							refreshView();
						}
					}
				});
	}
	
	/**
	 * Builds a fresh adapter from the second group's tasks on every call, replacing any earlier
	 * list content.
	 */
	protected void refreshView() {
		tvTask1.setText(taskList.get(0).getTitle());
		tvTask2.setText(taskList.get(1).getTitle());
		
		adapter = new TaskAdapter(this);
		adapter.addAll(taskList.get(1).getTaskList());
		taskListView.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_new_user_task:
			// Guards against a tap arriving before the task response, or after one with fewer than
			// two groups.
			if(taskList!=null && taskList.size()>1) {
				startActivity(new Intent(this, TaskDetailActivity.class)
					.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", tvTask1.getText())
					.putExtra("newUserTask", taskList.get(0))
					);
			}
			break;
		case R.id.layout_check_exp_rules:
			startActivity(new Intent(this, UserLevelRulesActivity.class).putExtra("pageType", "user_level"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Renders each task row from item_task, reusing recycled rows through a ViewHolder stored in
	 * the view's tag.
	 */
	class TaskAdapter extends ArrayAdapter<TaskInfoEntity> {

		private Context context;

		public TaskAdapter(Context context) {
			super(context, R.string.about);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its holder, so inflation and view lookups happen only
			// for new rows.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.tv_task_title);
				viewHolder.taskExperience = (TextView) convertView.findViewById(R.id.tv_task_experience);
				viewHolder.taskFinish = (ImageView) convertView.findViewById(R.id.img_finish);
				
			}
			final TaskInfoEntity taskInfo = getItem(position);
			viewHolder.taskTitle.setText(taskInfo.getTitle());
			viewHolder.taskExperience.setText("+"+taskInfo.getExperience());
			// Both branches set the image visibility and both text colours. A recycled row would
			// otherwise keep the finished or unfinished look of the task it showed before.
			if(taskInfo.isFinish()) {
				viewHolder.taskFinish.setVisibility(View.VISIBLE);
				viewHolder.taskTitle.setTextColor(Color.parseColor("#ffa4a4a4"));
				viewHolder.taskExperience.setTextColor(Color.parseColor("#ffa4a4a4"));
			} else {
				viewHolder.taskFinish.setVisibility(View.GONE);
				viewHolder.taskTitle.setTextColor(Color.parseColor("#ff717171"));
				viewHolder.taskExperience.setTextColor(Color.parseColor("#ff717171"));
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView taskTitle, taskExperience;
			ImageView taskFinish;
		}
	}
}
