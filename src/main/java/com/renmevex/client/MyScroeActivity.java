/*
 * Shows the user's score and a paged list of score records, both fetched through AwardService.
 * onCreate requests the score state, which refreshListener uses to fill the score texts and wire
 * the claim button, and the first page of records, which scoreListener handles. Each successful
 * list reply is appended to RankAdapter and sends message 1 to handler, which redraws the list and
 * schedules refreshRunnable for 10 seconds later. Pulling from the end asks for the next page
 * after 2 seconds, and claiming an award goes through scoreCallback, which swaps in an empty
 * adapter and reloads from page 1.
 */
package com.renmevex.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.renmevex.client.award.AwardService;
import com.renmevex.client.award.ScoreRecord;
import com.renmevex.client.award.ScoreState;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.data.Analytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyScroeActivity extends BaseActivity {
 
	PullToRefreshListView listView;
	TextView scoreText,scoreText2,hintText;
	RankAdapter adapter;
	/**
	 * Runs on the thread that creates the activity. Message 1 means records were appended. After
	 * refreshing the list it schedules the next request in 10 seconds, in place of one still
	 * pending.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.log("alpha", "handleMessage");
			switch(msg.what){
			case 1:
				adapter.notifyDataSetChanged();
				Logger.log("beta", "addData finish");
				// One refresh stays pending, however many responses arrive.
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, 10000);
				break;
			}
		}
	};
	
	/**
	 * Re-requests the current page with a size of count+15. For example, with 30 records shown and
	 * page at 2, it asks for page 2 with size 45, and scoreListener appends whatever arrives.
	 */
	Runnable refreshRunnable=new Runnable(){
		@Override
		public void run() {
			AwardService.getInstance().requestScoreList(UserSession.getInstance().getUserName(), UserSession.getInstance().getToken(),page , adapter.getCount()+15, scoreListener);
		}};
	
	/**
	 * 1-based page number: a pull advances it and scoreCallback resets it to 1.
	 */
	int page=1;
	/**
	 * Set false by any failed list reply, which stops pulls from requesting more pages; no code
	 * here sets it back to true.
	 */
	boolean hasMore=true;
	/**
	 * Ends the pull animation and clears the hint whatever the outcome. On success it appends the
	 * records and posts message 1 for the redraw and the next scheduled refresh; on failure it
	 * blocks further paging and shows a "service error" toast.
	 */
	AwardService.ScoreListener scoreListener=new AwardService.ScoreListener(){
		@Override
		public void onScoreList(int errorCode,List<ScoreRecord> data) {
			Logger.log("alpha", "ScoreListener.onScoreList");
			listView.onRefreshComplete();
			hintText.setText("");
			if(errorCode==AwardService.SUCCESS){
				hintText.setText("");
				adapter.addData(data);
				handler.sendEmptyMessage(1);
			}else {
				hasMore=false;
				Toast.makeText(MyScroeActivity.this, "服务错误", Toast.LENGTH_SHORT).show();
			}
		}};
		
		/**
		 * After an award is claimed, the result is saved and the score list is loaded again from
		 * its first page into an empty list.
		 */
		private AwardService.ScoreCallback scoreCallback=new AwardService.ScoreCallback(){
			@Override
			public void onSuccess(String jsonText) {
				AwardService.getInstance().saveAwardResult(MyScroeActivity.this, jsonText);
				page=1;
				adapter=new RankAdapter(getApplicationContext(),null);
				listView.setAdapter(adapter);
				// The new adapter is empty, so this asks for page 1 with size 15.
				AwardService.getInstance().requestScoreList(UserSession.getInstance().getUserName(), UserSession.getInstance().getToken(),page , adapter.getCount()+15, scoreListener);
			}
			@Override
			public void onFailure() {
				
			}
		};

	/**
	 * The last state received by refreshListener; the claim click reads it when it fires, not when
	 * it is wired.
	 */
	ScoreState scoreState=null;
	/**
	 * Ignores non-success replies. On success it stores the state and writes the score into both
	 * texts, the first with the "分" points suffix (120 becomes "120分" and "120"). It then sets a
	 * claim listener on the getScroe_name child, replacing any earlier one, so repeated replies
	 * never stack listeners.
	 */
	AwardService.AwardListener refreshListener=new AwardService.AwardListener(){
		@Override
		public void onScoreState(int errorCode, ScoreState data) {
			if(errorCode==AwardService.SUCCESS){
				scoreState=data;
				scoreText.setText(String.valueOf(data.getScore())+"分");
				scoreText2.setText(String.valueOf(data.getScore()));
				boolean canGet=false;
				View getScore=findViewById(R.id.getScroe);
				getScore.findViewById(R.id.getScroe_name).setOnClickListener(new ScoreClickListener(){
					@Override
					public void onClick(View v) {
						// A claim is sent only when a state has arrived and its award code is not
						// empty; the result goes to scoreCallback.
						if(scoreState!=null && !scoreState.getAwardCode().equals("")){
							ScoreService.getInstance().receiveAward(MyScroeActivity.this, scoreState.getAwardCode(),scoreCallback);
						}
					}});
				getScore.setVisibility(canGet?View.VISIBLE:View.VISIBLE);
			}
	}};
	
	/**
	 * The adapter starts with no click listener, and the pull listener must exist before
	 * onCreate's first list request completes.
	 */
	private void initViews(){
		listView=(PullToRefreshListView)findViewById(R.id.my_scroe_list);
		scoreText=(TextView)findViewById(R.id.scroe_tx);
		scoreText2=(TextView)findViewById(R.id.scroe_tx2);
		hintText=(TextView)findViewById(R.id.text);
		adapter=new RankAdapter(getApplicationContext(),null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) { 
				hintText.setText("正在载入...");
				// page is advanced at once, but the request is sent 2 seconds later and reads page
				// at that point. Each page holds 15 records, as the first one does.
				if(hasMore){
					Logger.log("beta", "onRefresh");
					page++;
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							AwardService.getInstance().requestScoreList(UserSession.getInstance().getUserName(), UserSession.getInstance().getToken(),page , 15, scoreListener);
						}}, 2000);
					
				}else {
					// No request is sent on this path, so the refresh must be completed here or
					// the pull indicator would stay active.
					Toast.makeText(MyScroeActivity.this, "已经显示全部数据", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}});
		// Only pulling past the last record triggers onRefresh, so a pull always means "load the
		// next page".
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setAdapter(adapter);
	}
	
	private void initActionBar(){
		LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
		View actionbar = mLayoutInflater.inflate(R.layout.scroe_title_item, null);
		TextView getScore=(TextView)actionbar.findViewById(R.id.getScroe_name);
		getScore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),MyScroeDetailActivity.class);
				startActivity(intent);
			}});
		ActionBar.LayoutParams layParams=new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layParams.gravity=Gravity.CENTER;
		getSupportActionBar().setCustomView(actionbar,layParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_scroe);
		initViews();
		initActionBar();
		AwardService.getInstance().requestScoreState(UserSession.getInstance().getUserName(), UserSession.getInstance().getToken(), refreshListener);
		// The adapter is still empty here, so the first request asks for page 1 with size 15.
		AwardService.getInstance().requestScoreList(UserSession.getInstance().getUserName(), UserSession.getInstance().getToken(),page , adapter.getCount()+15, scoreListener);
	}
	
	/**
	 * Holds an append-only list of records and never replaces it; the list starts empty, not null.
	 */
	public static class RankAdapter extends BaseAdapter{
		private List<ScoreRecord> items=new ArrayList<ScoreRecord>();
		private Context context;
		private ScoreClickListener clickListener;

		public RankAdapter(Context context,ScoreClickListener clickListener){
			this.context=context;
			this.clickListener=clickListener;
		}
		
		/**
		 * Below 8 items it returns the full size, otherwise the size minus 8. For example, 5 items
		 * give 5, 12 give 4, and 8 give 0.
		 */
		public int getExtraCount(){
			return items.size()<8?items.size():items.size()-8; 
		}
		
		/**
		 * A position past the end falls back to the first record, so the list must not be empty.
		 */
		public ScoreRecord getItemAt(int position){
			return position<items.size()?this.items.get(position):this.items.get(0);
		}
		
	 	/**
	 	 * A null list is logged and ignored; after adding, the caller must trigger a redraw, which
	 	 * message 1 does.
	 	 */
	 	public void addData(List<ScoreRecord> data){
	 		if(data==null){
	 			Logger.log("small", "[RankListAdapter.addData] data is null!");
	 		}else{
	 			items.addAll(data);
	 		}
	 	}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getItemAt, this has no fallback for a position past the end.
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankViewHolder holder;
			if(convertView!=null){
				holder=(RankViewHolder)convertView.getTag();
			}else{
				holder=new RankViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.scroe_list_item, parent, false);
				holder.rank=(TextView)convertView.findViewById(R.id.item1);
				holder.name=(TextView)convertView.findViewById(R.id.item2);
				holder.score=(TextView)convertView.findViewById(R.id.item3);
				convertView.setTag(holder);
			}
			ScoreRecord record=getItemAt(position);
			// The score text is the same either way; scores above 0 are gray, and 0 or below are
			// red (5 is gray, -10 is red).
			if(record.getScore()>0){
				holder.rank.setText(record.getScore()+"");
				holder.rank.setTextColor(context.getResources().getColor(R.color.scroe_gray));
			}else {
				holder.rank.setText(record.getScore()+"");
				holder.rank.setTextColor(context.getResources().getColor(R.color.scroe_red));
			}
			holder.name.setText(record.getTitle());
			// Keeps characters 5 to 9 of the date string, so the string must have at least 10
			// characters. With a "YYYY-MM-DD…" layout, this shows "MM-DD".
			holder.score.setText(record.getDate().substring(5,10));
			return convertView;
		}
		
		/**
		 * The field names don't match what they show: rank holds the score, name the title, and
		 * score the date.
		 */
		static class RankViewHolder{
			TextView rank;
			TextView name;
			TextView score;
		}
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending refreshRunnable, any delayed pull request and queued message 1, so
		// none of them runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		Analytics.onPageEnd(MyScroeActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(MyScroeActivity.class.getSimpleName());
		super.onResume();
	}
	
	/**
	 * Inner class with an empty onClick; the claim button's listener extends it and overrides
	 * onClick.
	 */
	public class ScoreClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
		}
	}
}
