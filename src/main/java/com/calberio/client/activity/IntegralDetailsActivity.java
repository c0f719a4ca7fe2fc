/*
 * Lists the user's score history in a pull-to-refresh list, loading it from AwardManager 20
 * records per page. onCreate requests the first page. Pulling down reloads from page 1 and pulling
 * up fetches the next page, with mPage holding the next page number to ask for. Each non-empty
 * response is appended to mRecordList, or replaces it after a pull-down. A message to mHandler
 * then rebuilds the adapter from that list.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.ScoreHistoryRecordEntity;
import com.calberio.client.utils.UserHelper;

import greendroid.app.GDActivity;

import java.util.ArrayList;
import java.util.List;

public class IntegralDetailsActivity extends GDActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private TextView mTvCurrentIntegral;
	private DetailAdapter mAdapter;
	/**
	 * Next page to request; every request passes mPage++. After onCreate it is 2 and after one
	 * pull-up it is 3; a pull-down resets it to 1 before sending, leaving it at 2.
	 */
	private int mPage = 1;
	/**
	 * Set by a pull-down so that the next non-empty response clears the old records before
	 * appending; the listener then resets it.
	 */
	private boolean isPullDown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_integral_details);
		setTitle(R.string.integral_details);
		initView();
		
		AwardManager.getInstance().requestUserScoreHistoricalRecord
		(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), mPage++, 20, mRequestListener);
	}
	
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.detail_list);
		mTvCurrentIntegral = (TextView) findViewById(R.id.text_current_integral);
		mTvCurrentIntegral.setText(getString(R.string.last_integral) + "  " +
				getIntent().getStringExtra("current_integral"));
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		// BOTH enables pull-down and pull-up, which map to the two callbacks of
		// mOnRefreshListener.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the shared timer; onStop stops it only when isAppOnForeground reports false.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPage = 1;
			isPullDown = true;
			AwardManager.getInstance().requestUserScoreHistoricalRecord
			(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), mPage++, 20, mRequestListener);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			AwardManager.getInstance().requestUserScoreHistoricalRecord
			(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), mPage++, 20, mRequestListener);
		}
	};
	
	/**
	 * Records gathered across all pages loaded so far; created on the first non-empty response and
	 * read by mHandler.
	 */
	List<ScoreHistoryRecordEntity> mRecordList;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 256 is the only message handled. The adapter is created once, then cleared and
			// refilled with the whole of mRecordList, so the list shows every loaded page in
			// order.
			case 256:
				if(mAdapter == null){
					mAdapter = new DetailAdapter(IntegralDetailsActivity.this);
					mPullToRefreshListView.setAdapter(mAdapter);
				}
				mAdapter.clear();
				mAdapter.addAll(mRecordList);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
	private AwardManager.RequestUserScoreHistoricalRecordListener mRequestListener = new AwardManager.RequestUserScoreHistoricalRecordListener() {
		
		@Override
		public void onRequestUserScoreHistoricalRecord(int code,
				List<ScoreHistoryRecordEntity> mEntity) {
			// A null or empty page leaves the list untouched and only ends the refresh; isPullDown
			// then stays set until a later non-empty response.
			if(null != mEntity && mEntity.size() >= 1){
				if(mRecordList == null){
					mRecordList = new ArrayList<ScoreHistoryRecordEntity>();
				}
				if(isPullDown){
					mRecordList.clear();
					isPullDown = false;
				}
				mRecordList.addAll(mEntity);
				// The adapter update goes through mHandler so it runs on the activity's main
				// thread, where the Handler was created.
				mHandler.sendEmptyMessage(256);
				mPullToRefreshListView.onRefreshComplete();
			}else{
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	};
	//适配器
	class DetailAdapter extends ArrayAdapter<ScoreHistoryRecordEntity> {
		
		Context mContext;
		public DetailAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Row recycling: a new row is inflated once and its three TextViews are cached in a
			// ViewHolder tag, while reused rows read the holder back.
			if(convertView == null){
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.integral_detail_item, parent,false);
				mViewHolder.integral = (TextView) convertView.findViewById(R.id.text_integral);
				mViewHolder.type = (TextView) convertView.findViewById(R.id.text_type);
				mViewHolder.time = (TextView) convertView.findViewById(R.id.text_time);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			ScoreHistoryRecordEntity entity = getItem(position);
			if(null != entity){
				// Negative scores print as is with their own minus sign and others get a plus,
				// e.g. -5 shows "-5", 0 shows "+0" and 12 shows "+12"; the two branches also set
				// different text colours.
				if (entity.getScore() < 0) {
					mViewHolder.integral.setText(new StringBuilder().append(entity.getScore()).toString());
					mViewHolder.integral.setTextColor(Color.parseColor("#ffff3333"));
				} else {
					mViewHolder.integral.setText("+" + entity.getScore());
					mViewHolder.integral.setTextColor(Color.parseColor("#ff66ff66"));
				}
				mViewHolder.type.setText(entity.getDescription());
				mViewHolder.time.setText(entity.getTime());
			}
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView integral;
		TextView type;
		TextView time;
	}

}
