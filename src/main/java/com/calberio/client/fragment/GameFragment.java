/*
 * Shows the home-screen game list in one of two modes, chosen by refreshView from the device
 * connection state. With a device connected it shows a paged list of games from the server; each
 * entry takes its state from the remote installed-app list. Without a device it shows a paged list
 * of recommended games whose buttons follow the local download status. Both lists page in steps of
 * DATA_REQUEST_STEP: pull-down asks from offset 0 and replaces the data, while pull-up asks from
 * the current size and appends. Server replies arrive through the two static listener classes,
 * which save each successful refresh as JSON in the files dir and read it back when a later
 * refresh fails. The fragment registers with the download, remote-control, data and certificate
 * managers in onCreateView and onResume, and only unregisters in onDestroy.
 */
package com.calberio.client.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManager;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestConnectedGameListListener40;
import com.renmevex.client.game.OnRequestGameInfoListListener;
import com.renmevex.client.game.OnRequestRecommendListener40;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mozillaonline.providers.DownloadManager;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.ClassificationGameActivity;
import com.calberio.client.activity.GameIntroductionActivity;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DBUtils;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.ServerKeyManager;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.ViewHelper;
import com.calberio.client.view.RoundProgressImageButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.utils.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 主页的游戏列表
 */
public class GameFragment extends Fragment implements OnOperateApplicationListener, OnDownloadListener, GameDataManager.GameInfoListener, DownloadHelper.LoacalDownloadDadaListener, GameDataManager.AppListChangeListener,ServerKeyManager.OnGetRecommendCertificationListener{
	/**
	 * Page size for every list request. Pull-down asks for offset 0 and this many items; pull-up
	 * asks for the same number starting at the current count.
	 */
	private static final int DATA_REQUEST_STEP = 10;
	/**
	 * List shown while a device is connected; mConnectGameListViewAdapter backs it.
	 */
	private PullToRefreshListView mPullToRefreshSwipeListView;
	/**
	 * List of recommended games, shown while no device is connected; mUnconnectGameListViewAdapter
	 * backs it.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Static so that showPopInfo and the static RequestRecommendListener40 can reach it. Each
	 * onCreateView overwrites it, so it points at the view of the most recently created instance.
	 */
	private static TextView mPopInfo;
	private ConnectGameListViewAdapter mConnectGameListViewAdapter;
	private UnconnectGameListViewAdapter mUnconnectGameListViewAdapter;
	private PullToRefreshBase.OnRefreshListener2<ListView> mConnectedGameListPullToRefreshListener;
	private PullToRefreshBase.OnRefreshListener2<ListView> mUnconnectedGameListPullToRefreshListener;
	/**
	 * Container of the connected list. refreshView shows it exactly when it hides
	 * mPullToRefreshListView, and the reverse.
	 */
	private View mConnectedGamePartV;
	long clickTime;
	
	/**
	 * Click handler shared by both adapters. getView stores each row's GameInfoEntity as the tag
	 * of the clicked view, so a click on a view without such a tag is ignored. Views whose id
	 * matches neither case reach default and do nothing.
	 */
	private View.OnClickListener mBtnClickedListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			
				case R.id.operate:
				{
					//执行操作信息
					if (v.getTag() == null || !(v.getTag() instanceof GameInfoEntity)) {
						return;
					}
					GameInfoEntity tempGameInfoEntity = (GameInfoEntity)v.getTag();
					// ViewHelper decides the button action from the entity, the same way it chose
					// the button's look in the connected adapter's getView.
					ViewHelper.handleGameOperateButtonEvent(getActivity(), tempGameInfoEntity, false, false);
					break;
				}
				case R.id.recommend_pic:
				{
					if (v.getTag() == null || !(v.getTag() instanceof GameInfoEntity)) {
						return;
					}
					GameInfoEntity tempGameInfoEntity = (GameInfoEntity)v.getTag();
					//执行跳转到游戏介绍界面信息
					startActivity(new Intent(getActivity(), GameIntroductionActivity.class).putExtra("appPackageName", tempGameInfoEntity.getPackageName()));
					break;
				}

			default:
				break;
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TL.d(CalberioApplication.TAG3, "[GameFragment.onCreate]");
		Log.d("xgp", "gamefragment");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TL.d(CalberioApplication.TAG3, "[GameFragment.onStart]");
	}

	/**
	 * Adds this fragment to, or removes it from, six managers at once. onCreateView and onResume
	 * both pass true, so the first showing registers twice. Whether that doubles the callbacks
	 * depends on those managers' add methods.
	 */
	private void changeListener(boolean isRegistered){
		if (isRegistered) {
			DownloadHelper.getInstance().addLoacalDownloadDadaListener(this);
			RemoteControlManager.getInstance().addOperateApplicationListener(this);
			RemoteControlManager.getInstance().addDownloadListener(this);
			GameDataManager.getInstance().addGameInfoListener(this);
			GameDataManager.getInstance().addAppListChangeListener(this);
			ServerKeyManager.getInstance().addRecommendCertificationListener(GameFragment.this);
		}else {
			DownloadHelper.getInstance().removeLoacalDownloadDadaListener(this);
			RemoteControlManager.getInstance().removeOperateApplicationListener(this);
			RemoteControlManager.getInstance().removeDownloadListener(this);
			GameDataManager.getInstance().removeGameInfoListener(this);
			GameDataManager.getInstance().removeAppListChangeListner(this);
			ServerKeyManager.getInstance().removeRecommendCertificationListner(this);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// One layout holds both lists; refreshView keeps only one of them visible at a time.
		View rootView = inflater.inflate(R.layout.fragment_main_page_unconnect_game, container, false);
		mPopInfo = (TextView)rootView.findViewById(R.id.pop_info);
		mPopInfo.setVisibility(View.GONE);
		mConnectedGamePartV = rootView.findViewById(R.id.connected_game_part);
		mPullToRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.unconnect_game_list);
		mPullToRefreshSwipeListView = (PullToRefreshListView)rootView.findViewById(R.id.connected_game_list);
		
		mUnconnectGameListViewAdapter = new UnconnectGameListViewAdapter();//ListView，游戏详细信息
		mPullToRefreshListView.setAdapter(mUnconnectGameListViewAdapter);
		// Mode.BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the
		// next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mConnectedGameListPullToRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down asks the connected device for its app list by IP, reloads history only in
			// the PLAYED display type, and requests the first page. The listener gets isRefresh
			// true, so the reply replaces the adapter's data.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				//重新刷新
				if (DeviceManager.getConnectedDevice() != null) {
					RemoteControlManager.getInstance().requestApplicationList(DeviceManager.getConnectedDevice().getIpAddress());
				}
				
				if (mConnectGameListViewAdapter != null && mConnectGameListViewAdapter.mDisplayType == GameDisplayType.PLAYED) {
					getHistoryGames();
				}
				
				//添加刷新
				GameManagerHttps.getInstance(getActivity()).requestConnectedGameList40(CalberioApplication.RECOMMEND_URL, 
						GameChannelManager.getChannelId(getActivity()), DeviceManager.getManufacturerKey(getActivity()), 0, DATA_REQUEST_STEP, CalberioApplication.RECOMMEND_CER_PATH, new RequestConnectedGameListListener40(GameFragment.this, true));
			}

			// The offset is getTotalCount(), the size of the full data list rather than of
			// displayData. For example, with 20 entries loaded it asks for entries 20 to 29, and
			// isRefresh false makes the listener append them.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GameManagerHttps.getInstance(getActivity()).requestConnectedGameList40(CalberioApplication.RECOMMEND_URL, 
						GameChannelManager.getChannelId(getActivity()), DeviceManager.getManufacturerKey(getActivity()), mConnectGameListViewAdapter.getTotalCount(), DATA_REQUEST_STEP, CalberioApplication.RECOMMEND_CER_PATH, new RequestConnectedGameListListener40(GameFragment.this, false));
				
			}
		};
		mUnconnectedGameListPullToRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Recommended list pull-down: first page from offset 0, replacing the existing
			// entries.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				GameManagerHttps.getInstance(getActivity()).requestRecommend40(CalberioApplication.RECOMMEND_URL, 
						GameChannelManager.getChannelId(getActivity()), DeviceManager.getManufacturerKey(getActivity()), 0, DATA_REQUEST_STEP, CalberioApplication.RECOMMEND_CER_PATH, 
						new RequestRecommendListener40(GameFragment.this, true));
			}

			// The offset is getCount(), which in that adapter equals data.size(). With 10 entries
			// the request covers entries 10 to 19, which are then appended.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GameManagerHttps.getInstance(getActivity()).requestRecommend40(CalberioApplication.RECOMMEND_URL, 
						GameChannelManager.getChannelId(getActivity()), DeviceManager.getManufacturerKey(getActivity()), mUnconnectGameListViewAdapter.getCount(), DATA_REQUEST_STEP, CalberioApplication.RECOMMEND_CER_PATH, 
						new RequestRecommendListener40(GameFragment.this, false));
			}
		};
		mPullToRefreshListView.setOnRefreshListener(mUnconnectedGameListPullToRefreshListener);
		
		mConnectGameListViewAdapter = new ConnectGameListViewAdapter();
		mPullToRefreshSwipeListView.setAdapter(mConnectGameListViewAdapter);
		// Asks the parent views not to intercept touch events coming from this list.
		mPullToRefreshSwipeListView.requestDisallowInterceptTouchEvent(true);
		mPullToRefreshSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshSwipeListView.setOnRefreshListener(mConnectedGameListPullToRefreshListener);
		
		// Chooses which list is visible before the initial refreshes below.
		refreshView(DeviceManager.isConnected());
		
		// setRefreshing puts each list into the refreshing state, which the pull-to-refresh
		// library reports to the registered refresh listener. That way both lists start loading,
		// even the hidden one.
		mPullToRefreshSwipeListView.setRefreshing();
		mPullToRefreshListView.setRefreshing();
		
		// Must come after the adapters exist, because the callbacks dereference
		// mConnectGameListViewAdapter without a null check.
		changeListener(true);
	
		return rootView;
	}
	
	@Override
	public void onResume() {
		TL.d(CalberioApplication.TAG3, "[GameFragment.onResume]");
		// Registers again on every resume; removal waits until onDestroy.
		changeListener(true);
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		TL.d(CalberioApplication.TAG3, "[GameFragment.onStop]");
	}
	
	@Override
	public void onDestroy() {
		TL.d(CalberioApplication.TAG3, "[GameFragment.onDestroy]");
		// The only place the listeners are removed.
		changeListener(false);
		
		super.onDestroy();
	}
	

	/**
	 * Switches the screen between its two modes. Connected: reload history, show the connected
	 * part, hide the recommended list, rebuild displayData, scroll to the top and refresh. Not
	 * connected: hide the connected part, then show and refresh the recommended list. mPopInfo is
	 * used without a check, so this must run after onCreateView.
	 */
	public void refreshView(boolean isConnected) {
		mPopInfo.setVisibility(View.GONE);
		if (isConnected) {
			getHistoryGames();
			if (mConnectedGamePartV != null && mConnectedGamePartV.getVisibility() != View.VISIBLE) {
				mConnectedGamePartV.setVisibility(View.VISIBLE);
			}
			if (mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE) {
				mPullToRefreshListView.setVisibility(View.GONE);
			}
			if (mConnectGameListViewAdapter != null) {
				// resetDisplayData notifies again when it ends, so the adapter redraws with the
				// rebuilt rows.
				mConnectGameListViewAdapter.notifyDataSetChanged();
				mConnectGameListViewAdapter.resetDisplayData();
			}
			
			if (mPullToRefreshSwipeListView != null) {
                mPullToRefreshSwipeListView.getRefreshableView().setSelection(0);
                // When the recommended list is still refreshing, a second refresh of the connected
                // list is posted for 3000 ms later. new Handler() binds to the calling thread's
                // Looper, so the call must come from a thread that has one, such as the main
                // thread.
                if (mPullToRefreshListView.isRefreshing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshSwipeListView.setRefreshing();
                        }
                    }, 3000L);
                }
				mPullToRefreshSwipeListView.setRefreshing();
			}
		}else {
			if (mConnectedGamePartV != null && mConnectedGamePartV.getVisibility() == View.VISIBLE) {
				mConnectedGamePartV.setVisibility(View.GONE);
			}
			if (mPullToRefreshListView != null) {
				if (mPullToRefreshListView.getVisibility() != View.VISIBLE) {
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
				mPullToRefreshListView.setRefreshing();
			}
			
			
		}
	}
	
	
	/**
	 * Always returns true, so the "more" row logic in UnconnectGameListViewAdapter.getView always
	 * applies.
	 */
	private boolean shouldDisplayMoreGame() {
		//判断是否应该显示“更多”条目
		return true;
	}
	
	/**
	 * Redraws the recommended rows; getView rereads each download status through
	 * updateUnconnectOperateButton.
	 */
	public void refreshDisplayMoreGame() {
		if (mUnconnectGameListViewAdapter != null) {
			mUnconnectGameListViewAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Set by the getHistoryGames callback, in reversed order.
	 */
	List<GameInfoEntity> mHistoryGameInfos = null;
	
	/**
	 * Reads the remote history list from GameDataManager, collects its package names and asks the
	 * server for full info on those games. An empty or null history skips the request and only
	 * rebuilds the connected display data.
	 */
	private void getHistoryGames() {
		List<GameInfoEntity> historyGameList = GameDataManager.getInstance().getGamesInstaledList("remote history app");
		if (historyGameList == null || historyGameList.size() < 1) {
			//没有历史信息
			if (mConnectGameListViewAdapter != null) {
				mConnectGameListViewAdapter.resetDisplayData();
				mConnectGameListViewAdapter.notifyDataSetChanged();
			}
			return;
		}
		// The request is keyed by package names only; the server returns the full entities.
		List<String> historyGames = new ArrayList<String>();
		for (GameInfoEntity gameInfoEntity : historyGameList) {
			//根据GameInfoEntity 的 package name获取信息
			historyGames.add(gameInfoEntity.getPackageName());
		}
		//历史信息
		GameManagerHttps.getInstance(getActivity()).requestGameInfo(CalberioApplication.RECOMMEND_URL, "local installed app", historyGames, DeviceManager.getManufacturerKey(getActivity()), DeviceManager.isConnected(), 
				GameChannelManager.getChannelId(getActivity()), CalberioApplication.RECOMMEND_CER_PATH,new OnRequestGameInfoListListener() {

					@Override
					public void onReceiveGameInfoList(String key, String originListDataS, List<GameInfoEntity> gameList, int state) {
						if (state == 0) {
							// The callback's list is kept, and Collections.reverse reorders that
							// same list object in place: [A, B, C] becomes [C, B, A]. A non-zero
							// state leaves the earlier value and the adapter untouched.
							mHistoryGameInfos = gameList;
							//倒序显示历史信息
							Collections.reverse(mHistoryGameInfos);
							if (mConnectGameListViewAdapter != null) {
								mConnectGameListViewAdapter.resetDisplayData();
								mConnectGameListViewAdapter.notifyDataSetChanged();
							}
							Log.d("ddp", "------mHistoryGameInfos.size ----"+mHistoryGameInfos.size());
						}
						
					}
			
		});
	}
	
	
	
	/*
	 * 更新游戏列表条目的操作按钮
	 * 
	 * 网络下载
	 */

	private void updateUnconnectOperateButton(RoundProgressImageButton btn, GameInfoEntity gameInfoEntity) {
		// Picks the recommended row's button look from the local download record. A record whose
		// file is gone is cleared first, so the row falls through to the installed/download check.
		// A null button or entity leaves the button unchanged.
		if (btn == null || gameInfoEntity == null) {
			return;
		}
		final String packageName = gameInfoEntity.getPackageName();
		// Any status not handled below, including the -1 set for a stale record, falls through to
		// the installed/download check.
		int appDownloadStatus =  DownloadHelper.getInstance().getStatus(packageName);
		// Local file path of the download record; checked against the file system below.
		String url = DownloadHelper.getInstance().getDownloadPath(packageName);
		TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download appDownloadStatus:" + appDownloadStatus + ", url:" + url);
		//下载记录对应的文件已不存在时，清除下载记录
		if (appDownloadStatus > 0 && StringUtil.isNotEmpty(url) && !FileHelper.fileExist(url)) {
			TL.d(CalberioApplication.TAG3, "[ViewHelper.updateGameOperateButton] local download. remove file which not exist!");
			// After the record is removed, status -1 matches none of the download branches.
			DownloadHelper.getInstance().removeDownload(packageName);
			appDownloadStatus = -1;
			}
		//如果下载完成，手机没有安装
		if (appDownloadStatus == DownloadManager.STATUS_SUCCESSFUL && !GameDataManager.getInstance().isGameInstalledLocal(packageName)) {
			// Downloaded but not installed, so the button installs. Downloaded and installed fails
			// this test and ends in the last branch, which shows start or update.
			btn.setBackgroundResource(R.drawable.btn_install_default);
			btn.setDrawCircle(false);//不画进度圈
		}
		else if (appDownloadStatus == DownloadManager.STATUS_RUNNING) {
			//如果在下载
			btn.setBackgroundResource(R.drawable.btn_pause_default);
			if (!btn.isDrawCircle()) {
				btn.setDrawCircle(true);
			}
			
			
			// The array is used only when it has more than two entries: index 0 is the bytes done
			// and index 1 the total. The max is set only for a positive total, so an unknown total
			// keeps the earlier max. For example, [5242880, 10485760, …] draws half a circle.
			int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(packageName);
			if (bytesAndStatus != null && bytesAndStatus.length > 2) {
				TL.d(CalberioApplication.TAG3, "[progress] max:"+bytesAndStatus[1] + ", progress:"+bytesAndStatus[0]);
				if (bytesAndStatus[1] > 0) {
					btn.setMax(bytesAndStatus[1]);
				}
				btn.setProgress(bytesAndStatus[0]);
			}
		}
		else if (appDownloadStatus == DownloadManager.STATUS_PAUSED) {
			//如果下载停止
			btn.setBackgroundResource(R.drawable.btn_continue_download_default);
			if (!btn.isDrawCircle()) {
				btn.setDrawCircle(true);
			}
			
			// Same progress handling as the running case, so a paused download keeps its partial
			// circle.
			int[] bytesAndStatus = DownloadHelper.getInstance().getBytesAndStatus(packageName);
			if (bytesAndStatus != null && bytesAndStatus.length > 2) {
				if (bytesAndStatus[1] > 0) {
					btn.setMax(bytesAndStatus[1]);
				}
				
				btn.setProgress(bytesAndStatus[0]);
			}
		}
		else if (appDownloadStatus == DownloadManager.STATUS_FAILED) {
			// A failed download shows the plain download button again, with no circle.
			btn.setBackgroundResource(R.drawable.btn_download_default);
			btn.setDrawCircle(false);
		}
		else {
			// Reached with no record, a stale record set to -1, a successful download that is also
			// installed, or any other status.
			if (PackageHelper.isLocalInstalled(packageName)) {
				
				//根据缓存的游戏状态判断是否需要更新
				GameInfoEntity localGameInfo = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyLocalInstalled(packageName));
				// The cached local-installed entity decides it: state 5 shows the update button,
				// and anything else, or no cached entity, shows start.
				if (localGameInfo != null && 5 == localGameInfo.getState()) {
					btn.setBackgroundResource(R.drawable.btn_to_update_default);
				}else {
					//启动游戏
					btn.setBackgroundResource(R.drawable.btn_start_up);
				}
				
				btn.setDrawCircle(false);
				
			}else {
				//下载游戏
				btn.setBackgroundResource(R.drawable.btn_download_default);
				btn.setDrawCircle(false);
			}
		}
	}

	@Override
	public void onInstallApplicationCallback(String packageName, int state) {
		// Maps the remote install result to the entity state: 0 gives 3, 1 gives 1 and also stores
		// the game in the database, -1 gives 2, and any other value keeps the state. The entity is
		// looked up case-insensitively in the connected adapter's full data list.
		TL.d(CalberioApplication.TAG3, "[GameFragment.onInstallApplicationCallback] packageName:"+packageName + " state:" + state);
		GameInfoEntity tempGameInfoEntity = mConnectGameListViewAdapter.getGameListInfo(packageName);
		
		//根据当前的packgeName,查看当前的游戏的包名
		if (tempGameInfoEntity == null) {
			TL.e(CalberioApplication.TAG3, "[GameFragment.onInstallApplicationCallback] GameListEntity is null!");
		}else {
			TL.d(CalberioApplication.TAG3, "[GameFragment.onInstallApplicationCallback] GameListEntity:"+tempGameInfoEntity.toString());
	
			//保存信息到缓存
			GameDataManager.getInstance().putGameInfoToCache(GameDataManager.getGameKeyRemoteInstalled(tempGameInfoEntity.getPackageName()), tempGameInfoEntity);
	
			if (state == 0) {
				//正在安装
				tempGameInfoEntity.setState(3);
			}else if (1 == state) {
				tempGameInfoEntity.setState(1);
				DBUtils.getInstance(getActivity()).addGame(tempGameInfoEntity);
			}else if (-1 == state) {
				tempGameInfoEntity.setState(2);
			}
			mConnectGameListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onUninstallApplicationCallback(String appName, int state) {
		// Entry states come from the remote installed list, so an uninstall rebuilds displayData
		// instead of editing one row.
		mConnectGameListViewAdapter.resetDisplayData();
		mConnectGameListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadCallback(String packageName, int value) {
		// Finds the entity in the remote-installed cache, or else in the adapter data, which is
		// then cached. Value 0 sets state 4 and adds the entity to the "remote installed app"
		// list. Negative values other than -3 set state 0. Positive values and -3 change nothing.
		TL.d(CalberioApplication.TAG3, "[GameFragment.onDownloadCallback] packageName:"+packageName);
		GameInfoEntity tempGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyRemoteInstalled(packageName));
		
		if (tempGameInfoEntity == null) {
			//缓存中没有时从列表中查找
			tempGameInfoEntity = mConnectGameListViewAdapter.getGameListInfo(packageName);
			if (tempGameInfoEntity == null) {
				return;
			}
			GameDataManager.getInstance().putGameInfoToCache(GameDataManager.getGameKeyRemoteInstalled(tempGameInfoEntity.getPackageName()), tempGameInfoEntity);
		}
		
		
		if (value == 0) {
			tempGameInfoEntity.setState(4);
			mConnectGameListViewAdapter.notifyDataSetChanged();
			
			GameDataManager.getInstance().addGameInfoToCache("remote installed app", tempGameInfoEntity);
		}else if (value < 0 && -3 != value) {
			//下载失败
			tempGameInfoEntity.setState(0);
			mConnectGameListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void receiveGameInfoList(String key, List<GameInfoEntity> gameInfoList, int state) {
		// Only the remote installed list feeds the connected rows. This only redraws; it does not
		// rebuild displayData.
		if (key != null && key.equalsIgnoreCase("remote installed app")) {
			if (mConnectGameListViewAdapter != null) {
				mConnectGameListViewAdapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * Adapter for the connected list. data holds every fetched entry in server order, while
	 * displayData holds the rows actually shown. resetDisplayData rebuilds displayData from data
	 * and merges in the states from the remote installed list.
	 */
	class ConnectGameListViewAdapter extends BaseAdapter{
		/**
		 * Same placeholder for loading, empty URL and failure. Memory and disk caching are on, and
		 * the displayer rounds corners with a 10-pixel radius.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon_158_158)
        .showImageForEmptyUri(R.drawable.default_icon_158_158)
        .showImageOnFail(R.drawable.default_icon_158_158)
        .bitmapConfig(Bitmap.Config.RGB_565)    // reduce RAM usage
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .extraForDownloader(CalberioApplication.IMAGE_PROXY)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
		
		private List<GameInfoEntity> data = new ArrayList<GameInfoEntity>();
		private List<GameInfoEntity> displayData = new ArrayList<GameInfoEntity>();
		private ItemClickedListener mItemClickedListener = new ItemClickedListener();
		private GameDisplayType mDisplayType = GameDisplayType.ALL;
		
		/**
		 * Appends to data without rebuilding displayData; since getCount reads displayData, the
		 * new entries stay hidden until resetDisplayData runs.
		 */
		public void addData(List<GameInfoEntity> gameList) {
			data.addAll(gameList);
			notifyDataSetChanged();
		}
		
		/**
		 * The entry point for the server listener; clearing and then rebuilding makes a refresh
		 * replace all rows.
		 */
		public void addData(List<GameInfoEntity> gameList, boolean clearOriginal) {
			if (clearOriginal) {
				data.clear();
			}
			data.addAll(gameList);
			resetDisplayData();
		}
		
		/**
		 * First case-insensitive match by package name, or null. packageName must not be null,
		 * because equalsIgnoreCase is called on it.
		 */
		public GameInfoEntity getGameListInfo(String packageName) {
			if (data != null) {
				for (GameInfoEntity gameListEntity : data) {
					if (packageName.equalsIgnoreCase(gameListEntity.getPackageName())) {
						return gameListEntity;
					}
				}
			}
			return null;
		}
		
		/**
		 * With an empty remote installed list, every entry is copied with its state unchanged.
		 * Otherwise each entry takes the server state for its package, or 0 when absent, and this
		 * changes the entities in data themselves. Example: data [A, B] and remote [A state 1]
		 * gives A state 1, B state 0.
		 */
		private void resetDisplayData() {
			displayData.clear();
			
			List<GameInfoEntity> gameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
			Map<String, Integer> existMap = new HashMap<String, Integer>();
			
			for (GameInfoEntity gameInfo : data) {
				if (gameList == null || gameList.size() == 0) {
					displayData.add(gameInfo);
				}else {
					
					// The map is refilled the same way for each entry. If a package appears twice
					// in the server list, the later state wins.
					for (GameInfoEntity fromServer : gameList) {
						existMap.put(fromServer.getPackageName(), fromServer.getState());
					}
					
					if (existMap.keySet().contains(gameInfo.getPackageName())) {
						//从服务器得回来的状态
						int state = existMap.get(gameInfo.getPackageName());
						gameInfo.setState(state);
					}else {
						gameInfo.setState(0);
					}
					
					displayData.add(gameInfo);
				}
			}
			notifyDataSetChanged();
		}
		
		public void setDisplayType(GameDisplayType type){
			// Changing the type triggers a rebuild of the rows.
			mDisplayType = type;
			resetDisplayData();
		}
		
		public GameDisplayType getDisplayType() {
			return mDisplayType;
		}
		
		public void clearData() {
			// Clears only data; the rows stay on screen until resetDisplayData runs.
			data.clear();
		}
		
		@Override
		public int getCount() {
			// Rows are counted from displayData; getTotalCount below counts data and serves as the
			// pull-up offset.
			return displayData == null ? 0 : displayData.size();
		}
		
		public int getTotalCount(){
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return displayData == null ? null : displayData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// Recycled rows carry their ViewHolder as the tag, so the findViewById lookups happen
			// only once, when a row is inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder)convertView.getTag();
			}else {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.connected_game_list_item, parent, false);
				viewHolder = new ViewHolder();
				
				convertView.setTag(viewHolder);
				
				viewHolder.iconV = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.titleV = (TextView)convertView.findViewById(R.id.title);
				viewHolder.gameSizeV = (TextView)convertView.findViewById(R.id.size);
				viewHolder.gameTypeV = (TextView)convertView.findViewById(R.id.type);
				viewHolder.gameOperateBtn = (Button)convertView.findViewById(R.id.operate);
				viewHolder.gameDeletePartV = (ViewGroup)convertView.findViewById(R.id.uninstall_app_part);
				viewHolder.itemClickedPartV = (ViewGroup)convertView.findViewById(R.id.front_click_part);
				
				// Listeners are attached only when a row is inflated; a recycled row keeps them.
				viewHolder.itemClickedPartV.setOnClickListener(mItemClickedListener);
				viewHolder.gameDeletePartV.setOnClickListener(mBtnClickedListener);
				viewHolder.gameOperateBtn.setOnClickListener(mBtnClickedListener);
			}
			
			// The delete part's id is replaced by the row position, so the shared click listener
			// sees the position as this view's id.
			viewHolder.gameDeletePartV.setId(position);
			
			GameInfoEntity gameInfo = (GameInfoEntity)getItem(position);
			// Tags are reset on every bind, because a recycled row may now show a different game.
			viewHolder.itemClickedPartV.setTag(gameInfo);
			viewHolder.gameOperateBtn.setTag(gameInfo);
			ViewHelper.updateGameOperateButton(getActivity(), viewHolder.gameOperateBtn, gameInfo, false, false);
	
			CalberioApplication.getImageLoader(getActivity()).displayImage(gameInfo.getIconUrl(), viewHolder.iconV, defaultOptions);
			viewHolder.titleV.setText(gameInfo.getGameName());
			viewHolder.gameTypeV.setText(new StringBuilder(getActivity().getResources().getString(R.string.colon_category)).append(gameInfo.getSort()).toString());
			//游戏大小以MB显示
			if (gameInfo.getSize() > 0) {
				// The size is converted from bytes to megabytes: 1572864 bytes gives 1572864/1024
				// = 1536, then 1536/1024.0 = 1.5.
				viewHolder.gameSizeV.setText(getActivity().getResources().getString(R.string.format_colon_size, gameInfo.getSize()/1024/1024.0));
			}else {
				viewHolder.gameSizeV.setText(getActivity().getResources().getString(R.string.format_colon_size, 0f));
			}
			
			// A new touch listener replaces the old one on each bind. It writes coordinates into
			// the fragment fields and logs them. It returns false, so the row's click listener
			// still receives the touch.
			viewHolder.itemClickedPartV.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isFirst = true;
					if (isFirst) {						
						previousX = event.getX();
						previousY = event.getY();
					}
					
					Log.i("touchEvent", "previous---" + "x:" + event.getX() + ",y:" + event.getY());
					switch (event.getPointerId(event.getActionIndex())) {
					case MotionEvent.ACTION_DOWN:// 按下事件
						Log.i("touchEvent","down" + "---" + "x:" + event.getX() + ",y:"+ event.getY());
						
						currentX = event.getX();
						currentY = event.getY();
						if (previousX - currentX > 50 && Math.abs(previousY - currentY) < 50) {
							Log.i("touchEvent", "scroll---x:" + (previousX - currentX) + ",y:"+  Math.abs(previousY - currentY));
						}
						
						break;
					case MotionEvent.ACTION_UP:// 离开事件
						Log.i("touchEvent", "up" + "---" + "x:" + event.getX() + ",y:"+ event.getY());
						break;
					case MotionEvent.ACTION_MOVE:// 移动事件
						Log.i("touchEvent", "move" + "---" + "x:" + event.getX()+ ",y:" + event.getY());
						break;
					default:
						break;
					}
					// 不消费事件，交给后续处理
					return false;
				}
			});
			
			return convertView;
		}
		
		/**
		 * Row click, outside the buttons, opens the introduction for the tagged game.
		 */
		class ItemClickedListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if (v.getTag() == null || !(v.getTag() instanceof GameInfoEntity)) {
					return;
				}
				GameInfoEntity tempGameInfoEntity = (GameInfoEntity)v.getTag();
				//点击游戏列表，打开游戏介绍界面
				startActivity(new Intent(getActivity(), GameIntroductionActivity.class).putExtra("appPackageName", tempGameInfoEntity.getPackageName()));
			}
		}
		
		/**
		 * Caches the child views of one connected row, so recycled rows skip findViewById.
		 */
		class ViewHolder{
			public ImageView iconV;
			public TextView titleV;
			public Button gameOperateBtn;
			public TextView gameSizeV;
			public TextView gameTypeV;
			public ViewGroup gameDeletePartV;
			public ViewGroup itemClickedPartV;
		}
	}
	
	
	
	
	
	/**
	 * 未连接设备时的推荐游戏列表
	 */
	class UnconnectGameListViewAdapter extends BaseAdapter {
		/**
		 * Same image options as the connected adapter, applied here to the recommendation
		 * pictures.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_icon_158_158)
        .showImageForEmptyUri(R.drawable.default_icon_158_158)
        .showImageOnFail(R.drawable.default_icon_158_158)
        .bitmapConfig(Bitmap.Config.RGB_565)    // reduce RAM usage
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .extraForDownloader(CalberioApplication.IMAGE_PROXY)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();

		/**
		 * The only list in this adapter; rows map one-to-one onto its entries.
		 */
		private List<GameInfoEntity> data = new ArrayList<GameInfoEntity>();
		
		/**
		 * 追加游戏列表数据
		 */
		public void addData(List<GameInfoEntity> gameList) {
			// Appends and redraws; pull-up paging goes through the two-argument version instead.
			data.addAll(gameList);
			notifyDataSetChanged();
		}

		/**
		 * 添加游戏列表数据，可先清空原有数据
		 */
		public void addData(List<GameInfoEntity> gameList, boolean clearOriginal) {
			if (clearOriginal) {
				data.clear();
			}
			data.addAll(gameList);
			notifyDataSetChanged();
		}
		

		@Override
		public int getCount() {
			// While shouldDisplayMoreGame is true, the count equals data.size(). The "more" row in
			// getView therefore takes the last entry's position instead of adding a row.
			return shouldDisplayMoreGame() ? (data == null ? 1 : data.size()) : (data == null ? 0 : data.size());
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The "more" row appears only at the last position once there are at least 20 rows.
			// With 20 entries, position 19 shows "more"; with 10 entries every row is a game.
			// Clicking it opens the classification screen and passes its title as an action-bar
			// extra.
			if (shouldDisplayMoreGame() && position == getCount() - 1 && getCount() >= 20) {
				TextView moreView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.text, parent, false);
				view = moreView;
				moreView.setText(R.string.more);
				moreView.setBackgroundResource(R.drawable.bg_common_list_item);
				moreView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), ClassificationGameActivity.class).putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", getActivity().getResources().getString(R.string.game_classification)));
					}
				});
			}else{
				ViewHolder holder = null;
				// A recycled "more" row is a bare TextView and can't be reused as a game row, so a
				// new one is inflated.
				if (convertView != null && !(convertView instanceof TextView)) {
					view = convertView;
					holder = (ViewHolder)view.getTag();
				} else {
					holder = new ViewHolder();
					view = LayoutInflater.from(getActivity()).inflate(R.layout.main_game_not_connect_item, parent, false);
					holder.recommendPicView = (ImageView)view.findViewById(R.id.recommend_pic);
					holder.operate = (RoundProgressImageButton)view.findViewById(R.id.operate);
					holder.activityBtn = (Button)view.findViewById(R.id.game_activity);
					holder.textIntroduction = (TextView)view.findViewById(R.id.game_introduction);
					view.setTag(holder);
				}
				
				// Listeners and tags are set on every bind, so recycled rows act on their current
				// game.
				holder.recommendPicView.setOnClickListener(mBtnClickedListener);
				holder.operate.setOnClickListener(mBtnClickedListener);
				
				GameInfoEntity gameInfo = (GameInfoEntity)getItem(position);
				holder.recommendPicView.setTag(gameInfo);
				holder.operate.setTag(gameInfo);
				// The activity button shows only when the entity reports an action.
				if (gameInfo.isHasAction()) {
					holder.activityBtn.setVisibility(View.VISIBLE);
				}else{
					holder.activityBtn.setVisibility(View.GONE);
				}
				updateUnconnectOperateButton(holder.operate, gameInfo);
				TL.d(CalberioApplication.TAG2, "[UnconnectGameListViewAdapter] iconUrl:" + gameInfo.getRecommendPicUrl());
				
			
				holder.textIntroduction.setText(gameInfo.getRecommendAbstract());
			//加载推荐图片
				CalberioApplication.getImageLoader(getActivity()).displayImage(gameInfo.getRecommendPicUrl(), holder.recommendPicView, defaultOptions);
			
				// This branch only hides the button; nothing in getView sets it visible again.
				if (!GameChannelManager.isDisplayPhoneOperateButton()) {
					holder.operate.setVisibility(View.GONE);
				}
			}
			return view;
		}

		/**
		 * Caches the child views of one game row, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView recommendPicView;
			RoundProgressImageButton operate;
			TextView textIntroduction;
			Button activityBtn;
		}
	}
	
	
	/**
	 * 游戏显示类型：全部，玩过的，已安装，未安装
	 */
	enum GameDisplayType{
		/**
		 * The pull-down handler compares against PLAYED to decide whether to reload history.
		 */
		ALL, PLAYED, INSTALLED , UNINSTALL;
	}
	
	
	/**
	 * Shared by every connected row's touch listener; each touch overwrites them.
	 */
	float previousX = 0f, previousY = 0f;
	float currentX = 0f, currentY = 0f;

	@Override
	public void onChange() {
		// Local download data changed, so the recommended rows are redrawn to show the new button
		// state.
		if (mUnconnectGameListViewAdapter != null) {
			mUnconnectGameListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both lists are dereferenced without a check, so this works only after onCreateView.
	 */
	public void scrollToFirstItem() {
		mPullToRefreshListView.getRefreshableView().setSelection(0);
		mPullToRefreshSwipeListView.getRefreshableView().setSelection(0);
	}
	
	/**
	 * Static and tied to the shared mPopInfo. Hiding uses INVISIBLE, which keeps the layout space,
	 * while refreshView uses GONE.
	 */
	private static void showPopInfo(int resid, boolean shouldShow) {
		if (shouldShow) {
			mPopInfo.setText(resid);
			mPopInfo.setVisibility(View.VISIBLE);
		}else {
			mPopInfo.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Static, so it holds no implicit reference to the fragment; the fragment is reached through a
	 * SoftReference, and if that has been cleared the reply is dropped.
	 */
	static class RequestConnectedGameListListener40 implements OnRequestConnectedGameListListener40{
		private SoftReference<GameFragment> fragmentRef;
		private boolean isRefresh = false;
		
		public RequestConnectedGameListListener40(GameFragment fragment, boolean isRefresh) {
			this.fragmentRef = new SoftReference<GameFragment>(fragment);
			this.isRefresh = isRefresh;
		}
		
		@Override
		public void onGetConnectedGameList(String originListDataS, List<GameInfoEntity> gameList, int state, int totalCount) {
			// On failure, a refresh loads the cached JSON and replaces the data, while a failed
			// pull-up changes nothing. On success, a refresh saves the raw JSON first, and the
			// list then replaces the data (refresh) or is appended (pull-up).
			TL.d(CalberioApplication.TAG2, "ConnectedGameListListener40 state:"+state + ", isRefresh:" + isRefresh);
			GameFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (state != 0 || fragment.mConnectGameListViewAdapter == null) {
					if (isRefresh) {
						// Written by the success branch below, so it holds the last successful
						// first page.
						String cacheListDataS = FileHelper.readFileFromFilesDir("connect_game_list.json");						
						if (cacheListDataS != null && !"".equals(cacheListDataS)) {
							TL.d(CalberioApplication.TAG2, "ConnectedGameListListener40 cache originListDataS:" + cacheListDataS);
							try {
								List<GameInfoEntity> list = GameManager.getInstance().parseConnectedGameList40JSON(cacheListDataS);
								if (list != null) {
									fragment.mConnectGameListViewAdapter.addData(list, true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else {
					if (originListDataS != null && isRefresh) {
						TL.d(CalberioApplication.TAG2, "ConnectedGameListListener40 originListDataS:" + originListDataS);
						FileHelper.writeFileToFilesDir(originListDataS, "connect_game_list.json");
					}
					
					//添加适配游戏列表数据
					if (gameList != null) {
						TL.d(CalberioApplication.TAG2, "ConnectedGameListListener40 game list size:"+gameList.size()  + ", isRefresh:" + isRefresh);
						fragment.mConnectGameListViewAdapter.addData(gameList,isRefresh);
					}
				}
				// Runs in every branch while the fragment is alive and ends the pull animation.
				fragment.mPullToRefreshSwipeListView.onRefreshComplete();
			}
		}
		
		
	}
	
	/**
	 * Same flow as the connected listener, plus mPopInfo. A cache or fresh data hides the notice;
	 * a failed refresh with no cache shows the network message.
	 */
	static class RequestRecommendListener40 implements OnRequestRecommendListener40 {
		private SoftReference<GameFragment> fragmentRef;
		private boolean isRefresh = false;
		
		public RequestRecommendListener40(GameFragment fragment, boolean isRefresh) {
			this.fragmentRef = new SoftReference<GameFragment>(fragment);
			this.isRefresh = isRefresh;
		}
		
		@Override
		public void onGetRecommendGameList(String originListDataS, List<GameInfoEntity> gameList, int state, int totalCount) {
			GameFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (state != 0 || fragment.mUnconnectGameListViewAdapter == null) {
					if (isRefresh) {
						// The recommended list's own cache file, separate from the connected
						// list's.
						String cacheListDataS = FileHelper.readFileFromFilesDir("unconnect_recommend.json");						
						if (cacheListDataS != null && !"".equals(cacheListDataS)) {
							mPopInfo.setVisibility(View.INVISIBLE);
							TL.d(CalberioApplication.TAG2, "RecommendListener40 cache originListDataS:" + cacheListDataS);
							try {
								List<GameInfoEntity> list = GameManager.getInstance().parseRecommend40JSON(cacheListDataS);
								if (list != null) {
									fragment.mUnconnectGameListViewAdapter.addData(list, true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							// Without a cache file there is nothing to show, so the
							// network-unavailable notice appears.
							// onGetRecommendCertificationResult later uses it to decide whether to
							// retry.
							showPopInfo(R.string.network_unvaliable, true);
						}
					}
				}else {
					// A successful reply hides any earlier network notice.
					mPopInfo.setVisibility(View.INVISIBLE);
					if (originListDataS != null && isRefresh) {
						TL.d(CalberioApplication.TAG2, "RecommendListener40 originListDataS:" + originListDataS);
						FileHelper.writeFileToFilesDir(originListDataS, "unconnect_recommend.json");
					}
					
					//添加适配游戏列表数据
					if (gameList != null) {
						TL.d(CalberioApplication.TAG2, "RecommendListener40 game list size:"+gameList.size()  + ", isRefresh:" + isRefresh);
						fragment.mUnconnectGameListViewAdapter.addData(gameList,isRefresh);
					}
				}
				// Ends the pull animation on the recommended list in every branch.
				fragment.mPullToRefreshListView.onRefreshComplete();
			}
		}
		
	}

	@Override
	public void onAppListChangeCallback(int error, String appListKey, List<GameInfoEntity> gameList, List<GameInfoEntity> allApplications) {
		// Any app list change may change entry states, so the connected rows are rebuilt.
		mConnectGameListViewAdapter.resetDisplayData();
		mConnectGameListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetRecommendCertificationResult(String keyPath) {
		// A visible notice means an earlier refresh failed with no cache. Once the certificate
		// result arrives, both lists are refreshed again.
		if (mPopInfo.getVisibility() == View.VISIBLE) {
			if (mPullToRefreshSwipeListView != null) {
				mPullToRefreshSwipeListView.setRefreshing();
			}
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.setRefreshing();
			}
		}
		
	}
}
