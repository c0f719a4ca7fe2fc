/*
 * Runs the screen that, while a remote device is connected, asks it to scan for removable data and
 * then to clean it, showing progress and results in a CleanTopView panel, and that links to the
 * game update and game management screens, each marked with a red dot. Every scan or clean request
 * starts the panel animation, sends the request through RemoteControlManager and posts a timeout
 * runnable on the shared handler. The matching result callback cancels that runnable, so the
 * timeout only shows an error when no answer arrives. The scanFaile flag, set by a failed or
 * timed-out scan and cleared by a successful one, decides whether the clean button rescans or
 * cleans. Listeners are added in onResume and taken off across onPause, onStop and onDestroy.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.OnRequestCleanDeviceListener;
import com.renmevex.client.remote.OnRequestScanningListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.Utils;
import com.calberio.client.view.CleanTopView;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceCleanActivity extends GDActivity implements View.OnClickListener,
        OnRequestScanningListener, OnOperateApplicationListener, OnRequestCleanDeviceListener,
        DeviceConnectListener, OnDownloadListener, GameDataManager.AppListChangeListener {
    /**
     * Delay in milliseconds (8000) before mScanRunnable or mCleanRunnable reports a failure if no
     * result callback has cancelled it.
     */
    private static final int TIMEOUT = 8 * 1000;
    /**
     * True after a scan reported -1 or timed out; onClick then repeats the scan instead of
     * cleaning, and a successful scan resets it.
     */
    private boolean scanFaile = false;
    /**
     * Created with the activity on the UI thread, so the timeout runnables run there and can
     * change the panel directly.
     */
    private Handler handler = new Handler();

    private CleanTopView cleanPanel;

    private RelativeLayout layoutUpdate;
    private RelativeLayout layoutManage;

    private ImageView updateRedDot;
    private ImageView manageRedDot;
    private Button cleanDevice;

    /**
     * Size from the last successful scan, or 0 when nothing was found; it is shown in the toast
     * once the device confirms the clean.
     */
    private long rubbishSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_clean_device);

        initView();
        freshTitle();
        refreshUpdateItem();
    }

    /**
     * Called at creation and after each install callback: a connected device is scanned again,
     * otherwise the panel is hidden because there is nothing to clean.
     */
    private void refreshUpdateItem() {
        if (isConnected()) {

            requestRubbishData();

        } else {
            cleanPanel.setVisibility(View.GONE);
        }
    }

    private void requestRubbishData() {
        // The panel animation starts before the request is sent, and the timeout is posted last so
        // onScanResult can cancel it.
        cleanPanel.startScanning();
        RemoteControlManager.getInstance().requestScanDevice(
                DeviceManager.getConnectedDevice().getIpAddress());
        handler.postDelayed(mScanRunnable, TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result listeners are added on every resume and removed in onPause, so scan and clean
        // results are only handled while the screen is in front.
        RemoteControlManager.getInstance().addRequestCleanListener(this);
        RemoteControlManager.getInstance().addRequestScanningListener(this);
        // Unlike the result listeners, this one is removed in onStop rather than onPause, and the
        // device listener in onDestroy.
        GameDataManager.getInstance().addAppListChangeListener(this);
        DeviceManager.getInstance(getApplicationContext()).addDeviceConnectListener(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // Rechecked on every resume because the list may have changed while another screen was
        // shown.
        updateRedDot();
        // Paired with the stop broadcast in onStop, which is only sent when the app has left the
        // foreground.
        sendBroadcast(new Intent("com.renmevex.start.timer"));
    }

    /**
     * 更新需要升级，或者有游戏正在下载时图标上的小红点
     */
    private void updateRedDot() {
        if (isNeedUpdate()) {
            updateRedDot.setVisibility(View.VISIBLE);
        } else {
            updateRedDot.setVisibility(View.GONE);
        }
        if (isDownloading()) {
            manageRedDot.setVisibility(View.VISIBLE);
        } else {
            manageRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RemoteControlManager.getInstance().removeRequestCleanListener(this);
        RemoteControlManager.getInstance().removeRequestScanningListener(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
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
        DeviceManager.getInstance(getApplicationContext()).removeDeviceConnectListener(this);
    }

    private void initView() {
        cleanPanel = (CleanTopView) findViewById(R.id.clean_pannel);
        layoutUpdate = (RelativeLayout) findViewById(R.id.layout_update_game);
        layoutManage = (RelativeLayout) findViewById(R.id.layout_manage_game);
        updateRedDot = (ImageView) findViewById(R.id.update_red_dot);
        manageRedDot = (ImageView) findViewById(R.id.manage_red_dot);
        cleanDevice = (Button) findViewById(R.id.btn_clean_device);

        layoutUpdate.setOnClickListener(this);
        layoutManage.setOnClickListener(this);
        cleanDevice.setOnClickListener(this);
    }

    /**
     * The title names the remote device when connected and the phone otherwise, matching the list
     * that isNeedUpdate and isDownloading read.
     */
    private void freshTitle() {
        if (isConnected()) {
            setTitle(getResources().getString(R.string.my_tv));
        } else {
            setTitle(getResources().getString(R.string.my_phone));
        }
    }

    /**
     * Reads the remote or local installed list depending on the connection and returns true if any
     * entry has state 5; a null or empty list gives false. The loop does not stop at the first
     * match, so every entry is checked.
     */
    private boolean isNeedUpdate() {
        boolean result = false;
        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        if (isConnected()) {
            gameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
        } else {
            gameList = GameDataManager.getInstance().getGamesInstaledList("local installed app");
        }
        if (null == gameList || gameList.size() == 0) {
            return false;
        }

        for (GameInfoEntity gameInfo : gameList) {
            // 5: needs update
            if (gameInfo.getState() == 5) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same lookup as isNeedUpdate, but true when any entry has state 4.
     */
    private boolean isDownloading() {
        boolean result = false;
        List<GameInfoEntity> gameList = new ArrayList<GameInfoEntity>();

        if (isConnected()) {
            gameList = GameDataManager.getInstance().getGamesInstaledList("remote installed app");
        } else {
            gameList = GameDataManager.getInstance().getGamesInstaledList("local installed app");
        }
        if (null == gameList || gameList.size() == 0) {
            return false;
        }

        for (GameInfoEntity gameInfo : gameList) {
            // 4: downloading
            if (gameInfo.getState() == 4) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_update_game:
            // Request codes 1 and 2 are not acted on here: onActivityResult only calls the
            // superclass.
            startActivityForResult(new Intent(this, GamesUpdateActivity.class), 1);
            break;
        case R.id.layout_manage_game:
            startActivityForResult(new Intent(this, GamesManageActivity.class), 2);
            break;
        case R.id.btn_clean_device:
            // After a failed scan there is no size to clean, so the button scans again; otherwise
            // it asks the device to clean and arms the clean timeout.
            if (scanFaile) {
                cleanPanel.startScanning();
                RemoteControlManager.getInstance().requestScanDevice(
                        DeviceManager.getConnectedDevice().getIpAddress());
                handler.postDelayed(mScanRunnable, TIMEOUT);
            } else {
                cleanPanel.cleanningDevice();
                RemoteControlManager.getInstance().requestCleanDevice(
                        DeviceManager.getConnectedDevice().getIpAddress(), "");
                handler.postDelayed(mCleanRunnable, TIMEOUT);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The timeout is cancelled first for every code. Code 1 with a non-zero size shows that size,
     * and a zero size shows the empty state. Code -1 shows the scan error. Any other code leaves
     * the panel and scanFaile unchanged.
     */
    @Override
    public void onScanResult(long size, int errorCode) {
        handler.removeCallbacks(mScanRunnable);
        if (errorCode == 1) {
            if (size != 0) {
                this.rubbishSize = size;
                cleanPanel.finishScanning(size);
            } else {
                this.rubbishSize = 0;
                cleanPanel.setNoRubbish();
            }
            scanFaile = false;
        } else if (errorCode == -1) {
            cleanPanel.error(R.string.scann_fail);
            handler.removeCallbacks(mScanRunnable);
            scanFaile = true;
        }
    }

    /**
     * Fires 8 s after a scan request that got no result and sets scanFaile, so the next button
     * press rescans.
     */
    Runnable mScanRunnable = new Runnable() {

        @Override
        public void run() {
            cleanPanel.error(R.string.scann_fail);
            scanFaile = true;
        }
    };

    /**
     * Fires 8 s after a clean request with no answer. It does not touch scanFaile, so the next
     * press tries cleaning again.
     */
    Runnable mCleanRunnable = new Runnable() {

        @Override
        public void run() {
            cleanPanel.error(R.string.clean_fail);
        }
    };

    /**
     * Code 17 shows the empty state and a toast with the scanned size, for example "already
     * cleaned" followed by the converted rubbishSize. Code -17 shows the clean error. Both cancel
     * the clean timeout. Any other code leaves it pending, so the panel reports a clean failure
     * after 8 s.
     */
    @Override
    public void onRequestCleanDeviceResult(int errorCode) {
        if (errorCode == 17) {
            cleanPanel.setNoRubbish();
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.already_clean)
                            + Utils.convertSize(rubbishSize), Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(mCleanRunnable);
        } else if (errorCode == -17) {
            cleanPanel.error(R.string.clean_fail);
            handler.removeCallbacks(mCleanRunnable);
        }
    }

    private boolean isConnected() {
        return DeviceManager.isConnected();
    }

    /**
     * A new connection shows the panel again and starts a fresh scan with its own timeout.
     */
    @Override
    public void connectionsucceed(DeviceEntity device) {
        cleanPanel.setVisibility(View.VISIBLE);
        cleanPanel.startScanning();
        RemoteControlManager.getInstance().requestScanDevice(
                DeviceManager.getConnectedDevice().getIpAddress());
        handler.postDelayed(mScanRunnable, TIMEOUT);
    }

    @Override
    public void lossConnection(DeviceEntity device, int reason) {
        cleanPanel.setVisibility(View.GONE);
        cleanPanel.error(R.string.scann_fail);
        // Both timeouts are cancelled so neither fires later on the now hidden panel.
        handler.removeCallbacks(mCleanRunnable);
        handler.removeCallbacks(mScanRunnable);
    }

    @Override
    public void onInstallApplicationCallback(String packageName, int state) {
        refreshUpdateItem();
    }

    @Override
    public void onUninstallApplicationCallback(String packageName, int state) {
    }

    @Override
    public void onDownloadCallback(String packageName, int progress) {
        // Any progress in the range 0 to 100 shows the manage dot. A value outside it, such as -1
        // or 101, hides the dot.
        if (progress >= 0 && progress <= 100) {
            manageRedDot.setVisibility(View.VISIBLE);
        } else {
            manageRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void connectingTimeout(DeviceEntity device, Object extra) {
    }

    @Override
    public void startConnection(DeviceEntity device) {
    }

    @Override
    public void disconnectSucceed(DeviceEntity device) {
    }

    @Override
    public void onAppListChangeCallback(int error, String appListKey,
            List<GameInfoEntity> gameList, List<GameInfoEntity> allApplications) {
        // Any change to an app list recomputes both red dots from the current lists.
        updateRedDot();
    }

    @Override
    public void checkDeviceStateResult(DeviceEntity device) {
    }

}
