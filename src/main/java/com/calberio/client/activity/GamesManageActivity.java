/*
 * Shows the games installed either on the connected device or locally, and lets the user uninstall
 * them. refreshData is the single place that rebuilds the list: it reads the remote list from
 * GameDataManager when DeviceManager reports a connection, otherwise it reads the local list, and
 * then it refills the adapter. Pull-to-refresh asks for fresh data and arms a 10-second timeout,
 * and the data callbacks cancel that timeout. The delete action bar item toggles between normal
 * mode and a checkbox mode, and checked games are uninstalled locally in one pass or remotely one
 * package per callback round trip.
 */
package com.calberio.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.renmevex.client.remote.RemoteControlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DBUtils;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.Utils;
import com.calberio.client.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ta.utdid2.android.utils.StringUtils;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GamesManageActivity extends GDActivity implements
		OnOperateApplicationListener, OnDownloadListener,  GameDataManager.AppListChangeListener,
		DownloadHelper.LoacalDownloadDadaListener{
	/**
	 * Shown in place of the list whenever refreshData finds no games.
	 */
	private LinearLayout mPopInfo;
	/**
	 * Replaced on every refreshData, so it can hold a list owned by GameDataManager rather than a
	 * private copy; it is still empty when initView first fills the adapter.
	 */
	private List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();
	private PullToRefreshListView gameListView;
	private UpdateMyGameListBroaderCastReceiver updateGameListReceiver;
	private GameListAdapter adapter;
	private boolean first = true;
	/**
	 * Entities checked in delete mode; the remote uninstall path consumes this list from its
	 * front, one package per uninstall callback.
	 */
	private List<GameInfoEntity> deleteList = new ArrayList<GameInfoEntity>();
	/**
	 * Check marks are keyed by adapter position, not by package, so a check follows the row
	 * position if the list contents change.
	 */
	private HashMap<Integer, Boolean> checkboxState = new HashMap<Integer, Boolean>();
	/**
	 * Snapshot of the connection state taken by the last refreshData; deleteGame uses it to pick
	 * the local path before it checks the live state again.
	 */
	private boolean isConnected;
	private Handler handler = new Handler();
	/**
	 * Milliseconds to wait for list data after a pull before mRunnable reports failure.
	 */
	private final int GET_BOX_APPINFO_LIMIT = 10 * 1000;
	/**
	 * Timeout action: it stops the pull spinner and shows a failure toast, and it is cancelled
	 * when list data arrives or the activity stops.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			gameListView.onRefreshComplete();
			Toast.makeText(GamesManageActivity.this.getApplicationContext(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// The item id is the drawable id it was registered with in onCreate.
		switch (item.getItemId()) {
		case R.drawable.ic_delete:
			// In normal mode (buttons shown) the first tap switches to checkbox mode; the next tap
			// runs the delete, which also switches back.
			if (adapter.isShowButton) {
				adapter.setShowButton(false);
			} else {
				deleteGame();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Always leaves checkbox mode first, so nothing stays selectable while an uninstall is
	 * pending.
	 */
	private void deleteGame() {
		adapter.setShowButton(true);
		if (deleteList != null && deleteList.size() != 0) {
			if (!isConnected) {
				// Local uninstalls are started for every checked game at once, and each game is
				// removed from the local list right away without waiting for the result.
				for (GameInfoEntity gameInfo : deleteList) {
					DownloadHelper.uninstallAppcation(GamesManageActivity.this,
							gameInfo.getPackageName());
					GameDataManager
							.getInstance()
							.removeGameFromGameList(
									"local installed app",
									gameInfo.getPackageName());
				}
				deleteList.clear();
				resetCheckboxState();
				refreshData();
				return;
			}
			// Only the first checked package is requested; onUninstallApplicationCallback removes
			// it from deleteList and calls deleteGame again, which chains the next one until the
			// list is empty.
			if (DeviceManager.isConnected()) {
				RemoteControlManager.getInstance().requestUninstallApplication(
						DeviceManager.getConnectedDevice().getIpAddress(),
						deleteList.get(0).getPackageName());
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.loss_connection_from_tv, Toast.LENGTH_SHORT).show();
			}
		} else {
			// With nothing checked, leaving checkbox mode only clears the check marks.
			resetCheckboxState();
		}
	}

	private void resetCheckboxState() {
		// Walks keys 0 to size-1, which matches the position keys getView stores.
		for (int i = 0; i < checkboxState.size(); i++) {

			checkboxState.put(i, false);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("xgp", "gamesManageActivity");
		setTitle(R.string.game_manage);

		setActionBarContentView(R.layout.activity_games_manage);
		addActionBarItem(
				getGDActionBar().newActionBarItem(NormalActionBarItem.class)
						.setDrawable(R.drawable.ic_delete),
				R.drawable.ic_delete);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listener and refresh are paired with onStop, so the list is rebuilt every time the
		// screen returns.
		GameDataManager.getInstance().addAppListChangeListener(this);
		// The null check registers the receiver only once per instance, which keeps the single
		// unregister in onDestroy balanced.
		if (updateGameListReceiver == null) {
			updateGameListReceiver = new UpdateMyGameListBroaderCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.renmevex.finishautoconfig.action");
			registerReceiver(updateGameListReceiver, filter);
		}
		RemoteControlManager.getInstance().addOperateApplicationListener(this);
		refreshData();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateGameListReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops a pending timeout so its toast cannot fire after the screen is hidden.
		handler.removeCallbacks(mRunnable);
		GameDataManager.getInstance().removeAppListChangeListner(this);
		// The stop-timer broadcast is sent only when the whole app has left the foreground, not on
		// moves between its own screens.
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	private void refreshData() {
		if (DeviceManager.isConnected()) {
			isConnected = true;
			// The remote list from GameDataManager is used directly, without the cache lookup the
			// local branch applies.
			gameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
		} else {
			isConnected = false;

			gameList = new ArrayList<GameInfoEntity>();
			List<GameInfoEntity> localGameList = GameDataManager
					.getInstance()
					.getGamesInstaledList(
							"local installed app");
			// Local entries are replaced by their cached info, and those with no cache entry are
			// dropped; for example, three local packages with only two cached yields two rows.
			if (localGameList != null && localGameList.size() > 0) {
				for (GameInfoEntity entity : localGameList) {
					GameInfoEntity cachedInfo = GameDataManager.getInstance()
							.getGameInfoFromCache(
									GameDataManager
											.getGameKeyLocalInstalled(entity
													.getPackageName()));
					if (null != cachedInfo) {
						gameList.add(cachedInfo);
					}
				}
			}
		}
		// Clearing and refilling every time keeps the adapter in step with gameList, and an empty
		// result swaps the list for the pop-info view.
		adapter.clear();
		if (gameList != null && gameList.size() > 0) {
			adapter.addAll(gameList);
			showPopInfo(false);
		} else {
			showPopInfo(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		mPopInfo = (LinearLayout) findViewById(R.id.layout_pop_info);

		gameListView = (PullToRefreshListView) findViewById(R.id.game_list);
		// Only pull-down from the top starts a refresh.
		gameListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gameListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// Handled at RESET, when the pull gesture is released and the header
						// settles, so one pull sends one request.
						if (state == PullToRefreshBase.State.RESET) {
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							if (DeviceManager.isConnected()) {
								RemoteControlManager
										.getInstance()
										.requestApplicationList(
												DeviceManager
														.getConnectedDevice()
														.getIpAddress());
								// The timeout is armed in both branches, and
								// onAppListChangeCallback cancels it when the answer arrives.
								handler.postDelayed(mRunnable,
										GET_BOX_APPINFO_LIMIT);
							} else {
								List<String> packageNames = PackageHelper
										.getApplicationsName(getApplicationContext());
								// Local mode sends the installed package names to the recommend
								// service, and the answer returns through onAppListChangeCallback.
								GameDataManager
										.getInstance()
										.requestGameInfo(
												CalberioApplication.RECOMMEND_URL,
												"local installed app",
												packageNames, DeviceManager
														.getManufacturerKey(getApplicationContext()),
														DeviceManager.isConnected(), GameChannelManager.getChannelId(getApplicationContext()));
								handler.postDelayed(mRunnable,
										GET_BOX_APPINFO_LIMIT);
							}

						}
					}
				});
		adapter = new GameListAdapter(getApplicationContext());
		adapter.addAll(gameList);
		gameListView.setAdapter(adapter);
	}

	/**
	 * Rows are bound from GameInfoEntity; the row's front part opens the game details and the
	 * operate button runs the shared game action.
	 */
	class GameListAdapter extends ArrayAdapter<GameInfoEntity> implements
			View.OnClickListener {
		/**
		 * Placeholder icon for loading, empty and failed images; icons are cached in memory and on
		 * disk, and drawn with rounded corners of radius 10.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon_158_158) // 加载中
				.showImageForEmptyUri(R.drawable.default_icon_158_158)
				// 为uri为空的时候
				.showImageOnFail(R.drawable.default_icon_158_158) // 加载错误时
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.extraForDownloader(CalberioApplication.IMAGE_PROXY)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		/**
		 * True is normal mode (operate button may show), false is checkbox delete mode; it starts
		 * as true.
		 */
		private boolean isShowButton;

		public void setShowButton(boolean isShow) {
			isShowButton = isShow;
			notifyDataSetChanged();
		}

		public boolean isShowButton() {
			return isShowButton;
		}

		private class ViewHolder {
			public ImageView iconV;
			public TextView titleV;
			public TextView gameSizeV;
			public TextView gameTypeV;
			public ViewGroup itemClickedPartV;
			public Button gameOperateBtn;
			public CheckBox checkbox;
		}

		private Context context;

		public GameListAdapter(Context context) {
			super(context, 0);
			this.context = context;
			isShowButton = true;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			// Reused rows carry their ViewHolder in the tag, so child lookups and click listener
			// setup happen only for newly inflated rows.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				final LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.connected_game_list_item, parent, false);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.iconV = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.titleV = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.gameSizeV = (TextView) convertView
						.findViewById(R.id.size);
				viewHolder.gameTypeV = (TextView) convertView
						.findViewById(R.id.type);
				viewHolder.gameOperateBtn = (Button) convertView
						.findViewById(R.id.operate);
				viewHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				viewHolder.itemClickedPartV = (ViewGroup) convertView
						.findViewById(R.id.front_click_part);
				viewHolder.itemClickedPartV.setOnClickListener(this);
				viewHolder.gameOperateBtn.setOnClickListener(this);
			}

			GameInfoEntity gameInfo = getItem(position);
			// Entries with a package but no name are replaced by the cached entry for the current
			// connection mode, when one exists.
			if (StringUtils.isEmpty(gameInfo.getGameName())
					&& !StringUtils.isEmpty(gameInfo.getPackageName())) {
				GameInfoEntity tempGameInfo = null;
				if (DeviceManager.isConnected()) {
					tempGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyRemoteInstalled(gameInfo.getPackageName()));
				} else {
					tempGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(gameInfo.getPackageName()));
				}
				
				if (tempGameInfo != null) {
					gameInfo = tempGameInfo;
				}
			}
			
			// Each view carries the entity so the shared onClick and the checkbox listener can act
			// without the position.
			viewHolder.checkbox.setTag(gameInfo);
			viewHolder.itemClickedPartV.setTag(gameInfo);
			viewHolder.gameOperateBtn.setTag(gameInfo);
			// A position seen for the first time is recorded as unchecked, which is what later
			// lets resetCheckboxState reach it.
			if (checkboxState.get(position) != null) {
				viewHolder.checkbox.setChecked(checkboxState.get(position));
			} else {
				checkboxState.put(position, false);
				viewHolder.checkbox.setChecked(false);
			}
			
			ViewHelper.updateGameOperateButton(context, viewHolder.gameOperateBtn,
					gameInfo, true, false);

			// A URL icon goes through the image loader; otherwise the icon is decoded from the
			// entity's icon string, and a null result leaves whatever image the reused row already
			// had.
			if (!TextUtils.isEmpty(gameInfo.getIconUrl())) {
				CalberioApplication.getImageLoader(context).displayImage(
						gameInfo.getIconUrl(), viewHolder.iconV, defaultOptions);
			} else {
				Bitmap b = Utils.stringToBitmap(gameInfo.getAppIcon());
				if (b != null) {
					viewHolder.iconV.setImageBitmap(b);
				}
			}

			viewHolder.titleV.setText(gameInfo.getGameName());
			viewHolder.gameTypeV.setText(context.getResources().getString(
					R.string.colon_category)
					+ gameInfo.getSort());
			// Size is shown in megabytes, for example 5242880 / 1024 / 1024.0 = 5.0; a size of
			// zero or less shows 0.
			if (gameInfo.getSize() > 0) {
				viewHolder.gameSizeV.setText(context.getResources().getString(
						R.string.format_colon_size, (gameInfo.getSize() / 1024 / 1024D)));
			} else {
				viewHolder.gameSizeV.setText(context.getResources().getString(
						R.string.format_colon_size, 0F));
			}

			final ViewHolder holder = viewHolder;
			// Rebuilt on every bind so it captures this row's current position and holder, because
			// a reused row serves other positions.
			viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.checkbox.isChecked()) {
						deleteList
								.add((GameInfoEntity) holder.checkbox.getTag());
					} else {
						deleteList.remove((GameInfoEntity) holder.checkbox
								.getTag());
					}
					checkboxState.put(position, holder.checkbox.isChecked());
				}
			});

			if (isShowButton) {
				final int state = gameInfo.getState();
				// Only state 4, the value onDownloadCallback writes for a result of 0, shows the
				// operate button in normal mode.
				if (state == 4) {
					viewHolder.gameOperateBtn.setVisibility(View.VISIBLE);
				} else {
					viewHolder.gameOperateBtn.setVisibility(View.GONE);
				}
				viewHolder.checkbox.setVisibility(View.GONE);
			} else {
				viewHolder.gameOperateBtn.setVisibility(View.GONE);
				viewHolder.checkbox.setVisibility(View.VISIBLE);
			}

			return convertView;
		}


		/**
		 * Handles the row's front part and its operate button; clicks on the checkbox are handled
		 * by its own listener set in getView.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.front_click_part:
				if (v.getTag() != null && v.getTag() instanceof GameInfoEntity) {
					final GameInfoEntity gameInfo = (GameInfoEntity) v.getTag();
					startActivity(new Intent(GamesManageActivity.this,
							GameIntroductionActivity.class).putExtra(
							"appPackageName", gameInfo.getPackageName()));
				}
				break;
			case R.id.operate:

				if (v.getTag() != null && v.getTag() instanceof GameInfoEntity) {
					GameInfoEntity gameInfo = (GameInfoEntity) v.getTag();
					
					ViewHelper.handleGameOperateButtonEvent(context, gameInfo, true, false);
					// Redraws so the button reflects any state the action changed.
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onInstallApplicationCallback(String packageName, int state) {
		// Install result 1 stores state 1 and result 0 stores state 3; any other value changes
		// nothing, but the list is refreshed anyway.
		if (state == 1) {
			GameDataManager
					.getInstance()
					.updateGameInfo("remote installed app",
							packageName, 1);
		} else if (state == 0) {
			GameDataManager
					.getInstance()
					.updateGameInfo("remote installed app",
							packageName, 3);
		} 
		refreshData();
	}

	@Override
	public void onUninstallApplicationCallback(String packageName, int value) {
		// Only a successful result (1) moves on; the package leaves deleteList before deleteGame
		// runs, so deleteGame asks for the next package instead of this one again.
		if (value == 1) {
			deleteGameFromList(packageName);
			deleteGame();
			GameDataManager
					.getInstance()
					.removeGameFromGameList("remote installed app",
							packageName);
			refreshData();
			// The local database row is deleted after the list has been rebuilt.
			DBUtils.getInstance(GamesManageActivity.this).deleteGame(packageName);
		}
	}

	private void deleteGameFromList(String packageName) {
		GameInfoEntity tempGameInfo = null;
		for (GameInfoEntity entity : deleteList) {
			if (entity.getPackageName().equals(packageName)) {
				tempGameInfo = entity;
				break;
			}
		}
		// If no entity matches, tempGameInfo stays null and removing null leaves the list
		// unchanged.
		deleteList.remove(tempGameInfo);
	}

	private void showPopInfo(boolean isShow) {
		if (isShow) {
			mPopInfo.setVisibility(View.VISIBLE);
			gameListView.setVisibility(View.GONE);
		} else {
			// The empty-state view becomes INVISIBLE rather than GONE, so it still takes up layout
			// space while the list is shown.
			mPopInfo.setVisibility(View.INVISIBLE);
			gameListView.setVisibility(View.VISIBLE);
		}
	}

	private class UpdateMyGameListBroaderCastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes once the action registered in onResume arrives.
			if (intent.getAction().equalsIgnoreCase(
					"com.renmevex.finishautoconfig.action")) {
				refreshData();
			}
		}
	}

	@Override
	public void onDownloadCallback(String packageName, int value) {

		// Result 0 marks the remote game with state 4, and any negative result other than -3 shows
		// the one-download-only toast.
		if (value == 0) {
			GameDataManager
					.getInstance()
					.updateGameInfo("remote installed app",
							packageName, 4);

		} else if (value < 0) {
			if (value != -3) {
				Toast.makeText(getApplicationContext(),
						R.string.only_one_download, Toast.LENGTH_SHORT).show();
			}
		}
		refreshData();
	}

	@Override
	public void onAppListChangeCallback(int error, String appListKey,
			List<GameInfoEntity> gameList, List<GameInfoEntity> allApplications) {
		// Any list answer ends a pending pull: the timeout is cancelled and the spinner stopped
		// before the rebuild, even when an error is reported.
		handler.removeCallbacks(mRunnable);
		gameListView.onRefreshComplete();
		refreshData();
	}

	@Override
	public void onChange() {
		// Download data changes only trigger a rebuild from GameDataManager.
		refreshData();
	}

}
