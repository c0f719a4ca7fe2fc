/*
 * Shows a grid of game categories fetched over HTTPS and opens a game list for the tapped
 * category. onCreate attaches a refresh listener to the pull-to-refresh grid that calls
 * requestGameType, then calls setRefreshing so the first load also goes through that listener. The
 * callback either hands the list to the adapter or swaps the grid for the popInfo message via
 * showPopInfo. onResume uses the grid's visibility to decide whether to retry after an earlier
 * error. Each cell's ViewHolder keeps its GameTypeEntity so the one shared click listener can
 * build the Intent for GameListActivity.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.GameTypeEntity;
import com.renmevex.client.game.OnRequestGameTypeListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.utils.WifiHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.util.List;

public class ClassificationGameActivity extends GDActivity {

    private ClassficationGameAdapter mClassficationGameAdapter;
    private PullToRefreshGridView mPullToRefreshGridView;
    private TextView popInfo;

    /**
     * Shared by every cell icon: one placeholder for loading, empty URI and failure, RGB_565
     * bitmaps, memory and disk caching, an extra object passed to the downloader, and corners
     * rounded with radius 10.
     */
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon_158_158).showImageForEmptyUri(R.drawable.default_icon_158_158) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.default_icon_158_158).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).extraForDownloader(CalberioApplication.IMAGE_PROXY)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_classification_game);
        setTitle(R.string.game_classification);

        popInfo = (TextView) findViewById(R.id.pop_info);
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.classfication_game_grid);
        // Starts with the grid shown and the message hidden; the 1 is never read, because
        // showPopInfo uses resid only when show is true.
        showPopInfo(1, false);
        // A transparent selector removes the grid's default highlight on pressed cells.
        mPullToRefreshGridView.getRefreshableView().setSelector(R.drawable.transparent);
        mClassficationGameAdapter = new ClassficationGameAdapter();
        mPullToRefreshGridView.setAdapter(mClassficationGameAdapter);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Runs on every pull and on every setRefreshing call, so each one sends a fresh
                // request with the channel id, manufacturer key and connection state.
                GameManagerHttps.getInstance(getApplicationContext()).requestGameType(CalberioApplication.RECOMMEND_URL, GameChannelManager
                        .getChannelId(getApplicationContext()), DeviceManager.getManufacturerKey(getApplicationContext()), DeviceManager
                        .isConnected(), CalberioApplication.RECOMMEND_CER_PATH, new OnRequestGameTypeListener() {

                    @Override
                    public void onReceiveGameType(List<GameTypeEntity> gameTypes, int result) {
                        // Result 0 is success, -4 shows the network message, and any other code
                        // shows the generic error; in every case onRefreshComplete below stops the
                        // refresh indicator.
                        if (result == 0) {
                            showPopInfo(1, false);
                            // The adapter keeps this list reference itself, and
                            // notifyDataSetChanged makes the grid rebind its cells.
                            mClassficationGameAdapter.setData(gameTypes);
                            mClassficationGameAdapter.notifyDataSetChanged();
                        } else if (-4 == result) {
                            showPopInfo(R.string.network_unvaliable, true);
                        } else {
                            showPopInfo(R.string.unknown_error, true);
                        }
                        mPullToRefreshGridView.onRefreshComplete();
                    }

                });
            }

        });
        // The first load uses the same listener as a manual pull, so there is one request path.
        mPullToRefreshGridView.setRefreshing();
    }

    @Override
    protected void onResume() {
        // The grid is hidden only by showPopInfo(..., true), so a hidden grid means the last
        // attempt failed or no network was found. Only in that case is a retry started. After
        // onCreate the grid is still visible, so the first resume does not send a second request.
        if (!WifiHelper.isMobileConnected(getApplicationContext()) && !WifiHelper.isWifiAvailable(getApplicationContext())) {
            showPopInfo(R.string.network_unvaliable, true);
        } else {
            if (mPullToRefreshGridView.getVisibility() != View.VISIBLE) {
                showPopInfo(1, false);
                mPullToRefreshGridView.setRefreshing();
            }
        }

        super.onResume();
        // Paired with the stop broadcast in onStop, which is sent only when isAppOnForeground
        // reports false.
        sendBroadcast(new Intent("com.renmevex.start.timer"));
        // Page tracking starts here and ends in onPause under the same class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isAppOnForeground()) {
            sendBroadcast(new Intent("com.renmevex.stop.timer"));
        }
    }

    /**
     * Switches between the message and the grid. INVISIBLE keeps the grid's layout space, and
     * resid is read only when show is true.
     */
    private void showPopInfo(int resid, boolean show) {
        if (show) {
            popInfo.setText(resid);
            popInfo.setVisibility(View.VISIBLE);
            mPullToRefreshGridView.setVisibility(View.INVISIBLE);
        } else {
            mPullToRefreshGridView.setVisibility(View.VISIBLE);
            popInfo.setVisibility(View.INVISIBLE);
        }

    }

    class ClassficationGameAdapter extends BaseAdapter {

        private List<GameTypeEntity> gameTypes;

        public void setData(List<GameTypeEntity> gameTypes) {
            this.gameTypes = gameTypes;
        }

        @Override
        public int getCount() {
            // Returns 0 until the first successful load, so getView is never asked for a row of a
            // null list.
            return gameTypes == null ? 0 : gameTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell already carries its ViewHolder in the tag, so the child views are
            // looked up only when a cell is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(ClassificationGameActivity.this).inflate(R.layout.classification_game_item, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.iconV = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.gameClassificationV = (TextView) convertView.findViewById(R.id.type);
            }
            GameTypeEntity gameType = gameTypes.get(position);
            // Set on every bind so that a recycled cell's click reads the entity for its current
            // position, not the one it was first bound to.
            viewHolder.gameType = gameType;
            convertView.setOnClickListener(mBtnClickedListener);
            CalberioApplication.getImageLoader(getApplicationContext()).displayImage(gameType.getImageUrl(), viewHolder.iconV, defaultOptions);
            viewHolder.gameClassificationV.setText(gameType.getName());
            return convertView;
        }

        class ViewHolder {
            public ImageView iconV;
            public TextView gameClassificationV;
            public GameTypeEntity gameType;
        }

        View.OnClickListener mBtnClickedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the holder that getView stored in the tag. It passes the category id under
                // "key" and the literal "type" under "type", and sets the category name as the
                // action bar title extra for GameListActivity.
                if (v.getTag() != null && v.getTag() instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    GameTypeEntity gameType = viewHolder.gameType;
                    TL.d(CalberioApplication.TAG3, "game type name:" + gameType.getName());
                    startActivity(
                            new Intent(ClassificationGameActivity.this, GameListActivity.class).putExtra("key", gameType.getId()).putExtra("type", "type")
                                    .putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", gameType.getName()));

                }

            }
        };
    }
}
