/*
 * Shows the signed-in user's awards filtered to one state and lets the user claim them.
 * onCreateView reads the display type from the arguments, binds the views, then asks AwardManager
 * for the user's awards. The callback keeps only awards whose state equals that type and installs
 * a new AwardListAdapter. A row's claim button goes through one shared RenmevexAlertDialog and a
 * DialogClickedListener that holds the pending award, then to requestCashPrize, which drops a
 * claimed award from the list and calls the pager's refresh listener. That listener must be set
 * before requestData runs, or the new adapter never receives it.
 */
package com.calberio.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.AwardDetailActivity;
import com.calberio.client.activity.AwardPagerActivity;
import com.calberio.client.activity.BindTelephoneActivity;
import com.calberio.client.award.AwardEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.RenmevexAlertDialog;
import com.calberio.client.view.WaitingAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class AwardFragment extends Fragment {
	static final String TAG = AwardFragment.class.getSimpleName();
	/**
	 * Compared with AwardEntity.getState() to filter the list, and 0 when no argument is given;
	 * only type 0 shows the claim controls in rows.
	 */
	private int currentDisplayType = 0;
	private ListView mAwardList;
	private AwardListAdapter mAwardListAdapter;
	private TextView mNoRecordHintTxtV;
	
	/**
	 * Passed to each adapter built in requestData so claims can ask the pager to refresh its data.
	 */
	private AwardPagerActivity.ShouldRefreshUsedDataLintener mShouldRefreshUsedDataLintener;
	public void setShouldRefreshUsedDataLintener(AwardPagerActivity.ShouldRefreshUsedDataLintener listener) {
		mShouldRefreshUsedDataLintener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.award_list, container, false);
		initArguments();
		initView(view);
		// Runs after initView because the response callback writes to mAwardList and
		// mNoRecordHintTxtV.
		requestData();
		return view;
	}

	private void initArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			currentDisplayType = bundle.getInt("currentDisplayType", 0);
		}
	}

	private void initView(View rootView) {
		mAwardList = (ListView) rootView.findViewById(R.id.award_list);
		mNoRecordHintTxtV = (TextView) rootView.findViewById(R.id.no_record_hint);
		// Stays hidden until a successful response yields an empty filtered list.
		mNoRecordHintTxtV.setVisibility(View.GONE);
		mAwardList.setOnItemClickListener(mOnItemClickListener);
	}
	
	public void requestData() {
		TL.d(TAG, "[requestData]");
		// When not logged in, nothing is requested, so the list has no adapter and the hint stays
		// hidden.
		if (UserHelper.getInstance().isLogined()) {
			// Read once at call time, so a listener set after this call is not given to the
			// adapter this response creates.
			final AwardPagerActivity.ShouldRefreshUsedDataLintener refreshListener = mShouldRefreshUsedDataLintener;
			TL.d(TAG, "[requestData] Logined. userKey:" + UserHelper.getInstance().getUserKey());
			AwardManager.getInstance().requestUserAwardList(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), 
					new AwardManager.RequestUserAwardListListener() {
				@Override
				public void onRequestUserAwardList(int state, List<AwardEntity> awardList) {
					TL.d(TAG, "[requestData] state:" + state);
					// A non-zero state or a null list leaves the current adapter and hint as they
					// were.
					if (state == 0 && awardList != null) {
						TL.d(TAG, "[requestData] awardList size:" + awardList.size());
						List<AwardEntity> currentAwardList = new ArrayList<AwardEntity>(10);
						AwardEntity tempAwardEntity;
						// For example, states [0, 1, 0] with currentDisplayType 0 keep the first
						// and third awards.
						for (int i=0, length=awardList.size(); i<length; i++) {
							tempAwardEntity = awardList.get(i);
							if (tempAwardEntity.getState() == currentDisplayType) {
								currentAwardList.add(tempAwardEntity);
							}
						}
						if (currentAwardList.size() == 0) {// displays no record
							mNoRecordHintTxtV.setVisibility(View.VISIBLE);
						} else {// displays records
							mNoRecordHintTxtV.setVisibility(View.GONE);
						}
						// Each response replaces the adapter, and with it the adapter's dialogs
						// and pending award.
						mAwardListAdapter = new AwardListAdapter(getActivity(), currentAwardList, currentDisplayType);
						if (refreshListener != null) {
							mAwardListAdapter.setShouldRefreshUsedDataLintener(refreshListener);
						}
						mAwardList.setAdapter(mAwardListAdapter);
					}
				}
			});
		}
		
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Skips clicks before any data arrives; getItem also returns null for a position past
			// the end of the list.
			if (mAwardListAdapter != null && mAwardListAdapter.getItem(position) != null) {
				TL.d(TAG, "[onItemClick] position:" + position);
				startActivity(new Intent(getActivity(), AwardDetailActivity.class).putExtra("AwardEntity", (AwardEntity) mAwardListAdapter.getItem(position)));
			}
			
		}
	};
	
	/**
	 * Holds a list that removeByAwardId shrinks in place, plus one alert dialog and one waiting
	 * dialog shared by all rows.
	 */
	static class AwardListAdapter extends BaseAdapter {
		/**
		 * Only 0 makes the operate part of a row visible.
		 */
		private int type = -1;
		private List<AwardEntity> data;
		Context context;
		private RenmevexAlertDialog dialog;
		AwardPagerActivity.ShouldRefreshUsedDataLintener mShouldRefreshUsedDataLintener;
		public void setShouldRefreshUsedDataLintener(AwardPagerActivity.ShouldRefreshUsedDataLintener listener) {
			mShouldRefreshUsedDataLintener = listener;
		}
		WaitingAlertDialog mWaitingAlertDialog;
		
		AwardListAdapter(Context context, List<AwardEntity> data, int type) {
			this.context = context;
			this.data = data;
			this.type = type;
		}

		/**
		 * Uses the same placeholder for loading, empty URI and failure, RGB_565 bitmaps, memory
		 * and disk caching, corners rounded to 10, and passes the image proxy to the downloader.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon_158_158)
		.showImageForEmptyUri(R.drawable.default_icon_158_158)
		.showImageOnFail(R.drawable.default_icon_158_158)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.extraForDownloader(CalberioApplication.IMAGE_PROXY)
		.build();
		
		/**
		 * The award comes from the tag set in getView. An empty phone prompts verification.
		 * Category 3 asks for confirmation showing the phone number. Category 4 claims at once
		 * with no dialog. Any other category does nothing.
		 */
		private View.OnClickListener awardTakeNowListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AwardEntity entity = (AwardEntity) v.getTag();
				String phoneNum = UserHelper.getInstance().getUserinfo().getPhone();
				if (phoneNum.equals("")) {// not bind phone
					dialogClickedListener.setData(entity);
					// displays verify phone dialog
					showOperateDialog(context.getString(R.string.hint_verify_phone_then_award_take_now),
							context.getString(R.string.verify_current), context.getString(R.string.cancel));
				} else {
					if (entity.getCategory() == 3) {// phone flow
						dialogClickedListener.setData(entity);
						// displays applied phone flow dialog
						showOperateDialog(context.getString(R.string.format_take_phone_flow, phoneNum),
								context.getString(R.string.confirm), context.getString(R.string.cancel));
					} else if (entity.getCategory() == 4) {// cash
						// Clears the pending award so a later OK press on the shared dialog cannot
						// act on an earlier award.
						dialogClickedListener.setData(null);
						requestCashPrize(entity.getAwardId(), phoneNum, 4);
					}
				}
			}
		};
		
		/**
		 * One instance serves every dialog button; its data is the award waiting for the user's
		 * confirmation.
		 */
		DialogClickedListener dialogClickedListener = new DialogClickedListener();
		
		class DialogClickedListener implements View.OnClickListener {
			private AwardEntity data;
			public void setData(AwardEntity data) {
				this.data = data;
			}
			@Override
			public void onClick(View v) {
				// Only the OK button with a pending award acts. With no bound phone it opens
				// BindTelephoneActivity with "phone" set to 1; for category 3 it redeems with
				// category 3. Any button then dismisses the dialog.
				switch (v.getId()) {
				case R.id.alert_ok_btn:
					if (data != null) {
						String phoneNum = UserHelper.getInstance().getUserinfo().getPhone();
						if (phoneNum.equals("")) {// not bind phone
							Intent intent = new Intent(context, BindTelephoneActivity.class);
							intent.putExtra("phone", 1);
							context.startActivity(intent);
						} else {
							if (data.getCategory() == 3) {// phone flow
								requestCashPrize(data.getAwardId(), phoneNum, 3);
							} else {// cash
								if (data.getCategory() == 4) {
								} else {
								}
							}
						}
					}
					break;
				default:
					break;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
			/**
			 * Sends the award code and phone while a waiting dialog shows. Code "00" counts as
			 * success: it redeems the award, removes its row, refreshes the pager and reports
			 * success. Any other code, including null, shows the network-failure message.
			 */
			private void requestTakePhoneFlow(final AwardEntity entity, final String phoneNum) {
				if (mWaitingAlertDialog == null) {
					mWaitingAlertDialog = new WaitingAlertDialog(context);
				}
				mWaitingAlertDialog.show();
				AwardManager.getInstance().requestTakePhoneFlow(entity.getCode(), 
						phoneNum, 
						new AwardManager.TakePhoneFlowListener() {
							
							@Override
							public void onTakePhoneFlow(String code, String msg) {
								mWaitingAlertDialog.dismiss();
								dialogClickedListener.setData(null);
								if (code != null && code.equals("00")) {// success
									requestCashPrize(entity.getAwardId(), phoneNum, 3);
									removeByAwardId(entity.getAwardId());
									if (mShouldRefreshUsedDataLintener != null) {
										mShouldRefreshUsedDataLintener.onRefresh();
									}
									
									showOperateDialog(context.getString(R.string.hint_take_award_succussed),
											context.getString(R.string.know_the), null);
								} else {// fail
									showOperateDialog(context.getString(R.string.hint_take_award_fail_by_network),
											context.getString(R.string.know_the), null);
								}
							}
						});
			}
		}
		
		/**
		 * Shows the waiting dialog, then sends the user key, secret, award id and phone. The
		 * callback dismisses the waiting dialog, refreshes the pager and clears the pending award
		 * whatever the outcome. Category only picks the success message.
		 */
		final void requestCashPrize(final String awardId, String phoneNum, final int category) {
			if (mWaitingAlertDialog == null) {
				mWaitingAlertDialog = new WaitingAlertDialog(context);
			}
			mWaitingAlertDialog.show();
			if (UserHelper.getInstance().isLogined()) {
				AwardManager.getInstance().requestCashPrize(UserHelper.getInstance().getUserKey(), 
						UserHelper.getInstance().getUserSecret(), 
						awardId, phoneNum, 
						new AwardManager.CashPrizeListener() {
					@Override
					public void onCashPrize(int state, String description) {
						TL.d(TAG, "[onCashPrize] state:" + state + ", description:" + description);
						if (mWaitingAlertDialog != null) {
							mWaitingAlertDialog.dismiss();
						}
						if (mShouldRefreshUsedDataLintener != null) {
							mShouldRefreshUsedDataLintener.onRefresh();
						}
						dialogClickedListener.setData(null);
						// On success, category 3 shows the claimed message and category 4 the
						// physical-award hint; any other category removes the row without a
						// message.
						if (state == 0) {// success
							removeByAwardId(awardId);
							if (category == 3) {// phone flow success notice
								showOperateDialog(context.getString(R.string.hint_take_award_succussed),
										context.getString(R.string.know_the), null);
							} else if (category == 4) {
								showOperateDialog(context.getString(R.string.hint_award_physical),
										context.getString(R.string.know_the), null);
							}
						} else {// fail
							// Shows the server's description, or the network-failure text when it
							// is empty.
							showOperateDialog(StringUtil.isEmpty(description)?context.getString(R.string.hint_take_award_fail_by_network):description,
									context.getString(R.string.know_the), null);
						}
					}
				});
			}
		}
		
		/**
		 * Creates the dialog on first use and reuses it afterwards. A null label hides that
		 * button, so information messages offer only the left button. Both buttons go to
		 * dialogClickedListener.
		 */
		final void showOperateDialog(String content, String leftS, String rightS) {
			if (dialog == null) {
				dialog = new RenmevexAlertDialog(context);
				dialog.show();
			}
			dialog.showTitle(false);
			dialog.setMessage(content);
			if (rightS == null) {
				dialog.showRightButton(false);
			} else {
				dialog.setCanncelButton(rightS, dialogClickedListener);
			}
			if (leftS == null) {
				dialog.showLeftButton(false);
			} else {
				dialog.setOKButton(leftS, dialogClickedListener);
			}
			dialog.show();
		}

		public void setData(List<AwardEntity> data) {
			this.data = data;
		}
		
		public void removeByAwardId(String awardId) {
			// Null data or an empty id is a no-op.
			if (data == null || !StringUtil.isNotEmpty(awardId)) {
				return;
			}
			AwardEntity shouldRemoveAwardEntity = null;
			// Removes only the first award with a matching id, then notifies so the ListView
			// redraws without that row.
			for (int i=0, size=data.size(); i<size; i++) {
				if (data.get(i).getAwardId().equals(awardId)) {
					shouldRemoveAwardEntity = data.get(i);
					break;
				}
			}
			if (shouldRemoveAwardEntity != null) {
				data.remove(shouldRemoveAwardEntity);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return data == null? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position at or past the end.
			return data != null && position < data.size() ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so views are looked up
			// only when a row is first inflated.
			ViewHolder holder;
			View rootView = convertView;
			if (rootView != null) {
				holder = (ViewHolder)rootView.getTag();
			} else {
				holder = new ViewHolder();
				rootView = LayoutInflater.from(context).inflate(R.layout.award_list_item,  null);
				holder.icon = (ImageView) rootView.findViewById(R.id.icon);
				holder.title = (TextView) rootView.findViewById(R.id.title);
				holder.duration = (TextView) rootView.findViewById(R.id.duration);
				holder.operatePart = rootView.findViewById(R.id.operate_part);
				holder.awardTakeNow = (TextView) rootView.findViewById(R.id.award_take_now);
				rootView.setTag(holder);
			}
			AwardEntity entity = data.get(position);
			// Set on every call because a recycled row may have shown a different award.
			holder.awardTakeNow.setOnClickListener(awardTakeNowListener);
			holder.awardTakeNow.setTag(entity);
			// INVISIBLE rather than GONE keeps the row height the same whether or not the claim
			// controls show.
			if (type == 0 && entity.getCategory() != -1) {
				holder.operatePart.setVisibility(View.VISIBLE);
			} else {
				holder.operatePart.setVisibility(View.INVISIBLE);
			}
			CalberioApplication.getImageLoader(context).displayImage(entity.getIconUrl(), holder.icon, defaultOptions);
			holder.title.setText(entity.getName());
			// Shown as "start - end", using the entity's start and end strings as they are.
			holder.duration.setText(new StringBuilder().append(entity.getStartTime())
					.append(" - ").append(entity.getEndTime()).toString());
			return rootView;
		}
		
		/**
		 * Caches the row's child views so getView does not search for them again.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView duration;
			public View operatePart;
			public TextView awardTakeNow;
		}
		
	}
}
