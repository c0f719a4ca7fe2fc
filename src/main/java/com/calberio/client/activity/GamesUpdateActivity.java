/*
 * Shows a pull-to-refresh list of games whose state is 3, 4 or 5. The list comes from the
 * connected device's installed list when DeviceManager reports a connection, or otherwise from
 * cache entries looked up by each locally installed package. refreshData rebuilds the list, the
 * adapter and the empty-state panel, and it runs on resume, on each pull, on the auto-config
 * broadcast, on app-list callbacks, and after download or install callbacks that first write a new
 * state into GameDataManager. The app-list listener is added in onResume and removed in onStop,
 * while the receiver is registered once and unregistered in onDestroy.
 */
package com.calberio.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ta.utdid2.android.utils.StringUtils;

import greendroid.app.GDActivity;

import java.util.ArrayList;
import java.util.List;

public class GamesUpdateActivity extends GDActivity implements DownloadHelper.LoacalDownloadDadaListener,
		OnDownloadListener, OnOperateApplicationListener, GameDataManager.AppListChangeListener {

	/**
	 * Filtered snapshot built by refreshData; the adapter is given a copy through addAll, so
	 * changes here reach the screen only when refreshData clears and refills the adapter.
	 */
	private List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

	private ArrayAdapter<GameInfoEntity> adapter;

	private PullToRefreshListView gameListView;

	private LinearLayout mPopInfo;

	/**
	 * Stays null until the first onResume, which is what lets the registration below run only once
	 * per activity instance.
	 */
	private UpdateMyGameListBroaderCastReceiver updateGameListReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.game_update);
		setActionBarContentView(R.layout.activity_games_update);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		GameDataManager.getInstance().addAppListChangeListener(this);

		// 只注册一次，在onDestroy中注销
		if (updateGameListReceiver == null) {
			updateGameListReceiver = new UpdateMyGameListBroaderCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.renmevex.finishautoconfig.action");
			registerReceiver(updateGameListReceiver, filter);
		}

		refreshData();

		// Paired with the stop broadcast in onStop, which is sent only when isAppOnForeground
		// returns false, so the timer keeps running while moving between this app's screens.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
	}

	@Override
	protected void onStop() {
		super.onStop();

		GameDataManager.getInstance().removeAppListChangeListner(this);

		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateGameListReceiver);
	}

	private void initView() {

		mPopInfo = (LinearLayout) findViewById(R.id.layout_pop_info);

		gameListView = (PullToRefreshListView) findViewById(R.id.game_list);
		// Only a pull down from the top of the list fires the pull listener.
		gameListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gameListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// refreshData finishes on this thread before returning, so the refresh indicator
				// is closed immediately afterwards.
				refreshData();
				gameListView.onRefreshComplete();
			}
		});
		adapter = new GameListAdapter(getApplicationContext());
		// gameList is still empty here, so the list stays blank until onResume calls refreshData.
		adapter.addAll(gameList);
		gameListView.setAdapter(adapter);
	}

	private void refreshData() {
		gameList.clear();

		List<GameInfoEntity> tempgameList = new ArrayList<GameInfoEntity>();
		// The connected branch replaces tempgameList with whatever the manager returns, which may
		// be null; the offline branch keeps the empty list and only adds to it.
		if (DeviceManager.isConnected()) {
			tempgameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
		} else {
			List<GameInfoEntity> localGameList = GameDataManager.getInstance().getGamesInstaledList(
					"local installed app");

			if (null != localGameList && localGameList.size() > 0) {
				for (GameInfoEntity entity : localGameList) {
					// Each local package is mapped to its cached entry; a package with no cache
					// entry is skipped rather than shown with partial data.
					GameInfoEntity cachedInfo = GameDataManager.getInstance().getGameInfoFromCache(
							GameDataManager.getGameKeyLocalInstalled(entity.getPackageName()));
					if (null != cachedInfo) {
						tempgameList.add(cachedInfo);
					}
				}
			}

		}

		// 只保留状态为3、4、5的游戏
		if (null != tempgameList) {
			// The null guard above covers a null remote list. For example, an entry set to state 1
			// by onInstallApplicationCallback is filtered out and disappears from the screen.
			for (GameInfoEntity entity : tempgameList) {
				if (entity.getState() == 5 || entity.getState() == 3
						|| entity.getState() == 4) {
					gameList.add(entity);
				}
			}

		}

		// The adapter's contents are replaced wholesale, so entries that no longer pass the filter
		// are removed from the screen.
		adapter.clear();
		adapter.addAll(gameList);
		adapter.notifyDataSetChanged();

		// An empty result hides the list and shows the mPopInfo panel instead.
		if (null == gameList || gameList.size() == 0) {
			showPopInfo(true);
		} else {
			showPopInfo(false);
		}
	}

	@Override
	public void onChange() {

		gameListView.startRefreshing();
	}

	@Override
	public void onDownloadCallback(String packageName, int value) {
		// A value of 0 moves the package to state 4 in the remote installed list. Any negative
		// value except -3 shows the only_one_download toast, so -1 gives a toast while -3
		// refreshes silently. Positive values only refresh.
		if (value == 0) {
			GameDataManager.getInstance().updateGameInfo("remote installed app", packageName,
					4);
		} else {
			if (value < 0 && -3 != value) {
				Toast.makeText(getApplicationContext(), R.string.only_one_download, Toast.LENGTH_SHORT).show();
			}
		}

		refreshData();
	}

	@Override
	public void onInstallApplicationCallback(String packageName, int state) {

		// A state of 1 is stored as state 1, which the filter in refreshData drops. A state of 0
		// is stored as state 3, which stays listed. Other states change nothing before the
		// refresh.
		if (state == 1) {
			GameDataManager.getInstance().updateGameInfo("remote installed app", packageName,
					1);
		} else if (state == 0) {
			// (机顶盒更新成功)
			GameDataManager.getInstance().updateGameInfo("remote installed app", packageName,
					3);
		}

		refreshData();
	}

	@Override
	public void onUninstallApplicationCallback(String packageName, int state) {

	}

	/**
	 * The panel is hidden with INVISIBLE, so it keeps its layout space, while the list is hidden
	 * with GONE.
	 */
	private void showPopInfo(boolean shouldShow) {
		if (shouldShow) {
			mPopInfo.setVisibility(View.VISIBLE);
			gameListView.setVisibility(View.GONE);
		} else {
			mPopInfo.setVisibility(View.INVISIBLE);
			gameListView.setVisibility(View.VISIBLE);
		}
	}

	class GameListAdapter extends ArrayAdapter<GameInfoEntity> implements View.OnClickListener {

		private Context context;

		/**
		 * Shared by every row: the same default icon for loading, an empty URI and a failed load,
		 * RGB_565 bitmaps, memory and disk caching, corners rounded with radius 10, and the proxy
		 * handed to the downloader.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon_158_158)
				.showImageForEmptyUri(R.drawable.default_icon_158_158)
				.showImageOnFail(R.drawable.default_icon_158_158).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.extraForDownloader(CalberioApplication.IMAGE_PROXY).displayer(new RoundedBitmapDisplayer(10)).build();

		/**
		 * The resource id is 0 because getView inflates each row itself.
		 */
		public GameListAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Both clickable areas carry the row's GameInfoEntity as their tag, set in getView, so
			// the click handler needs no position lookup.
			switch (v.getId()) {
			case R.id.front_click_part:
				if (null != v.getTag() && v.getTag() instanceof GameInfoEntity) {
					GameInfoEntity gameInfo = (GameInfoEntity) v.getTag();
					Intent intent = new Intent(GamesUpdateActivity.this, GameIntroductionActivity.class).putExtra(
							"appPackageName", gameInfo.getPackageName());
					startActivity(intent);
				}
				break;
			case R.id.operate:
				if (null != v.getTag() && v.getTag() instanceof GameInfoEntity) {
					GameInfoEntity gameInfo = (GameInfoEntity) v.getTag();
					// 游戏下载
					ViewHelper.handleGameOperateButtonEvent(context, gameInfo, true, false);
					// Redraws every row so that each operate button is refreshed through
					// updateGameOperateButton after ViewHelper has handled the action.
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses its ViewHolder. Click listeners are attached only when a row
			// is inflated, because this adapter is the listener for every row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.connected_game_list_item, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.iconV = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.titleV = (TextView) convertView.findViewById(R.id.title);
				viewHolder.gameSizeV = (TextView) convertView.findViewById(R.id.size);
				viewHolder.gameTypeV = (TextView) convertView.findViewById(R.id.type);
				viewHolder.gameOperateBtn = (Button) convertView.findViewById(R.id.operate);
				viewHolder.itemClickedPartV = (ViewGroup) convertView.findViewById(R.id.front_click_part);
				viewHolder.itemClickedPartV.setOnClickListener(this);
				viewHolder.gameOperateBtn.setOnClickListener(this);
			}

			// 填充数据
			GameInfoEntity gameInfo = getItem(position);

			// An entry with no name but with a package name is replaced by a fuller cache entry,
			// found under the remote or the local key according to the connection state at draw
			// time. If no cache entry exists, the original entry is kept.
			if (StringUtils.isEmpty(gameInfo.getGameName()) && !StringUtils.isEmpty(gameInfo.getPackageName())) {
				GameInfoEntity tempGameInfo = null;
				if (DeviceManager.isConnected()) {
					tempGameInfo = GameDataManager.getInstance().getGameInfoFromCache(
							GameDataManager.getGameKeyRemoteInstalled(gameInfo.getPackageName()));
				} else {
					tempGameInfo = GameDataManager.getInstance().getGameInfoFromCache(
							GameDataManager.getGameKeyLocalInstalled(gameInfo.getPackageName()));
				}

				if (null != tempGameInfo) {
					gameInfo = tempGameInfo;
				}
			}

			// The tags hold the possibly replaced entry, so clicks act on the cached version.
			viewHolder.itemClickedPartV.setTag(gameInfo);
			viewHolder.gameOperateBtn.setTag(gameInfo);

			ViewHelper.updateGameOperateButton(context, viewHolder.gameOperateBtn, gameInfo, true, false);

			CalberioApplication.getImageLoader(context).displayImage(gameInfo.getIconUrl(), viewHolder.iconV,
					defaultOptions);
			viewHolder.titleV.setText(gameInfo.getGameName());

			viewHolder.gameTypeV.setText(context.getResources().getString(R.string.colon_category)
					+ gameInfo.getSort());

			// The size is divided by 1024 twice, for example 5242880 becomes 5.0. A size of zero
			// or less is shown as 0.0.
			if (gameInfo.getSize() > 0) {
				viewHolder.gameSizeV.setText(context.getResources().getString(R.string.format_colon_size,
						gameInfo.getSize() / 1024 / 1024.0));
			} else {
				viewHolder.gameSizeV.setText(context.getResources().getString(R.string.format_colon_size, 0.0f));
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView iconV;
			public TextView titleV;
			public TextView gameSizeV;
			public TextView gameTypeV;
			public Button gameOperateBtn;
			public ViewGroup itemClickedPartV;
		}
	}

	// 广播接收器，自动配置完成后刷新列表
	private class UpdateMyGameListBroaderCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case, and the filter lets through only this one
			// action.
			if (intent.getAction().equalsIgnoreCase("com.renmevex.finishautoconfig.action")) {
				refreshData();
			}
		}
	}

	@Override
	public void onAppListChangeCallback(int error, String appListKey, List<GameInfoEntity> gameList,
			List<GameInfoEntity> allApplications) {
		// All of the callback's arguments are ignored, and the list is reread from
		// GameDataManager.
		refreshData();
	}
}
