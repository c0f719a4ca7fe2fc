/*
 * Shows the installed games of the connected remote device, or of this phone when no device is
 * connected, in a pull-to-refresh swipe list. A refresh clears the list, asks the remote manager
 * or the game data manager for fresh data, and posts a ten-second runnable on mHandler. When the
 * list-change callback arrives it cancels that runnable and rebinds the adapter; if it does not
 * arrive, the runnable falls back to game JSON cached in files. When the list is empty, a
 * recommendation panel replaces it. The nested adapter turns row clicks into uninstall, delete,
 * operate or introduction actions.
 */
package com.calberio.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManager;
import com.renmevex.client.remote.GameInfo;
import com.renmevex.client.remote.OnDeleteApplicationListener;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnGetApplicationListListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.GameIntroductionActivity;
import com.calberio.client.activity.MainActivity;
import com.calberio.client.activity.SearchActivity;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.data.center.GameDataManager.AppListChangeListener;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.DownloadHelper.LoacalDownloadDadaListener;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.ViewHelper;
import com.calberio.client.utils.WifiHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class MyAppFragment extends Fragment implements OnGetApplicationListListener,
		OnOperateApplicationListener, OnDownloadListener,
		OnDeleteApplicationListener, AppListChangeListener,LoacalDownloadDadaListener {

	/**
	 * Returns the one instance kept in the static field, creating it on the first call; later
	 * calls get the same fragment object.
	 */
	public static MyAppFragment getInstance() {
		if (instance == null) {
			instance = new MyAppFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onCreate]");
		Log.d("xgp", "myappfragment");
		super.onCreate(savedInstanceState);
		// Declares that the fragment contributes to the options menu, so the host calls its menu
		// callbacks.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onStart]");
		// Adds this fragment to the remote, download and app-list listener sets before any refresh
		// can report back.
		changeListener(true);

		// A new receiver is made on each start so onStop unregisters exactly the one registered
		// here; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		updateGameListReceiver = new UpdateMyGameListBroaderCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renmevex.finishautoconfig.action");
		getActivity().registerReceiver(updateGameListReceiver, filter);
		super.onStart();
	}

	@Override
	public void onPause() {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onPause]");
		changeListener(false);
		super.onPause();
	}

	@Override
	public void onStop() {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onStop]");
		if (mPullRefreshListView != null) {
			// Ends any running refresh animation so the header is not left spinning when the
			// fragment comes back.
			mPullRefreshListView.onRefreshComplete();
		}
		// Cancels a pending ten-second fallback so it cannot run against the list after the
		// fragment has stopped.
		mHandler.removeCallbacks(mRunnable);
		getActivity().unregisterReceiver(updateGameListReceiver);
		GameDataManager.getInstance().removeAppListChangeListner(this);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onResume]");
		// Rebinds the adapter on each resume so the rows match the data manager's current
		// installed list.
		resetAdapterData();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		TL.d(CalberioApplication.TAG3, "[MyAppFragment.onHiddenChanged] hidden:" + hidden);
		// Hiding removes the remote and download listeners and showing adds them again. The
		// app-list listener stays until onStop, so a hidden fragment still follows list changes.
		if (hidden) {
			changeListener(false);
		} else {
			changeListener(true);
		}
		super.onHiddenChanged(hidden);
	}

	// -------------------------- Private Methods ----------------------------

	private void changeListener(boolean isRegistered) {
		// True adds this fragment to the remote manager's list, operate, delete and download
		// listener sets, the data manager's app-list set and the download helper's set; false
		// removes all of these except the app-list set.
		if (isRegistered) {
			RemoteControlManager.getInstance().addGetApplicationListListener(
					this);
			RemoteControlManager.getInstance().addOperateApplicationListener(
					this);
			RemoteControlManager.getInstance().addDeleteApplicationListener(
					this);
			RemoteControlManager.getInstance().addDownloadListener(this);
			GameDataManager.getInstance().addAppListChangeListener(this);
			DownloadHelper.getInstance().addLoacalDownloadDadaListener(this);
		} else {
			RemoteControlManager.getInstance().removeGetApplicationListListener(
					this);
			RemoteControlManager.getInstance()
					.removeOperateApplicationListener(this);
			RemoteControlManager.getInstance()
					.removeDeleteApplicationListener(this);
			RemoteControlManager.getInstance().removeDownloadListener(this);
			DownloadHelper.getInstance().removeLoacalDownloadDadaListener(
					this);
		}
	}

	public void resetAdapterData() {
		List<GameInfoEntity> listData = null;
		// The connection state picks which list key is read: the remote device's installed list or
		// this phone's.
		if (DeviceManager.isConnected()) {
			Log.d("xgp", "连接状态");
			listData = GameDataManager.getInstance().getGamesInstaledList(
					"remote installed app");
			mLocalGamesAdapter.setData(listData);
		} else {
			Log.d("xgp", "离线模式");
			listData = GameDataManager.getInstance().getGamesInstaledList(
					"local installed app");
			mLocalGamesAdapter.setData(listData);
		}
		// A null list means nothing is held for this key yet, so the file cache is tried, with no
		// toast because isShowInfo is false.
		if (listData == null) {
			loadDataFromCache(false);
		} else if (listData.size() == 0) {// 无应用信息，显示推荐的信息
			showRecommentPopInfo(true);
		} else {
			showRecommentPopInfo(false);
		}
		mLocalGamesAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the adapter from game JSON saved on disk, remote JSON while connected and local JSON
	 * otherwise; isShowInfo is true only from the timeout runnable, where a toast says whether the
	 * cached list was used or could not be parsed.
	 */
	private void loadDataFromCache(boolean isShowInfo) {
		String gameInfoJsonArr = null;
		if (DeviceManager.isConnected()) {
			final String lastRequestBoxInfoIP = SavePreferencesData
					.getSavePreferencesData(getActivity()).getStringData(
							"lastRequestBoxInfoIP");
			String currentIpAddress = DeviceManager.getConnectedDevice()
					.getIpAddress();
			TL.d(CalberioApplication.TAG3, "[loadDataFromCache] lastRequestBoxInfoIP:"
					+ lastRequestBoxInfoIP + ", currentIpAddress:"
					+ currentIpAddress);
			// The remote cache is used only when the saved IP matches the connected device's IP
			// ignoring case; equalsIgnoreCase returns false for a null saved value, so a
			// never-saved IP also shows the recommendation panel and stops.
			if (!currentIpAddress.equalsIgnoreCase(lastRequestBoxInfoIP)) {
				showRecommentPopInfo(true);
				return;
			} else {
				gameInfoJsonArr = FileHelper.getRemoteGamesJsonFromFile();
				showRecommentPopInfo(false);
			}
		} else {
			gameInfoJsonArr = FileHelper.getLocalMyAppJsonFromFile();
		}
		if (StringUtil.isNotEmpty(gameInfoJsonArr)) {
			try {
				List<GameInfoEntity> mGameList = GameManager.getInstance()
						.parseGameInfoJsonArray(gameInfoJsonArr);
				for (int i = 0; i < mGameList.size(); i++) {
				}

				mLocalGamesAdapter.setData(mGameList);
				mLocalGamesAdapter.notifyDataSetChanged();
				if (isShowInfo) {
					Toast
							.makeText(
									mPullRefreshListView.getContext(),
									R.string.fail_to_get_game_list_then_use_local_list,
									Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				TL.d(CalberioApplication.TAG3, "MyAppFragment requestGameInfo Exception from cache:" + e);
				if (isShowInfo) {
					Toast
							.makeText(mPullRefreshListView.getContext(),
									R.string.fail_to_get_game_list,
									Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Empty cache: with neither Wi-Fi nor mobile data the text banner reports the network
			// as unavailable, otherwise the recommendation panel is shown.
			if (!WifiHelper.isWifiAvailable(getActivity())
					&& !WifiHelper.isMobileConnected(getActivity())) {
				showPopInfo(R.string.network_unvaliable, true);
			} else {
				showRecommentPopInfo(true);
			}
		}
	}

	/**
	 * Shows mPopInfo with the given string resource, or hides it as INVISIBLE so it keeps its
	 * layout space.
	 */
	private void showPopInfo(int resid, boolean shouldShow) {
		if (shouldShow) {
			mPopInfo.setText(resid);
			mPopInfo.setVisibility(View.VISIBLE);
		} else {
			mPopInfo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The list becomes GONE and frees its space while the panel shows, whereas the panel only
	 * becomes INVISIBLE while the list shows.
	 */
	private void showRecommentPopInfo(boolean shouldShow) {
		if (shouldShow) {
			mPullRefreshListView.setVisibility(View.GONE);
			recommentPopInfo.setVisibility(View.VISIBLE);
		} else {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			recommentPopInfo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_my_app, container, false);

		recommentPopInfo = (LinearLayout) root
				.findViewById(R.id.recommend_pop_info);
		recommendGame = (TextView) root.findViewById(R.id.recommend_game);
		// setFlags replaces all paint flags with the underline flag alone, so the recommendation
		// link is drawn underlined.
		recommendGame.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		mPullRefreshListView = (PullToRefreshSwipeListView) root
				.findViewById(R.id.pull_refresh_list);
		mPopInfo = (TextView) root.findViewById(R.id.pop_info);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The current date and time, with abbreviated names, becomes the header's
						// last-updated label.
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						mPopInfo.setVisibility(View.GONE);
						// Clearing the adapter first empties the list while the request is in
						// flight, so stale rows do not sit under the spinning header.
						mLocalGamesAdapter.setData(null);
						mLocalGamesAdapter.notifyDataSetChanged();
						if (DeviceManager.isConnected()) {
							TL.d(CalberioApplication.TAG2,
									"[MyAppFragment.OnRefreshListener] request remote application list");
							RemoteControlManager.getInstance()
									.requestApplicationList(
											DeviceManager.getConnectedDevice()
													.getIpAddress());
							// Starts the ten-second fallback; if onAppListChangeCallback arrives
							// first it removes this runnable, otherwise mRunnable ends the refresh
							// and loads the file cache with a toast.
							mHandler.postDelayed(mRunnable, GET_BOX_APPINFO_LIMIT);
						} else {
							// Offline, the phone's installed package names go to the game data
							// manager's request, together with the recommendation URL,
							// manufacturer key and channel id, under the local key.
							List<String> packageNames = PackageHelper.getApplicationsName(getActivity().getApplicationContext());
							GameDataManager.getInstance().requestGameInfo(
									CalberioApplication.RECOMMEND_URL,
									"local installed app", packageNames,
									DeviceManager
											.getManufacturerKey(getActivity()),
									DeviceManager.isConnected(), GameChannelManager
											.getChannelId(getActivity()));
							mHandler.postDelayed(mRunnable, GET_BOX_APPINFO_LIMIT);
						}
					}
				});

		mPullRefreshListView
				.setOnPullEventListener(new OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView, State state,
							Mode direction) {
						// Closing opened swipe rows as soon as the user pulls or overscrolls keeps
						// a half-swiped row from staying open through the refresh.
						if (state == State.PULL_TO_REFRESH
								|| state == State.OVERSCROLLING) { 
							if (mSwipeListView != null) {
								mSwipeListView.closeOpenedItems();
							}
						}
					}
				});

		// Only a pull down from the top of the list triggers a refresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mSwipeListView = (SwipeListView) mPullRefreshListView
				.getRefreshableView();
		mSwipeListView.setSelector(R.drawable.transparent);
		// The swipe list's own scroll listener is handed to the wrapper, so the swipe list still
		// receives scroll events through it.
		mPullRefreshListView.setOnScrollListener(mSwipeListView
				.getOnScrollListener());

		mLocalGamesAdapter = new LocalGamesAdapter(getActivity(),
				mSwipeListView);
		// Seeds the adapter with the local list, which may be null; getCount then reports zero
		// rows.
		mLocalGamesAdapter.setData(GameDataManager.getInstance().getGamesInstaledList("local installed app"));
		mPullRefreshListView.setAdapter(mLocalGamesAdapter);

		recommendGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The class comparison is exact, so only these two host activities react and any
				// other host ignores the click.
				if (getActivity().getClass().equals(MainActivity.class)) {
					MainActivity main = (MainActivity) getActivity();
					main.showRecommendFragment();
				} else if (getActivity().getClass().equals(SearchActivity.class)) {
					// From the search screen, the switchToRecomend flag is stored before the main
					// activity is started and the search activity finishes.
					SavePreferencesData.getSavePreferencesData(getActivity())
							.putBooleanData(
									"switchToRecomend",
									true);
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}
			}
		});
		return root;
	}

	/***
	 * 弹出刷新头，并刷新数据列表 ***/
	public void startRefreshing() {
		TL.d(CalberioApplication.TAG2, "[MyAppFragment.startRefreshing]  enter");
		mPopInfo.setVisibility(View.GONE);
		mLocalGamesAdapter.setData(null);
		mLocalGamesAdapter.notifyDataSetChanged();
		// Connected: sends a new list request, opens the refresh header programmatically and
		// starts the fallback. Offline, no request or fallback is made: the held local list is
		// rebound, and resetAdapterData handles a null or empty one.
		if (DeviceManager.isConnected()) {
			TL.d(CalberioApplication.TAG2,
					"[MyAppFragment.startRefreshing] pullRefreshListView MANUAL_REFRESHING");
			RemoteControlManager.getInstance().requestApplicationList(
					DeviceManager.getConnectedDevice().getIpAddress());
			mPullRefreshListView.setRefreshing();
			mHandler.postDelayed(mRunnable, GET_BOX_APPINFO_LIMIT);
		} else {
			mPullRefreshListView.setAdapter(mLocalGamesAdapter);
			List<GameInfoEntity> data = GameDataManager.getInstance()
					.getGamesInstaledList("local installed app");
			if (data == null || data.size() == 0) {
				resetAdapterData();
			} else {
				mLocalGamesAdapter.setData(data);
				mLocalGamesAdapter.notifyDataSetChanged();
			}
		}
		// Any row left swiped open is closed after the list contents change.
		if (mSwipeListView != null) {
			mSwipeListView.closeOpenedItems();
		}
	}

	@Override
	public void onInstalledApplicationGetSucceed(String fromMethodKey,
			List<GameInfoEntity> gameInfos, List<GameInfoEntity> appInfos,
			int errorCode) {
		// Only failures end the refresh here, a null game list or a negative error code; on
		// success this method leaves the header as it is.
		if ((gameInfos == null || errorCode < 0) && mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRemoteHistoryGameList(List<GameInfo> historyGameInfos,
			int errorCode) {
	}

	@Override
	public void onApplicationListGetTimeout() {
		// Ends the refresh animation and asks the user, with a long toast, to pull again.
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
		Toast.makeText(getActivity(),
				R.string.time_out_get_game_list_pull_to_refresh_again, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onInstallApplicationCallback(String packageName, int value) {
	}

	@Override
	public void onUninstallApplicationCallback(String fromMethodKey,
			int errorCode) {
	}

	@Override
	public void onDeleteApplicationCallback(String packageName, int errorCode) {
	}

	@Override
	public void onDownloadCallback(String packageName, int downloadState) {
	}

	@Override
	public void onAppListChangeCallback(int error, String appListKey,
			List<GameInfoEntity> gameList, List<GameInfoEntity> allApplications) {
		// Data arrived, so the pending fallback is cancelled and the header closed before
		// rebinding.
		mHandler.removeCallbacks(mRunnable);
		mPullRefreshListView.onRefreshComplete();
		// While connected, the adapter is bound to the list held by GameDataManager under the
		// remote key, not to the gameList passed in.
		if (DeviceManager.isConnected()) {
			mLocalGamesAdapter.setData(GameDataManager.getInstance()
					.getGamesInstaledList("remote installed app"));
		} else {
			mLocalGamesAdapter.setData(gameList);
		}
		mLocalGamesAdapter.notifyDataSetChanged();
		// An empty result, including a null list, swaps the list for the recommendation panel.
		showRecommentPopInfo(mLocalGamesAdapter.getCount() == 0);
	}

	/**
	 * Binds GameInfoEntity rows into the swipe list. setData keeps the given list reference
	 * without copying, so the fragment calls notifyDataSetChanged after each setData. One shared
	 * click listener serves every row and reads the row's entity from the clicked view's tag.
	 */
	static class LocalGamesAdapter extends BaseAdapter {

		private List<GameInfoEntity> data;
		private Context context;

		/**
		 * Holds a row's child views and is stored as the row's tag, so recycled rows skip
		 * findViewById.
		 */
		static class ViewHolder {
			ViewGroup uninstall;
			Button op;
			TextView title;
			ImageView icon;
			TextView type;
			TextView size;
			View mfrontClickPart;
		}

		private BtnClickedListener mBtnClickedListener;

		/**
		 * The default icon shows while loading, for an empty URL and on failure; bitmaps decode as
		 * RGB_565, cache in memory and on disk, and draw with corner radius 10, with IMAGE_PROXY
		 * passed to the downloader.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon_158_158)
				.showImageForEmptyUri(R.drawable.default_icon_158_158)
				.showImageOnFail(R.drawable.default_icon_158_158)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.extraForDownloader(CalberioApplication.IMAGE_PROXY)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		private SwipeListView mSwipeListView;

		public LocalGamesAdapter(Context context, SwipeListView swipeListView) {
			this.context = context;
			this.mBtnClickedListener = new BtnClickedListener();
			this.mSwipeListView = swipeListView;
		}

		public void setData(List<GameInfoEntity> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there is no data; otherwise an out-of-range position throws from
			// List.get.
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids do not follow an entity when the data
			// changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View result = convertView;
			ViewHolder mViewHolder;
			// A recycled row already carries its ViewHolder and click listeners, so only new rows
			// are inflated and wired.
			if (null != result) {
				mViewHolder = (ViewHolder) result.getTag();
			} else {
				mViewHolder = new ViewHolder();
				result = LayoutInflater.from(context).inflate(
						R.layout.connected_game_list_item, parent, false);
				mViewHolder.icon = (ImageView) result.findViewById(R.id.icon);
				mViewHolder.title = (TextView) result.findViewById(R.id.title);
				mViewHolder.type = (TextView) result.findViewById(R.id.type);
				mViewHolder.size = (TextView) result.findViewById(R.id.size);
				mViewHolder.op = (Button) result.findViewById(R.id.operate);
				mViewHolder.uninstall = (ViewGroup) result
						.findViewById(R.id.uninstall_app_part);
				mViewHolder.mfrontClickPart = result
						.findViewById(R.id.front_click_part);

				mViewHolder.uninstall.setOnClickListener(mBtnClickedListener);
				mViewHolder.op.setOnClickListener(mBtnClickedListener);
				mViewHolder.mfrontClickPart
						.setOnClickListener(mBtnClickedListener);
				result.setTag(mViewHolder);
			}

			// data is not null here, because the list view asks only for positions below getCount,
			// which is zero for null data.
			GameInfoEntity tempGameInfoEntity = data.get(position);
			// An entity with an empty name is replaced by the cached entity stored under the
			// remote-installed or local-installed key for its package; if none is cached, the
			// original is kept.
			if (TextUtils.isEmpty(tempGameInfoEntity.getGameName())) {
				GameInfoEntity gameInfo = null;
				if (DeviceManager.isConnected()) {
					gameInfo = GameDataManager
							.getInstance()
							.getGameInfoFromCache(
									GameDataManager
											.getGameKeyRemoteInstalled(tempGameInfoEntity
													.getPackageName()));
				} else {
					gameInfo = GameDataManager
							.getInstance()
							.getGameInfoFromCache(
									GameDataManager
											.getGameKeyLocalInstalled(tempGameInfoEntity
													.getPackageName()));
				}
				if (gameInfo != null) {
					tempGameInfoEntity = gameInfo;
				}
			}

			// Tags are reset on every bind, so a recycled row's buttons act on the entity now
			// shown rather than the one they were first bound to.
			mViewHolder.op.setTag(tempGameInfoEntity);
			mViewHolder.mfrontClickPart.setTag(tempGameInfoEntity);
			mViewHolder.uninstall.setTag(tempGameInfoEntity);
			ViewHelper.updateGameOperateButton(context, mViewHolder.op,
					tempGameInfoEntity, false, false);
			tempGameInfoEntity.getState();
			CalberioApplication.getImageLoader(context).displayImage(
					tempGameInfoEntity.getIconUrl(), mViewHolder.icon,
					defaultOptions);
			mViewHolder.title.setText(tempGameInfoEntity.getGameName());
			mViewHolder.type.setText(context.getResources().getString(
					R.string.colon_category)
					+ tempGameInfoEntity.getSort());
			// Shown in megabytes, the second division done in double: 5,242,880 gives 5120 after
			// the first step and 5.0 after the second.
			mViewHolder.size
					.setText(context.getResources().getString(
							R.string.format_colon_size,
							tempGameInfoEntity.getSize() / 1024 / 1024D));
			return result;
		}

		/**
		 * Dispatches on the clicked view's id; every handled view carries its row's entity in its
		 * tag.
		 */
		class BtnClickedListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				TL.d(CalberioApplication.TAG2, "LocalGamesAdapter.BtnClickedListener.onClick id:"
						+ id);
				GameInfoEntity tempGameInfoEntity = (GameInfoEntity) v.getTag();
				switch (id) {
				case R.id.uninstall_app_part:
					// Closes the swiped row before any request is sent.
					mSwipeListView.closeOpenedItems();
					if (DeviceManager.isConnected()) {
						// On a connected device, state 2 sends a request to delete the application
						// file and any other state a request to uninstall the package; offline,
						// the phone's own uninstall is started.
						if (2 == tempGameInfoEntity
								.getState()) {
							RemoteControlManager.getInstance()
									.requestDeleteApplicationFile(
											DeviceManager.getConnectedDevice()
													.getIpAddress(),
											tempGameInfoEntity.getPackageName());
						} else {
							RemoteControlManager.getInstance()
									.requestUninstallApplication(
											DeviceManager.getConnectedDevice()
													.getIpAddress(),
											tempGameInfoEntity.getPackageName());
						}
					} else {
						DownloadHelper.uninstallAppcation(context,
								tempGameInfoEntity.getPackageName());
					}
					break;
				case R.id.operate:
					ViewHelper.handleGameOperateButtonEvent(context,
							tempGameInfoEntity, false, false);
					break;
				case R.id.front_click_part:
					// Opens the introduction screen with the package under "appPackageName";
					// NEW_TASK lets the start work from a non-activity context.
					context.startActivity(new Intent(context,
							GameIntroductionActivity.class)
							.putExtra("appPackageName",
									tempGameInfoEntity.getPackageName())
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				default:
					;
				}
			}
		}
	}

	/**
	 * Redraws the visible rows with unchanged data, so getView and its button update run again.
	 */
	@Override
	public void onChange() {
		if (mLocalGamesAdapter != null) {
			mLocalGamesAdapter.notifyDataSetChanged();
		}
	}

	/***
	 * 滚动到applist的首个位置
	 * */
	public void scrollToFirstItem() {
		// Selecting position 0 of the inner list scrolls it to the first row.
		mPullRefreshListView.getRefreshableView().setSelection(0);
	}

	// ---------------------------------- fields -------------------------------------

	private static MyAppFragment instance;

	private PullToRefreshSwipeListView mPullRefreshListView;

	private LocalGamesAdapter mLocalGamesAdapter;

	private TextView mPopInfo;

	/**
	 * Posts run on the looper of the thread that constructs the fragment; it only carries the
	 * timeout runnable.
	 */
	private Handler mHandler = new Handler();

	private SwipeListView mSwipeListView;

	private LinearLayout recommentPopInfo;

	private TextView recommendGame;

	/**
	 * Runs after ten seconds without new list data: it closes the header and fills the list from
	 * the file cache, with a toast because isShowInfo is true.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
			loadDataFromCache(true);
		}
	};

	/**
	 * Fallback delay in milliseconds.
	 */
	private static final int GET_BOX_APPINFO_LIMIT = 10000; // 10s
	private UpdateMyGameListBroaderCastReceiver updateGameListReceiver;

	private class UpdateMyGameListBroaderCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while no device is connected: it sends the phone's package names again to
			// refresh the local list, with the same ten-second fallback as a pull refresh.
			if (intent.getAction().equalsIgnoreCase("com.renmevex.finishautoconfig.action")
					&& !DeviceManager.isConnected()) {
				List<String> packageNames = PackageHelper
						.getApplicationsName(getActivity()
								.getApplicationContext());
				GameDataManager.getInstance().requestGameInfo(
						CalberioApplication.RECOMMEND_URL,
						"local installed app", packageNames,
						DeviceManager.getManufacturerKey(getActivity()),
						DeviceManager.isConnected(), GameChannelManager.getChannelId(getActivity()));

				mHandler.postDelayed(mRunnable, GET_BOX_APPINFO_LIMIT);
			}
		}
	}

}
