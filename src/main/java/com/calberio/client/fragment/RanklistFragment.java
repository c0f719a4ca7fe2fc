/*
 * Shows a pageable, pull-to-refresh list of games for one category, chosen by the "key" and "type"
 * fragment arguments. The category can be a typed game list, the total rank list or a
 * recommendation list. The list starts from a cached list when one exists and otherwise starts a
 * refresh. Pulling down requests the first STEP items and replaces the data; pulling up requests
 * the next STEP from the current count and appends them. Replies arrive through the two inner
 * request listeners or through receiveRanklistGameList, and download, install, device-connection
 * and app-list callbacks update per-entry states in the shared RankListAdapter. A timer posted
 * after each request ends the refresh animation if no reply comes.
 */
package com.calberio.client.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameListEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestGameListListener;
import com.renmevex.client.game.OnRequestRecommendGameListListener;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.GameIntroductionActivity;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.ViewHelper;
import com.calberio.client.utils.WifiHelper;
import com.calberio.client.view.TouchCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for rank-list replies, remote install and download results, local
 * download changes and app-list changes; changeListener registers and unregisters all of these
 * except the rank-list listener, which is only removed in onDestroy.
 */
public class RanklistFragment extends Fragment implements GameDataManager.RanklistResponseListener,
        OnOperateApplicationListener, OnDownloadListener, DownloadHelper.LoacalDownloadDadaListener,
        GameDataManager.AppListChangeListener {
    /**
     * Holds the application context, not the activity, so adapter callbacks and started activities
     * do not hold on to the activity.
     */
    private Context mContext;
    /**
     * Created in onCreate and passed to every typed-list request; its reply handler only holds the
     * fragment through a soft reference.
     */
    private RanklistFragment.RequestGameListListener mRequestGameListListener;
    private RanklistFragment.RequestRecommendGameList mRequestRecommendGameList;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created in onCreateView, so callbacks arriving before the view exists find it null; several
     * callbacks check for that.
     */
    private RanklistFragment.RankListAdapter mRankListAdapter;
    private BtnClickedListener mBtnClickedListener;
    /**
     * Category key from the arguments. A key containing "ranklist" selects the total rank list,
     * and it is also the key used for the game-list cache.
     */
    private String key;
    /**
     * Fallback that ends the refresh animation and redraws the list when no reply arrives in time;
     * successful replies cancel it with removeCallbacks before they complete the refresh
     * themselves.
     */
    private Runnable mTotalRanklistRunnable = new Runnable() {
        public void run() {
            RanklistFragment.this.mRankListAdapter.notifyDataSetChanged();
            RanklistFragment.this.mPullRefreshListView.onRefreshComplete();
        }
    };
    /**
     * Total number of items reported by the server; -1 means not yet known, so pull-up paging is
     * always allowed until a non-negative total arrives.
     */
    private int mTotalCount = -1;
    private Handler mHandler = new Handler();
    public boolean flag = true;
    /**
     * Tells reply handlers whether to replace the data (pull down) or append a page (pull up); the
     * last pull gesture decides it.
     */
    private boolean isPullDownToRefresh = true;
    private TextView mPopInfo;
    /**
     * Both pull directions pick their request the same way, in this order: a typed list first,
     * then the total rank list, then a recommendation list when a key is set, and otherwise no
     * request.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(RanklistFragment.this.getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(RanklistFragment.this.getResources().getString(R.string.pull_to_refresh_refreshing_label));
            // Set before the request so that the later reply replaces the data instead of
            // appending to it.
            RanklistFragment.this.isPullDownToRefresh = true;
            if(RanklistFragment.this.isTypeList()) {
                GameManagerHttps.getInstance(RanklistFragment.this.getActivity()).requestGameList(CalberioApplication.RECOMMEND_URL, GameChannelManager.getChannelId(RanklistFragment.this.getActivity()), RanklistFragment.this.key, 0, STEP, DeviceManager.getManufacturerKey(RanklistFragment.this.getActivity()), DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH, RanklistFragment.this.mRequestGameListListener);
            } else if(RanklistFragment.this.isRankList()) {
                GameChannelManager.requestTotalRankList(0, STEP, RanklistFragment.this.getActivity());
            } else if(RanklistFragment.this.key != null) {
                GameManagerHttps.getInstance(RanklistFragment.this.getActivity()).requestRecommendGameList(CalberioApplication.RECOMMEND_URL, GameChannelManager.getChannelId(RanklistFragment.this.getActivity()), RanklistFragment.this.key, DeviceManager.getManufacturerKey(RanklistFragment.this.getActivity()), DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH, RanklistFragment.this.mRequestRecommendGameList);
            }

            // Posted even when no request was sent, so the spinner always stops after at most
            // three seconds.
            RanklistFragment.this.mHandler.postDelayed(RanklistFragment.this.mTotalRanklistRunnable, TIME_LIMIT_REQUEST_TOTAL_RANKLIST);
        }

        // Pulling up loads the next page, whose offset is the current adapter count; for example,
        // 40 loaded items with a total of 45 requests offset 40 with size 20.
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(RanklistFragment.this.getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            RanklistFragment.this.isPullDownToRefresh = false;
            // With 45 items loaded and mTotalCount 45 there is nothing more to load, so no request
            // is sent and the spinner is closed after half a second; an unknown total (-1) never
            // takes this branch.
            if(RanklistFragment.this.mTotalCount >= 0 && RanklistFragment.this.mRankListAdapter.getCount() >= RanklistFragment.this.mTotalCount) {
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(RanklistFragment.this.getResources().getString(R.string.no_more_data));
                RanklistFragment.this.mHandler.postDelayed(RanklistFragment.this.mTotalRanklistRunnable, TIME_LIMIT_NO_MORE_DATA);
            } else {
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(RanklistFragment.this.getResources().getString(R.string.pull_to_refresh_refreshing_label));
                if(RanklistFragment.this.isTypeList()) {
                    // Passing getCount() as the offset means the page always starts right after
                    // the last item shown.
                    GameManagerHttps.getInstance(RanklistFragment.this.getActivity()).requestGameList(CalberioApplication.RECOMMEND_URL, GameChannelManager.getChannelId(RanklistFragment.this.getActivity()), RanklistFragment.this.key, RanklistFragment.this.mRankListAdapter.getCount(), STEP, DeviceManager.getManufacturerKey(RanklistFragment.this.getActivity()), DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH, RanklistFragment.this.mRequestGameListListener);
                } else if(RanklistFragment.this.isRankList()) {
                    GameChannelManager.requestTotalRankList(RanklistFragment.this.mRankListAdapter.getCount(), STEP, RanklistFragment.this.getActivity());
                } else if(RanklistFragment.this.key != null) {
                    // Recommendation lists are not paged; a pull-up sends the same request as a
                    // pull-down, and its reply replaces the data.
                    GameManagerHttps.getInstance(RanklistFragment.this.getActivity()).requestRecommendGameList(CalberioApplication.RECOMMEND_URL, GameChannelManager.getChannelId(RanklistFragment.this.getActivity()), RanklistFragment.this.key, DeviceManager.getManufacturerKey(RanklistFragment.this.getActivity()), DeviceManager.isConnected(), CalberioApplication.RECOMMEND_CER_PATH, RanklistFragment.this.mRequestRecommendGameList);
                }

                RanklistFragment.this.mHandler.postDelayed(RanklistFragment.this.mTotalRanklistRunnable, TIME_LIMIT_REQUEST_TOTAL_RANKLIST);
            }
        }
    };
    /**
     * Updates the pull label when the end of the list is reached, for typed lists and the rank
     * list only: it shows "no more data" once the known total is loaded, otherwise the page size.
     */
    PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        public void onLastItemVisible() {
            if(RanklistFragment.this.isTypeList() || RanklistFragment.this.isRankList()) {
                if(RanklistFragment.this.mTotalCount >= 0 && RanklistFragment.this.mRankListAdapter.getCount() >= RanklistFragment.this.mTotalCount) {
                    RanklistFragment.this.mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(RanklistFragment.this.getResources().getString(R.string.no_more_data));
                } else {
                    // The label is formatted with STEP, so it shows the same 20 that each page
                    // request asks for.
                    RanklistFragment.this.mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(RanklistFragment.this.getResources().getString(R.string.format_load_data, new Object[]{Integer.valueOf(STEP)}));
                }
            }

        }
    };
    /**
     * Puts the normal pull-to-refresh label back when the top of the list is reached, because the
     * end-of-list listener may have replaced it.
     */
    PullToRefreshBase.OnFirstItemVisibleListener mOnFirstItemVisibleListener = new PullToRefreshBase.OnFirstItemVisibleListener() {
        public void onFirstItemVisible() {
            if(RanklistFragment.this.isTypeList() || RanklistFragment.this.isRankList()) {
                RanklistFragment.this.mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(RanklistFragment.this.getResources().getString(R.string.pull_to_refresh));
            }

        }
    };
    /**
     * Page size for paging requests and the load label.
     */
    private static final int STEP = 20;
    private String type = "";
    /**
     * Delay in milliseconds before the refresh is closed when there is no more data to load.
     */
    private static final int TIME_LIMIT_NO_MORE_DATA = 500;
    /**
     * Delay in milliseconds before a refresh with no reply is closed by mTotalRanklistRunnable.
     */
    private static final int TIME_LIMIT_REQUEST_TOTAL_RANKLIST = 3000;
    /**
     * Only a successful (state 0) update of the "remote installed app" game list causes a redraw;
     * the adapter then reads entry states again while drawing buttons.
     */
    private GameDataManager.GameInfoListener mGameInfoListener = new GameDataManager.GameInfoListener() {
        @Override
        public void receiveGameInfoList(String gameType, List<GameInfoEntity> gFist,
                int state) {
            TL.d(CalberioApplication.TAG2, "[RankListAdapter.receiveGameInfoList] key:" + gameType + ", state:" + state);
            if (state == 0) {
                // The comparison ignores case, and any other game type is ignored.
                if (gameType.equalsIgnoreCase("remote installed app")) {
                    if (mRankListAdapter != null) {
                        mRankListAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    /**
     * Any connect, disconnect or lost connection starts a fresh pull-down refresh, because
     * refreshData only copies remote install states while a device is connected.
     */
    private DeviceConnectListener mDeviceConnectListener = new DeviceConnectListener() {
        @Override
        public void startConnection(final DeviceEntity device) {
        }

        @Override
        public void checkDeviceStateResult(final DeviceEntity device) {
        }

        @Override
        public void connectionsucceed(final DeviceEntity device) {
            TL.d(CalberioApplication.TAG2, "[RankListAdapter.connectionsucceed]");
            refreshingListView();
        }

        @Override
        public void disconnectSucceed(final DeviceEntity device) {
            TL.d(CalberioApplication.TAG2, "[RankListAdapter.disconnectSucceed]");
            refreshingListView();
        }

        @Override
        public void lossConnection(final DeviceEntity device, int state) {
            TL.d(CalberioApplication.TAG2, "[RankListAdapter.lossConnection]");
            refreshingListView();
        }

		@Override
		public void connectingTimeout(DeviceEntity device, Object customObj) {
		}
    };
	private TouchCallback mTouchCallback;

    /**
     * Optional callback fired on every touch-down in the list; it may be set at any time, since
     * onTouch checks for null.
     */
    public void setTouchCallback(TouchCallback callBack) {
    	mTouchCallback = callBack;
    }
    
    /**
     * The request listeners are built here, before onCreateView, so they exist before
     * initArguments can start the first refresh.
     */
    public void onCreate(Bundle b) {
        super.onCreate(b);
        this.setHasOptionsMenu(true);
        this.mContext = this.getActivity().getApplicationContext();
        this.mRequestGameListListener = new RanklistFragment.RequestGameListListener(this);
        this.mRequestRecommendGameList = new RanklistFragment.RequestRecommendGameList(this);
    }

    /**
     * For typed lists, the loaded data is written back to the game-list cache under the same key
     * before the fragment is destroyed, but only when the list is non-empty and the key is not
     * empty.
     */
    public void onDestroy() {
        List datas;
        if(this.isTypeList() && this.mRankListAdapter != null) {
            datas = this.mRankListAdapter.getData();
            if(datas != null && datas.size() > 0 && StringUtil.isNotEmpty(this.key)) {
                GameDataManager.getInstance().putGameListToCache(this.key, datas);
            }
        }

        // The rank-list listener is removed separately here, since changeListener(false) does not
        // remove it.
        this.changeListener(false);
        GameDataManager.getInstance().removeRanklistResponseListener(this);
        super.onDestroy();
    }

    /**
     * Registration comes first so that no callback is missed while the list is redrawn.
     */
    public void onResume() {
    	changeListener(true);
        if(this.mRankListAdapter != null) {
        	TL.d(CalberioApplication.TAG3, "[RanklistFragment.onResume]");
            this.mRankListAdapter.notifyDataSetChanged();
        }

        // For the total rank list, GameChannelManager decides whether the data is stale, using the
        // id that onStop recorded.
        if(this.isRankList() && GameChannelManager.shouldFreshTotalRankListData()) {
            this.refreshingListView();
        }

        super.onResume();
    }

    public void onStop() {
    	TL.d(CalberioApplication.TAG3, "[RanklistFragment.onStop]");
        changeListener(false);
        // Records the current total rank list id, so that shouldFreshTotalRankListData can compare
        // against it when the fragment resumes.
        GameChannelManager.setLastConnectedTotalRankListId(GameChannelManager.getTotalRankListId());
        // Stops any refresh animation still running; the view may not exist yet if onCreateView
        // was never called.
        if(this.mPullRefreshListView != null) {
            this.mPullRefreshListView.onRefreshComplete();
        }

        super.onStop();
    }

    public void onStart() {
        TL.d(CalberioApplication.TAG3, "[RanklistFragment.onStart]");
        super.onStart();
    }

    public void onPause() {
        TL.d(CalberioApplication.TAG3, "[RanklistFragment.onPause]");
        super.onPause();
    }

    public void onHiddenChanged(boolean hidden) {
        TL.d(CalberioApplication.TAG3, "[RanklistFragment.onHiddenChanged] hidden:" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Registers (true) or unregisters (false) the fragment's callbacks with the download,
     * remote-control, device and game-data managers; it is called from onCreateView, onResume and
     * onStop.
     */
    private void changeListener(boolean isOpen) {
    	if (isOpen) {
            DownloadHelper.getInstance().addLoacalDownloadDadaListener(this);
            RemoteControlManager.getInstance().addOperateApplicationListener(this);
            RemoteControlManager.getInstance().addDownloadListener(this);
            DeviceManager.getInstance(mContext).addDeviceConnectListener(mDeviceConnectListener);
            GameDataManager.getInstance().addGameInfoListener(mGameInfoListener);
            GameDataManager.getInstance().addAppListChangeListener(this);
            // The rank-list response listener is added only for rank lists that are not typed
            // lists, and only onDestroy removes it, so it stays registered while the fragment is
            // stopped.
            if(!isTypeList() && isRankList()) {
                GameDataManager.getInstance().addRanklistResponseListener(this);
            }
        } else {
            DownloadHelper.getInstance().removeLoacalDownloadDadaListener(this);
            RemoteControlManager.getInstance().removeOperateApplicationListener(this);
            RemoteControlManager.getInstance().removeDownloadListener(this);
            DeviceManager.getInstance(mContext).removeDeviceConnectListener(mDeviceConnectListener);
            GameDataManager.getInstance().removeGameInfoListener(mGameInfoListener);
            GameDataManager.getInstance().removeAppListChangeListner(this);
        }
    }

    /**
     * The order matters: the adapter must exist before initArguments, because initArguments may
     * add cached data or start a refresh.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        View vContent = inflater.inflate(R.layout.ranklist_main, parent, false);
        this.mBtnClickedListener = new BtnClickedListener();
        this.mPullRefreshListView = (PullToRefreshListView)vContent.findViewById(R.id.pull_refresh_list);
        this.mRankListAdapter = new RanklistFragment.RankListAdapter(this.getActivity(), this.mBtnClickedListener);
        this.mPopInfo = (TextView)vContent.findViewById(R.id.pop_info);
        // The touch listener returns false, so the list still scrolls and handles clicks after the
        // callback runs.
        mPullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mTouchCallback  != null && event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchCallback.onTouchCallback();
				}
				return false;
			}
        	
        });
        this.mPullRefreshListView.setOnRefreshListener(this.mOnRefreshListener2);
        this.mPullRefreshListView.setOnLastItemVisibleListener(this.mOnLastItemVisibleListener);
        this.mPullRefreshListView.setOnFirstItemVisibleListener(this.mOnFirstItemVisibleListener);
        // BOTH enables pull-down refresh at the top and pull-up paging at the bottom.
        this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored when WifiHelper reports a negative network state.
                if(WifiHelper.getNetworkState(RanklistFragment.this.getActivity()) >= 0) {
                    TL.d(CalberioApplication.TAG2, "[RanklistFragment.OnItemClickListener] position:" + position);
                    // The click position is one ahead of the adapter index, so position 1 opens
                    // item 0.
                    GameListEntity tempGameListEntity = (GameListEntity)RanklistFragment.this.mRankListAdapter.getItem(position - 1);
                    TL.d(CalberioApplication.TAG2, "[RanklistFragment.OnItemClickListener] GameListEntity:" + tempGameListEntity.toString());
                    // The activity is started from the application context, which has no task of
                    // its own.
                    RanklistFragment.this.mContext.startActivity((new Intent(RanklistFragment.this.mContext, GameIntroductionActivity.class)).putExtra("appPackageName", tempGameListEntity.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        this.mPullRefreshListView.setAdapter(this.mRankListAdapter);
        this.initArguments();
        changeListener(true);
        return vContent;
    }

    /**
     * True only when the "type" argument is exactly "type"; an empty or null type gives false.
     */
    private boolean isTypeList() {
        return this.type != null && "type".equals(this.type);
    }

    /**
     * Reads "key" and "type" from the arguments. A cached list for the key is shown at once, with
     * the current time as the last-updated label; with no cached list, a refresh is started.
     * Without arguments nothing is loaded.
     */
    private void initArguments() {
        Bundle b = this.getArguments();
        if(b != null) {
            this.key = b.getString("key");
            List gl = null;
            if(this.key != null) {
                gl = GameDataManager.getInstance().getGameList(this.key);
            }

            // The type is read after the cache lookup, which only needs the key, but before the
            // isTypeList checks below.
            this.type = b.getString("type");
            if(gl != null) {
                this.mRankListAdapter.addData(gl);
                if(this.mPullRefreshListView != null) {
                    String label = DateUtils.formatDateTime(this.getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    this.mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                }
            } else {
                if(!this.isTypeList()) {
                    if(this.isRankList()) {
                        ;
                    }

                    ;
                }
                // Reached whenever no cached list exists for the key, including when the key is
                // null.
                this.refreshingListView();
            }
        }

    }

    /**
     * The rank-list case is chosen by substring, so any key containing "ranklist" counts.
     */
    private boolean isRankList() {
        return this.key != null && this.key.contains("ranklist");
    }

    /**
     * Resets the pull label and forces the list into the pull-from-start refreshing state, so the
     * pending reply is handled as a replacement.
     */
    public void refreshingListView() {
        if(this.mPullRefreshListView != null) {
            this.mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(this.getResources().getString(R.string.pull_to_refresh));
            this.mPullRefreshListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            this.mPullRefreshListView.setRefreshing();
        }

    }

    /**
     * Reply for the total rank list. It is used only when the state is 0 and the reply type
     * contains the current total rank list id; other replies, such as for another rank list, are
     * ignored.
     */
    public void receiveRanklistGameList(String type, List<GameListEntity> gameList, int state, int totalCount) {
        TL.d(CalberioApplication.TAG3, "[RanklistFragment.receiveRanklistGameList] type:" + type + ", state:" + state + ", totalCount:" + totalCount);
        if(state == 0 && type != null && type.contains(GameChannelManager.getTotalRankListId())) {
            TL.d(CalberioApplication.TAG3, "[RanklistFragment.receiveRanklistGameList] refresh rank game list. type:" + type);
            // A negative total leaves the previous total unchanged, so paging limits keep working.
            if(totalCount >= 0) {
                this.mTotalCount = totalCount;
            }

            // Cancels the three-second fallback, because this reply completes the refresh itself.
            this.mHandler.removeCallbacks(this.mTotalRanklistRunnable);
            this.mPullRefreshListView.onRefreshComplete();
            // A pull-down reply replaces the list, and a pull-up reply appends the next page after
            // the existing items.
            if(this.isPullDownToRefresh) {
                this.mRankListAdapter.modifyData(gameList);
            } else {
                this.mRankListAdapter.addData(gameList);
            }

            this.mRankListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Handles a remote download result for a package shown in this list; packages not in the list
     * are ignored.
     */
    public void onDownloadCallback(String packageName, int result) {
        GameListEntity tempGameListEntity = this.mRankListAdapter.getGameListInfo(packageName);
        if(tempGameListEntity != null) {
            GameInfoEntity tempGameInfoEntity = new GameInfoEntity();
            ViewHelper.copyGameListInfoToGameInfo(tempGameInfoEntity, tempGameListEntity);
            // The cache entry for the remote installed game is written before the result is
            // checked, so it is updated even for failures.
            GameDataManager.getInstance().putGameInfoToCache(GameDataManager.getGameKeyRemoteInstalled(tempGameInfoEntity.getPackageName()), tempGameInfoEntity);
            // Result 0 sets state 4. A negative result other than -3 resets the state to 0.
            // Positive results and -3 leave the state as it was.
            if(result == 0) {
                tempGameListEntity.setState(4);
                this.mRankListAdapter.notifyDataSetChanged();
            } else if(result < 0 && -3 != result) {
                tempGameListEntity.setState(0);
                this.mRankListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Maps install results to entry states: 0 becomes 3, 1 stays 1, and -1 becomes 2; any other
     * value leaves the state unchanged but still redraws the list.
     */
    public void onInstallApplicationCallback(String packageName, int state) {
        GameInfoEntity tempGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(GameDataManager.getGameKeyRemoteInstalled(packageName));
        GameListEntity tempGameListEntity = this.mRankListAdapter.getGameListInfo(packageName);
        // Packages that are not shown in this list are ignored before any cache work is done.
        if(tempGameListEntity == null) {
            return;
        }
        // A cache entry copied from the list entry is created only if none exists yet, so existing
        // cached info is not overwritten.
        if(tempGameInfoEntity == null) {
            GameInfoEntity cacheGameInfoEntity = new GameInfoEntity();
            ViewHelper.copyGameListInfoToGameInfo(cacheGameInfoEntity, tempGameListEntity);
            GameDataManager.getInstance().putGameInfoToCache(GameDataManager.getGameKeyRemoteInstalled(cacheGameInfoEntity.getPackageName()), cacheGameInfoEntity);
        }

        if(state == 0) {
            tempGameListEntity.setState(3);
        } else if(1 == state) {
            tempGameListEntity.setState(1);
        } else if(-1 == state) {
            tempGameListEntity.setState(2);
        }

        this.mRankListAdapter.notifyDataSetChanged();
    }

    public void onUninstallApplicationCallback(String packageName, int state) {
    }

    /**
     * Called when local download data changes; the list is redrawn so the operate buttons show the
     * new state.
     */
    public void onChange() {
        if(this.mRankListAdapter != null) {
            TL.d(CalberioApplication.TAG3, "[RanklistFragment.LoacalDownloadDadaListener.onChange]");
            this.mRankListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * With flag true, shows the message for showId and hides the list. INVISIBLE keeps the list's
     * space in the layout. With flag false, the list is shown again.
     */
    public void showPopInfo(int showId, boolean flag) {
        if(flag) {
        	mPopInfo.setText(showId);
            this.mPopInfo.setVisibility(View.VISIBLE);
            this.mPullRefreshListView.setVisibility(View.INVISIBLE);
        } else {
            this.mPopInfo.setVisibility(View.INVISIBLE);
            this.mPullRefreshListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The parameters are not used; every change copies the remote install states into the entries
     * again and then invalidates the list view.
     */
    public void onAppListChangeCallback(int error, String appListKey,
            List<GameInfoEntity> gameList, List<GameInfoEntity> allApplications) {
        this.mRankListAdapter.refreshData();
        this.mRankListAdapter.notifyDataSetInvalidated();
    }

    /**
     * One instance is shared by every row's operate button, and getView sets the button id to the
     * row position, which this listener reads back.
     */
    public class BtnClickedListener implements View.OnClickListener {
        public void onClick(View v) {
            TL.d(CalberioApplication.TAG2, "[RanklistFragment.BtnClickedListener] v.getid:" + v.getId());
            // the button id holds the list position, set in getView
            GameListEntity tempGameListEntity = (GameListEntity)RanklistFragment.this.mRankListAdapter.getItem(v.getId());
            TL.d(CalberioApplication.TAG2, tempGameListEntity.toString());
            ViewHelper.handleGameOperateButtonEvent(RanklistFragment.this.getActivity(), tempGameListEntity, false, false);
        }
    }

    /**
     * Reply handler for recommendation lists. It holds the fragment through a soft reference and
     * does nothing once the reference has been cleared.
     */
    class RequestRecommendGameList implements OnRequestRecommendGameListListener {
        private SoftReference<RanklistFragment> softRf;

        public RequestRecommendGameList(RanklistFragment rf) {
            this.softRf = new SoftReference(rf);
        }

        public void onReceiveRecommendGameList(String type, List<GameListEntity> gl, int state) {
            RanklistFragment rf = this.softRf.get();
            if(rf != null) {
                if(state == 0) {
                    // Only replies whose type equals the key, ignoring case, are used.
                    // Recommendation data always replaces the list, whatever the last pull
                    // direction was.
                    if(rf.key != null && type.equalsIgnoreCase(rf.key)) {
                        rf.mHandler.removeCallbacks(rf.mTotalRanklistRunnable);
                        rf.mPullRefreshListView.onRefreshComplete();
                        rf.mRankListAdapter.modifyData(gl);
                        rf.mRankListAdapter.notifyDataSetChanged();
                    }
                } else if(-4 == state) {
                	RanklistFragment.this.showPopInfo(R.string.network_unvaliable, true);
                } else {
                	RanklistFragment.this.showPopInfo(R.string.unknown_error, true);
                }
            }

        }
    }

    /**
     * Reply handler for typed game lists. Like the rank-list path, it keeps the total count and
     * either replaces or appends data depending on the last pull direction.
     */
    class RequestGameListListener implements OnRequestGameListListener {
        private SoftReference<RanklistFragment> softRf;

        public RequestGameListListener(RanklistFragment rf) {
            this.softRf = new SoftReference(rf);
        }

        /**
         * Unlike the recommendation handler, the reply type is not compared with the key, so any
         * successful reply is applied to the list.
         */
        public void onReceiveGameList(List<GameListEntity> gl, String type, int state, int totalCount) {
            RanklistFragment rf = this.softRf.get();
            if(rf != null) {
                if(state == 0) {
                    // A negative total keeps the previous value, so a reply without a total does
                    // not reset the paging limit.
                    if(totalCount >= 0) {
                        rf.mTotalCount = totalCount;
                    }

                    rf.mHandler.removeCallbacks(rf.mTotalRanklistRunnable);
                    rf.mPullRefreshListView.onRefreshComplete();
                    if(rf.isPullDownToRefresh) {
                        rf.mRankListAdapter.modifyData(gl);
                    } else {
                        rf.mRankListAdapter.addData(gl);
                    }

                    rf.mRankListAdapter.notifyDataSetChanged();
                } else if(-4 == state) {
                    RanklistFragment.this.showPopInfo(R.string.network_unvaliable, true);
                } else {
                    RanklistFragment.this.showPopInfo(R.string.unknown_error, true);
                }
            }

        }
    }

    /**
     * Holds the rows as a list of GameListEntity and draws each row with an icon, a name, size and
     * download count, and an operate button whose look ViewHelper sets from the entry state.
     */
    public static class RankListAdapter extends BaseAdapter {
        private List<GameListEntity> datas = new ArrayList();
        private Context context;
        private RanklistFragment.BtnClickedListener mBtnClickedListener;
        /**
         * Icons show a default image while loading, when the URI is empty and when loading fails.
         * Images use RGB_565, are cached in memory and on disk, use the image proxy as downloader
         * extra and are drawn with rounded corners of radius 10.
         */
        private DisplayImageOptions defaultOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.default_icon_158_158).showImageForEmptyUri(R.drawable.default_icon_158_158).showImageOnFail(R.drawable.default_icon_158_158).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).extraForDownloader(CalberioApplication.IMAGE_PROXY).displayer(new RoundedBitmapDisplayer(10)).build();

        public RankListAdapter(Context context, RanklistFragment.BtnClickedListener bcl) {
            this.context = context;
            this.mBtnClickedListener = bcl;
        }

        /**
         * Returns the first entry whose package name matches, ignoring case, or null when none
         * matches.
         */
        public GameListEntity getGameListInfo(String packageName) {
            if(this.datas != null) {
                Iterator iterator = this.datas.iterator();

                while(iterator.hasNext()) {
                    GameListEntity entity = (GameListEntity)iterator.next();
                    if(packageName.equalsIgnoreCase(entity.getPackageName())) {
                        return entity;
                    }
                }
            }

            return null;
        }

        /**
         * Stores the given list itself, not a copy, so later addData calls append to that list.
         */
        public void modifyData(List<GameListEntity> data) {
            this.datas = data;
            this.refreshData();
            this.notifyDataSetChanged();
        }

        /**
         * A null page is only logged and leaves the data unchanged; otherwise the page is appended
         * and the states are copied from the remote install list.
         */
        public void addData(List<GameListEntity> data) {
            if(data == null) {
                TL.d(CalberioApplication.TAG2, "[RankListAdapter.addData] data is null!");
            } else {
                this.datas.addAll(data);
                this.refreshData();
                this.notifyDataSetChanged();
            }

        }
        
        /**
         * Does nothing unless a device is connected. For each entry, it copies the state of the
         * first remote installed game with the same package name; entries with no match keep their
         * state.
         */
        public void refreshData() {
        	 if (DeviceManager.isConnected()) {
        		 for ( GameListEntity entity : datas ) {
        			 List<GameInfoEntity> remoteGameList =
        	                    GameDataManager.getInstance().getGamesInstaledList("remote installed app");
        			 if (remoteGameList != null && remoteGameList.size() > 0) {
        				 for (GameInfoEntity remoteGame : remoteGameList) {
        					 // The match is case-sensitive here, while getGameListInfo ignores
        					 // case.
        					 if (remoteGame.getPackageName().equals(entity.getPackageName())) {
        						 entity.setState(remoteGame.getState());
        						 break ;
        					 }
        				 }
        			 }
        		 }
        	 }
        }

        @SuppressWarnings("unused")
		private void addData(GameListEntity entity) {
            if(entity != null) {
                this.datas.add(entity);
            }
        }

        public List<GameListEntity> getData() {
            return this.datas;
        }

        /**
         * Positions past the end fall back to the first entry, so a list of 3 asked for position 5
         * returns item 0; an empty list throws.
         */
        public GameListEntity getData(int pos) {
            return pos < this.datas.size()?this.datas.get(pos):this.datas.get(0);
        }

        public int getCount() {
            return this.datas.size();
        }

        /**
         * Unlike getData(int), out-of-range positions are not redirected to item 0.
         */
        public Object getItem(int position) {
            return this.datas.get(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        /**
         * Row views are reused through the ViewHolder stored in the view tag, so only new views
         * are inflated and searched for their children.
         */
        @SuppressLint({"DefaultLocale"})
        public View getView(int position, View convertView, ViewGroup parent) {
            RanklistFragment.RankListAdapter.ViewHolder mViewHolder = null;
            if(convertView != null) {
                mViewHolder = (RanklistFragment.RankListAdapter.ViewHolder)convertView.getTag();
            } else {
                mViewHolder = new RanklistFragment.RankListAdapter.ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.search_list_item, parent, false);
                mViewHolder.icon = (ImageView)convertView.findViewById(R.id.search_icon);
                mViewHolder.title = (TextView)convertView.findViewById(R.id.search_title);
                mViewHolder.type = (TextView)convertView.findViewById(R.id.search_type);
                mViewHolder.op = (Button)convertView.findViewById(R.id.search_operate);
                convertView.setTag(mViewHolder);
            }

            // The button id is set to the row position so that BtnClickedListener can look up the
            // entry, and it is reset on every bind because row views are reused.
            mViewHolder.op.setId(position);
            mViewHolder.op.setOnClickListener(this.mBtnClickedListener);
            GameListEntity tempGameListEntity = this.getData(position);
            ViewHelper.updateGameOperateButton(this.context, mViewHolder.op, tempGameListEntity, false, false);
            CalberioApplication.getImageLoader(this.context).displayImage(tempGameListEntity.getIconUrl(), mViewHolder.icon, this.defaultOptions);
            mViewHolder.title.setText(tempGameListEntity.getName());
            // The byte size is divided by 1024 as a whole number to get kilobytes and then by
            // 1024.0 to get megabytes; for example, 5,767,168 bytes gives 5632 and then "5.5M",
            // and the download count follows the separator.
            String downloadInfo = String.format("%.1fM | %s" + this.context.getResources().getString(R.string.num_downloads), new Object[]{Double.valueOf(tempGameListEntity.getSize() / 1024L / 1024.0D), String.valueOf(tempGameListEntity.getDownloads())});
            mViewHolder.type.setText(downloadInfo);
            return convertView;
        }

        /**
         * Caches the row's child views, so getView does not look them up again when it reuses a
         * view.
         */
        static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView type;
            Button op;

            ViewHolder() {
            }
        }
    }
}
