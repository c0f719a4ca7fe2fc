/*
 * Runs in the background to tie the phone to a connected TV box: onCreate registers this object
 * and several inline callbacks with the remote control, device, game data and auto-config
 * managers, and each later event arrives through one of those callbacks. Connection events record
 * a usage log, pick a port and proxy, refresh the box's app list and may open the auto-config
 * screen for the game already running on the TV. The fields nowPackage and lastPackage are shared
 * by the open-application callback, connectionsucceed and the COM.ACTION.GAMECLOSE broadcast,
 * which together decide when to open that screen for a newly launched game. A per-minute timer,
 * started and stopped by broadcasts, keeps today's usage in preferences and reports an hour-of-use
 * task. Payment requests from the TV go to the cashier, and the result is sent back to the TV. The
 * static vibrate, vibrates and playSound helpers do nothing until onStartCommand has set the
 * static vibrator, sound pool and preferences.
 */
package com.calberio.client.server;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.remote.OnCalibrationListener;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnInputListener;
import com.renmevex.client.remote.OnOpenRemoteApplicationListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.OnPayMessageListener;
import com.renmevex.client.remote.OnSMSLisenter;
import com.renmevex.client.remote.OnScreenshotListener;
import com.renmevex.client.remote.OnSynthesisPayMessageListener;
import com.renmevex.client.remote.OrderEntity;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.LoginManager;
import com.calberio.autoconfig.control.Constants;
import com.calberio.autoconfig.control.GameModeManager;
import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.autoconfig.control.OnSoundListener;
import com.calberio.autoconfig.control.OnVibrationListener;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.TL;
import com.calberio.cashier.PayCashierEngine;
import com.calberio.cashier.callback.CalberioCashierCallBack;
import com.calberio.client.CalberioApplication;
import com.calberio.client.activity.AutoConfigMainActivity;
import com.calberio.client.activity.GyroscopeCalibrationActivity;
import com.calberio.client.activity.LossConnectionActivity;
import com.calberio.client.activity.RemoteControlActivity;
import com.calberio.client.activity.TVInputActivity;
import com.calberio.client.data.collection.ClientService;
import com.calberio.client.data.collection.ConnectTVLog;
import com.calberio.client.data.collection.DeviceInfo;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.utils.DeviceHelper;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.calberio.client.utils.WifiHelper;
import com.calberio.client.view.BottomDialogView;
import com.calberio.client.view.RenmevexAlertDialog;
import com.umeng.socialize.utils.Log;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The service registers itself as the SMS, device-connection, game-info, sound and vibration
 * listener in onCreate, and as the input listener in onStartCommand. It has no binder, so it only
 * lives as a started service.
 */
public class RenmevexService extends Service implements OnInputListener, OnSMSLisenter, DeviceConnectListener,
        GameDataManager.GameInfoListener, OnVibrationListener, OnSoundListener {

    /**
     * Static so the static vibrate and sound helpers can read the switches without an instance. It
     * is set only in onStartCommand, so it stays null until the service has received its first
     * start command.
     */
    private static SavePreferencesData savePreferencesData = null;
    /**
     * The cashier's resultCode is matched against these three values in callPay; any other code
     * falls into the default branch and is reported to the TV as "-3".
     */
    public static final int PAY_CODE_SUCCESS = 0;
    public static final int PAY_CODE_FAIL = 1;
    public static final int PAY_CODE_CANCEL = 2;
    /**
     * Created once in initRemoteControl and kept in a field so that onDestroy can remove exactly
     * the instance that was added.
     */
    private OnSynthesisPayMessageListener mOnSynthesisPayMessageListener = null;
    /**
     * Both timer actions are handled by TimerBroadcastReceiver, which also stops the timer on
     * screen off; a start while the timer already runs is ignored.
     */
    public static final String ACTION_START_TIMER = "com.renmevex.start.timer";
    public static final String ACTION_SOTP_TIMER = "com.renmevex.stop.timer";
    /**
     * The action for finishServiceReceiver, which saves usage, releases the device and remote
     * control managers, stops the timer and then stops the service.
     */
    public static final String ACTION_FINISH_SERVICE = "com.renmevex.finish.service.action";

    /**
     * True only when the stored auto-config mode is 1. It lets the reconnect button and the
     * connect-timeout path go ahead even when Wi-Fi is not available.
     */
    private boolean isOpenDebugMode = false;
    /**
     * Static and set lazily in onStartCommand, so once set it is kept even if the service is
     * created again.
     */
    private static Vibrator vib;
    /**
     * onDestroy releases the pool and sets it to null, so playSound does nothing until a new start
     * command builds and loads a fresh pool.
     */
    private static SoundPool soundPool;
    private DeviceManager mDeviceManager;
    /**
     * Built lazily by showReconnectDeviceDialog and reused. startConnection and connectionsucceed
     * update it while it exists, and dismissLossDeviceDialog drops it.
     */
    private RenmevexAlertDialog lossDeviceDialog;
    private RenmevexAlertDialog noWifiDialog;
    /**
     * Assigned in onCreate before initAutoConfig, which passes it to GameModeManager.init; the
     * dialog and toast callbacks also read it.
     */
    private Context context;
    /**
     * The timer and its task are both replaced after each stopTimer, because a cancelled Timer
     * cannot schedule again and a TimerTask can only be scheduled once.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Guards the start action so that a second start broadcast cannot schedule the task twice.
     */
    private boolean isTimerStart = false;
    /**
     * Milliseconds of use counted today, in 60000 ms steps. It is stored under "usedTime" whenever
     * the timer stops, the day changes or an hour is reached.
     */
    private long usedTime;
    private TimerBroadcastReceiver timerReceiver;
    /**
     * The package the TV last reported as opened. lastPackage is the package the auto-config
     * screen was last opened for; the two differ while a newly launched game is still waiting for
     * its screen.
     */
    private String nowPackage;
    private String lastPackage;

    /**
     * Shows the post-game bottom dialog when one of the game-closed broadcasts arrives.
     */
    private BottomDialogView mBottomDialogView;
    /** The usage log's record of the connection to the box, uploaded when it ends. */
    private ConnectTVLog mConnectTVLog;

    private OnPayMessageListener mOnPayMessageListener = new OnPayMessageListener() {

        @Override
        public void onPay(int state, String msg, OrderEntity order) {
            // Only state 0 with a non-null message starts a payment, and a negative state shows
            // the old-version failure toast. Positive states, and state 0 with a null message, are
            // ignored.
            Log.i("bubble", "[AutoConfigMainActivity.OnPayMessageListener] state:" + state + ", msg:" + msg);
            if (state == 0 && msg != null) {
                callPay(msg);
            }

            if (state < 0) {
                Toast.makeText(getApplicationContext(), R.string.pay_failed_for_old_version, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Releases roughly the same resources as onDestroy and then calls stopSelf, so onDestroy runs
     * afterwards and releases them a second time.
     */
    private BroadcastReceiver finishServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Saved before stopTimer, which also saves usedTime, so the value is written even if
            // the timer was never started.
            savePreferencesData.putLongData("usedTime", usedTime);
            mDeviceManager.destroyInstance();
            RemoteControlManager.getInstance().release();
            stopTimer();
            Log.i("CalberioDevice", "in finish receiver");
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through startService and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {

        // The bottom dialog is built before anything else so that the timer receiver registered
        // later in initBroadcast can show it.
        mBottomDialogView = new BottomDialogView(RenmevexService.this);

        // Runs before the managers start, so the device UUID exists before any of them might read
        // it.
        initUUID();

        // Must come before initAutoConfig, which passes context to GameModeManager.init; moving it
        // later would hand that call a null context.
        context = this;
        initAutoConfig();
        initRemoteControl();
        initRecommend();
        initDeviceManager();
        initDownloadManager();
        initSMS();
        initLog();
        initSwitch();
        // Receivers are registered near the end, after the managers they call into have been set
        // up.
        initBroadcast();

        initPay();
        // super.onCreate runs last here, after all the set-up above.
        super.onCreate();
    }

    private void initPay() {
        // onDestroy removes the same listener instance, so a recreated service does not leave a
        // stale listener behind.
        RemoteControlManager.getInstance().addPayMessageListener(mOnPayMessageListener);
    }

    // TV端点击支付启动调用此方法
    private void callPay(String data) {
        // Tells the TV "1" before the cashier opens, but only when a device is connected; the
        // cashier is started either way.
        if (DeviceManager.isConnected()) {
            Log.d("xgp", "进入支付页面");
            Log.i("bubble", "send enter pay msg to TV!");
            RemoteControlManager.getInstance().sendPayMessageToTV(
                    DeviceManager.getConnectedDevice().getIpAddress(), "1");
        }
        // The callback maps the result to a code for the TV: success sends "0", failure and cancel
        // both send "-2", and any other code sends "-3". Each case also shows a toast.
        PayCashierEngine.startPay(RenmevexService.this, data, new CalberioCashierCallBack() {

            @Override
            public void onPayResult(int resultCode) {
                // Toasts are posted to the main looper, so they show correctly whatever thread the
                // cashier calls back on.
                Handler handler = new Handler(Looper.getMainLooper());
                Log.e("bubble", "resultCode = " + resultCode + "       resultInfo = ");

                switch (resultCode) {
                    // Success is the only case that sends "0" to the TV.
                    case PAY_CODE_SUCCESS:
                        if (DeviceManager.isConnected()) {
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "0");
                        }
                        Log.d("xgp", "支付成功");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(RenmevexService.this, "支付成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case PAY_CODE_FAIL:
                        if (DeviceManager.isConnected()) {
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-2");
                        }
                        Log.d("xgp", "支付失败");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(RenmevexService.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    // Cancel sends the TV the same "-2" as failure; only the toast text tells the
                    // two apart.
                    case PAY_CODE_CANCEL:
                        if (DeviceManager.isConnected()) {
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-2");
                        }
                        Log.d("xgp", "支付取消");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(RenmevexService.this, "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    // Any result code other than 0, 1 or 2 lands here.
                    default:
                        if (DeviceManager.isConnected()) {
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-3");
                        }
                        Log.d("xgp", "pay unknow");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(RenmevexService.this, "pay unknow", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Restores today's count, then schedules a task that adds one minute per tick and reports the
     * hour task once the count passes one hour.
     */
    private void startTimer() {
        // start timer
        long formerDate = savePreferencesData.getLongData("taskFormerDay", 0);
        // The start time doubles as the new "taskFormerDay" when the day has changed.
        long startTime = System.currentTimeMillis();

        // On a new day the count restarts at zero. Otherwise it resumes, for example from a stored
        // 1,800,000 ms: the first tick runs at once and gives 1,860,000, tick 30 gives 3,600,000,
        // which is not yet above the limit, and tick 31 gives 3,660,000, so the hour is reported
        // about 30 minutes after the start.
        if (!Utils.isSameDay(formerDate, startTime)) {
            savePreferencesData.putLongData("taskFormerDay", startTime);
            usedTime = 0;
            savePreferencesData.putLongData("usedTime", usedTime);
        } else {
            usedTime = savePreferencesData.getLongData("usedTime", 0);
        }

        // After stopTimer both objects are null, so they are rebuilt here; a cancelled Timer or an
        // already-scheduled TimerTask would throw if scheduled again.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {
                    // Runs on the Timer's own thread. The count is reset and saved before
                    // reporting, so one crossing produces one report and counting then begins
                    // again from zero.
                    usedTime += 60000;
                    if (usedTime > 60 * 60 * 1000) {
                        usedTime = 0;
                        savePreferencesData.putLongData("usedTime", usedTime);
                        reportOneHourTask();
                    }
                }
            };
        }

        if ((mTimer != null) && (mTimerTask != null)) {
            // A delay of 0 means the first minute is added immediately on start, not after the
            // first 60 seconds.
            mTimer.schedule(mTimerTask, 0, 60000);
        }

        isTimerStart = true;
    }

    /**
     * Cancels and drops both objects so that the next startTimer builds new ones, then saves the
     * count so the next start on the same day resumes from it.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        isTimerStart = false;
        savePreferencesData.putLongData("usedTime", usedTime);
    }

    /**
     * Reports the one-hour usage task for the current user. On success the callback shows the
     * experience gained and stores the new level.
     */
    private void reportOneHourTask() {
        LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), LevelManager.TASK_USE_ONE_HOUR, 2, new LevelManager.ReportTaskListener() {

            @Override
            public void onReportResult(int state, TaskInfoEntity taskInfo, int level) {
                // Any state other than STATE_SUCCESSED is ignored; taskInfo is read only on
                // success.
                if (state == LevelManager.STATE_SUCCESSED) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.experience_add)
                                    + taskInfo.getExperience(), Toast.LENGTH_SHORT).show();
                    UserHelper.getInstance().setLevel(level);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each of these three objects is created only when null, so repeated start commands reuse
        // them; they live in static fields shared by the static helpers.
        if (vib == null) {
            vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        }

        if (savePreferencesData == null) {
            savePreferencesData = SavePreferencesData.getSavePreferencesData(getApplicationContext());
        }

        if (soundPool == null) {
            // Up to 10 streams on the notification stream type.
            soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 5);
            // The beep is the only sound loaded, and playSound plays it by sound ID 1.
            soundPool.load(this, R.raw.beep, 1);
        }

        // Registered here rather than in onCreate, so every start command registers this service
        // as the input listener again.
        RemoteControlManager.getInstance().setmInputListener(this);
        // Asks the system to restart the service after it is killed and to deliver the last intent
        // again.
        return Service.START_REDELIVER_INTENT;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        TL.d("CalberioDevice", "[RenmevexService.onUnbind]");
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TL.d("CalberioDevice", "[RenmevexService.onConfigurationChange]");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        TL.d(CalberioApplication.TAG3, "[RenmevexService.onDestroy]");
        // Usage is saved before the timer stops; stopTimer also saves, so the value is written
        // twice.
        savePreferencesData.putLongData("usedTime", usedTime);
        stopTimer();
        mDeviceManager.destroyInstance();
        RemoteControlManager.getInstance().release();
        // Receivers are unregistered before the listeners are removed, so no broadcast can reach a
        // half-released service.
        destroyBroadcast();
        RemoteControlManager.getInstance().removePayMessageListener(mOnPayMessageListener);
        if (mOnSynthesisPayMessageListener != null) {
            RemoteControlManager.getInstance().removeSynthesisPayMessageListener(mOnSynthesisPayMessageListener);
            mOnSynthesisPayMessageListener = null;
        }
        // Both dialogs are system-alert windows tied to the application context, so they are
        // closed here; otherwise they would stay on screen after the service is gone.
        dismissLossDeviceDialog();
        if (noWifiDialog != null) {
            noWifiDialog.dismiss();
            noWifiDialog = null;
        }
        // The sound pool is released and set to null so that the static playSound stops using it.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();

    }

    private void initUUID() {
        // Writes a random UUID only while the stored value is empty, so one value is kept for all
        // later runs.
        if (SavePreferencesData.getSavePreferencesData(getApplicationContext()).getStringData("UUID").equals("")) {
            SavePreferencesData.getSavePreferencesData(getApplicationContext()).putStringData("UUID",
                    UUID.randomUUID().toString());
        }
    }

    private void initLog() {
        // The default of -2 leaves the log setting alone: 1 turns logging on, -1 turns it off, and
        // any other value changes nothing.
        int state = SavePreferencesData.getSavePreferencesData(getApplicationContext()).getIntegerData("OpenLog", -2);
        if (1 == state) {
            GameModeManager.openLog(true);
        } else if (-1 == state) {
            GameModeManager.openLog(false);
        }
    }

    private void initSwitch() {
    }

    /**
     * This service receives SMS requests from the remote control manager; onSendMessage is the
     * callback that handles them.
     */
    private void initSMS() {
        RemoteControlManager.getInstance().setSMSListener(this);
    }

    private void initAutoConfig() {
        // Only the stored value 1 turns debug mode on; the default -2 and every other value leave
        // it off.
        int autoconfigMode = AutoconfigSavePreferencesData.getIntegerData("autoconifg_mode_key", -2);
        isOpenDebugMode = (1 == autoconfigMode);
        GameModeManager.init(context);
        // GameModeViewManager sends its sound and vibration requests to onPlaySound and onVibrate
        // below.
        GameModeViewManager.getInstance().setOnSoundListener(this);
        GameModeViewManager.getInstance().setOnVibrationListener(this);
    }

    private void initRemoteControl() {
        // Getting the instances here creates the device and remote control managers before
        // listeners are added to them.
        DeviceManager.getInstance(getApplicationContext());
        RemoteControlManager.getInstance();
        // Each screenshot received from the TV becomes the touch panel's background.
        RemoteControlManager.getInstance().setScreenshotListener(new OnScreenshotListener() {

            @Override
            public void onScreenshot(Bitmap bitmap) {
                GameModeViewManager.getInstance().setTouchPanelBackground(bitmap);
            }
        });

        RemoteControlManager.getInstance().addDownloadListener(new OnDownloadListener() {

            @Override
            public void onDownloadCallback(String packageName, int value) {
                TL.d(CalberioApplication.TAG3, "[RenmevexService.initRemoteControl.DownloadListener] packageName:"
                        + packageName + " value:" + value);
                // Positive values are ignored. For zero or below, the box's app list is refreshed
                // while connected, except for -3; a value of exactly 0 also fetches the special
                // mode for that package.
                if (value <= 0) {
                    if (DeviceManager.isConnected() && (-3 != value)) {
                        RemoteControlManager.getInstance().requestApplicationList(
                                DeviceManager.getConnectedDevice().getIpAddress());

                        if (0 == value) {
                            GameModeManager.getInstance().asynGetSpecialModel(packageName);
                        }
                    }
                }
            }
        });

        // Only a state of 1 from an uninstall refreshes the box's app list.
        RemoteControlManager.getInstance().addOperateApplicationListener(new OnOperateApplicationListener() {

            @Override
            public void onUninstallApplicationCallback(String packageName, int state) {
                TL.d(CalberioApplication.TAG3, "[RenmevexService.initRemoteControl.onUninstallApplicationCallback] packageName:"
                        + packageName + " state:" + state);
                if (DeviceManager.isConnected()) {
                    if (1 == state) {
                        RemoteControlManager.getInstance().requestApplicationList(
                                DeviceManager.getConnectedDevice().getIpAddress());
                    }
                }
            }

            @Override
            public void onInstallApplicationCallback(String packageName, int state) {
                TL.d(CalberioApplication.TAG3, "[RenmevexService.initRemoteControl.onInstallApplicationCallback] packageName:"
                        + packageName + " state:" + state);
                // This no-argument Handler uses the calling thread's Looper, so the callback must
                // arrive on a thread that has one. The refresh runs 3000 ms later and checks the
                // connection again at that point.
                Handler handler = new Handler();
                Runnable postGetAppRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (DeviceManager.isConnected()) {
                            RemoteControlManager.getInstance().requestApplicationList(
                                    DeviceManager.getConnectedDevice().getIpAddress());
                        }
                    }
                };
                handler.postDelayed(postGetAppRunnable, 3000);
            }
        });

        RemoteControlManager.getInstance().addOpenRemoteApplicationListener(new OnOpenRemoteApplicationListener() {

            @Override
            public void onOpenApplicationCallback(String packageName, int state) {
                TL.d(CalberioApplication.TAG3, "[RenmevexService.initRemoteControl.onOpenApplicationCallback] packageName:"
                        + packageName + " state:" + state);
                // Any failed open, or an open while no device is connected, falls to the
                // open_app_fail toast at the end.
                if (DeviceManager.isConnected() && state == 0) {

                    Log.d("xgp", "打开手摸" + packageName);

                    // Recorded before the branch so that the GAMECLOSE broadcast can later open
                    // the auto-config screen for this package.
                    nowPackage = packageName;
                    // When an auto-config screen is already open for another game, the remote
                    // control screen is closed and the TV is told to close lastPackage. The new
                    // game's screen then opens on the COM.ACTION.GAMECLOSE broadcast, not here.
                    if (CalberioApplication.autoConfigIsOpen) {
                        if (!nowPackage.equals(lastPackage)) {
                            if (CalberioApplication.remoteControlIsOpen) {
                                // Closes only the first entry in remoteControls.
                                CalberioApplication.remoteControls.get(0).finish();
                            }
                            RemoteControlManager.getInstance().closeGame(
                                    DeviceManager.getConnectedDevice().getIpAddress(), lastPackage);
                        }
                    } else {
                        // Packages whose names contain either of these two strings never get an
                        // auto-config screen; the user sees the no_autoconfig toast instead.
                        if (!packageName.contains("com.calberio.richman") && !packageName.contains("com.calberio.texastv")) {
                            // lastPackage is set before the screen opens, so a later open of the
                            // same package does nothing in the branch above.
                            lastPackage = packageName;
                            Toast.makeText(getApplicationContext(), R.string.starting_game, Toast.LENGTH_SHORT)
                                    .show();
                            RemoteControlManager.getInstance().requestApplicationList(
                                    DeviceManager.getConnectedDevice().getIpAddress());
                            // The post-game bottom dialog is removed first, so it does not cover
                            // the screen that opens next.
                            BottomDialogView.removeBottomDialog();
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service, which has no task of its own.
                            startActivity(new Intent(getApplicationContext(), AutoConfigMainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("packageName", packageName));
                            // The launch task is reported only if the package is in the box's
                            // installed-game list.
                            reportOpenGameTask(packageName);
                        } else {

                            Log.d("xgp", "不打开手摸--02");

                            Toast.makeText(getApplicationContext(), R.string.no_autoconfig, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.open_app_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Creating the listener only when the field is null keeps the same instance across calls,
        // and onDestroy removes that instance.
        if (mOnSynthesisPayMessageListener == null) {
            mOnSynthesisPayMessageListener = new OnSynthesisPayMessageListener() {

                @Override
                public void onPayState(int state) {

                    // State 0 opens the remote control screen, marked as started by a TV payment.
                    // Any other state broadcasts a cancel for that screen.
                    if (state == 0) {
                        startActivity(new Intent(getApplicationContext(), RemoteControlActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("startedByTvSynthesisPay", true));
                    } else {
                        sendBroadcast(new Intent("com.renmevex.client.remote.activity.cancel"));
                    }
                }
            };
        }
        RemoteControlManager.getInstance().addSynthesisPayMessageListener(mOnSynthesisPayMessageListener);
        RemoteControlManager.getInstance().addCalibrationListener(new OnCalibrationListener() {

            @Override
            public void onCalibration(String packageName, int state) {
                // Only state 1 opens gyroscope calibration; the action-bar title extra carries the
                // calibration string.
                if (1 == state) {
                    startActivity(new Intent(getApplicationContext(), GyroscopeCalibrationActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
                                    getApplicationContext().getResources().getString(R.string.calibration)));
                }
            }
        });
    }

    protected void reportOpenGameTask(String packagename) {
        // Only the list cached under the "remote installed app" key is checked, so the package
        // must already be in the box's latest list for the task to count.
        List<GameInfoEntity> gameList = GameDataManager.getInstance().getGamesInstaledList(
                "remote installed app");
        boolean isGame = false;
        // The loop has no break, so it scans the whole list even after a match.
        for (GameInfoEntity gameInfo : gameList) {
            if (gameInfo.getPackageName().equals(packagename)) {
                isGame = true;
            }
        }
        // Packages that are not in the list are not reported at all.
        if (isGame) {
            LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), LevelManager.TASK_LAUNCH_GAME, 2,
                    new LevelManager.ReportTaskListener() {

                        @Override
                        public void onReportResult(int state, TaskInfoEntity taskInfo, int level) {
                            if (state == LevelManager.STATE_SUCCESSED) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.experience_add)
                                                + taskInfo.getExperience(), Toast.LENGTH_SHORT).show();
                                UserHelper.getInstance().setLevel(level);
                            }
                        }
                    });
        }
    }

    private void initRecommend() {
        GameDataManager.getInstance();
        // Fills the "local installed app" list, then registers this service for the results that
        // follow.
        requesetLocalInstalledApp(getApplicationContext());
        GameDataManager.getInstance().addGameInfoListener(this);
    }

    /**
     * Static so PackageReceiver can refresh the list with its own context after an install or
     * uninstall. The request carries the current connection state and channel ID, which the device
     * callbacks change.
     */
    public static void requesetLocalInstalledApp(Context context) {
        List<String> packageNames = PackageHelper.getApplicationsName(context);

        GameDataManager.getInstance().requestGameInfo(CalberioApplication.RECOMMEND_URL, "local installed app",
                packageNames, DeviceManager.getManufacturerKey(context), DeviceManager.isConnected(),
                GameChannelManager.getChannelId(context));
    }

    private void initDeviceManager() {
        // Registers this service for connect, loss, timeout and disconnect events from the device
        // manager.
        mDeviceManager = DeviceManager.getInstance(getApplicationContext());
        mDeviceManager.addDeviceConnectListener(this);
    }

    private void initDownloadManager() {
        DownloadHelper.getInstance().initDownloadManager(getApplicationContext());
    }

    /**
     * Does nothing until onStartCommand has set vib; the switch defaults to 1, so vibration is on
     * unless it is stored with another value.
     */
    public static void vibrate(long milliseconds) {
        /** 若开启震动，调用震动 **/
        if (vib != null) {
            if (savePreferencesData.getIntegerData("key_shake_switch", 1) == 1) {
                vib.vibrate(milliseconds);
            }
        }
    }

    public static void vibrates(long[] pattern, boolean isRepeat) {
        if (vib != null) {
            if (savePreferencesData.getIntegerData("key_shake_switch", 1) == 1) {
                // A repeat index of 1 loops the pattern from its second entry until cancelled; -1
                // plays it once.
                vib.vibrate(pattern, isRepeat ? 1 : -1);
            }
        }
    }

    /**
     * Plays nothing before onStartCommand or after onDestroy, because the pool is null then.
     */
    public static void playSound() {
        /** 若开启声音，调用声音 **/
        if (soundPool != null && savePreferencesData.getIntegerData("key_sound_switch", 1) == 1) {
            // Plays sound ID 1 at full left and right volume, priority 0, no loop, at normal rate.
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onInputCallback(String content, int state) {
        // The content and state arguments are not used; the callback only opens the TV input
        // screen.
        if (DeviceManager.isConnected()) {
            String activityName = Utils.getRunningActivity(getApplicationContext());
            // Compares against the running activity's short name, ignoring case, so that a second
            // input screen is not stacked on one already showing.
            if (!".TVInputActivity".equalsIgnoreCase(activityName)) {
                Intent tempIntent = new Intent(getApplicationContext(), TVInputActivity.class);
                tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(tempIntent);
            }
        }
    }

    @Override
    public void onSendMessage(String phoneNum, String msgContent) {
    }

    private void destroyBroadcast() {
        // finishServiceReceiver is set where it is declared and is never cleared, so this check
        // always passes. timerReceiver is set to null so that initBroadcast would register a fresh
        // one.
        if (null != finishServiceReceiver) {
            unregisterReceiver(finishServiceReceiver);
        }
        if (null != timerReceiver) {
            unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
    }

    /**
     * A manifest-style receiver that reports an SMS send result to the TV for the matching action,
     * but only while a device is connected.
     */
    public static class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TL.d(CalberioApplication.TAG3, "[SmsReceiver] action:" + intent.getAction());
            if ("com.renmevex.sms.action".equals(intent.getAction()))
            {
                if (DeviceManager.isConnected()) {
                    // Activity.RESULT_OK reports success, and every other result code reports
                    // failure.
                    switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        RemoteControlManager.getInstance()
                                .reportSPState(DeviceManager.getConnectedDevice().getIpAddress(), true);
                        break;
                    default:
                        RemoteControlManager.getInstance()
                                .reportSPState(DeviceManager.getConnectedDevice().getIpAddress(), false);
                        break;
                    }
                }
            }
        }
    }

    public static class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TL.d(CalberioApplication.TAG3, "[PackageReceiver] action:" + intent.getAction());
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // getDataString returns the intent's data URI as a string, and that string is used
                // as the key for removeDownload.
                String packageName = intent.getDataString();
                TL.d(CalberioApplication.TAG3, "install package name:" + packageName);
                DownloadHelper.getInstance().removeDownload(packageName);

                // Both install and removal refresh the "local installed app" list, so the phone's
                // game data matches what is installed.
                requesetLocalInstalledApp(context);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                TL.d(CalberioApplication.TAG3, "uninstall package name:" + intent.getDataString());

                requesetLocalInstalledApp(context);
            }
        }
    }

    private void initBroadcast() {
        // Registers the finish action on the receiver created with the field.
        if (finishServiceReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_FINISH_SERVICE);
            registerReceiver(finishServiceReceiver, intentFilter);
        }
        // Registered only when not already held, so a second call cannot register a duplicate
        // receiver.
        if (timerReceiver == null) {
            timerReceiver = new TimerBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("COM.GAMECLOSED.PASSIVE");
            filter.addAction("COM.GAMECLOSED.INITIATIVE");
            filter.addAction("COM.GAMECLOSED.ONRUNNABLE");
            filter.addAction("COM.ACTION.GAMECLOSE");
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(ACTION_START_TIMER);
            filter.addAction(ACTION_SOTP_TIMER);
            // Screen-off is treated like the stop action, so usage is not counted while the screen
            // is off.
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(timerReceiver, filter);
        }
    }

    /**
     * Handles the timer actions, the three game-closed actions, closing of system dialogs and
     * COM.ACTION.GAMECLOSE. The checks are separate if chains, so a single action may go through
     * more than one of them.
     */
    class TimerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收和处理时间任务广播
            if (intent.getAction().equals(ACTION_START_TIMER)) {
                // The isTimerStart check keeps a second start broadcast from scheduling the task
                // while it is already running.
                if (!isTimerStart) {
                    startTimer();
                }
            } else if (intent.getAction().equals(ACTION_SOTP_TIMER) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Saved before stopTimer, which also saves the count.
                savePreferencesData.putLongData("usedTime", usedTime);
                stopTimer();
            }
            // The three game-closed actions differ only in their log text; each shows the bottom
            // dialog for the cached game info, unless one is already showing.
            if (intent.getAction().equals("COM.GAMECLOSED.INITIATIVE")) {
               String mPackageName = intent.getStringExtra("_packageName");
               // Looked up in the cache only, so a package not in the cache passes whatever
               // getGameInfoFromCache returns to the dialog.
               GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(mPackageName);
               if(!BottomDialogView.isShow()){
                   Log.d("xgp", "刚刚退出的游戏是:" + mPackageName);
                   mBottomDialogView.showBottomDialog(mGameInfoEntity);
               }
               
                
            } else if (intent.getAction().equals("COM.GAMECLOSED.PASSIVE")) {
               String mPackageName = intent.getStringExtra("_packageName");
               GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(mPackageName);
               if(!BottomDialogView.isShow()){
                   Log.d("xgp", "被动刚刚退出的游戏是:" + mPackageName);
                   mBottomDialogView.showBottomDialog(mGameInfoEntity);
               }
            } else if (intent.getAction().equals("COM.GAMECLOSED.ONRUNNABLE")) {
                String mPackageName = intent.getStringExtra("_packageName");
                GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(mPackageName);
                if(!BottomDialogView.isShow()){
                    Log.d("xgp", "遠程退出的游戏是:" + mPackageName);
                    mBottomDialogView.showBottomDialog(mGameInfoEntity);
                }
            }
            
           // Closing the system dialogs, as when Home is pressed, removes the bottom dialog.
           if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
              BottomDialogView.removeBottomDialog();
           }
            
            if(intent.getAction().equals("COM.ACTION.GAMECLOSE")){
                Log.d("xgp", "收到广播打开新手摸");
                
                // Acts only when both packages are known and differ, meaning the TV opened a new
                // game while an auto-config screen was open for the previous one.
                if(lastPackage!=null&&nowPackage!=null){
                    // Returning when the packages match prevents a second auto-config screen from
                    // opening for the same game.
                    if(lastPackage.equals(nowPackage)){
                        return;
                    }else {
                        // The same two excluded package names as in the open-application callback
                        // get the no_autoconfig toast.
                        if (nowPackage.contains("com.calberio.richman") || nowPackage.contains("com.calberio.texastv")){
                            Log.d("xgp", "不打开手摸--03");
                            Toast.makeText(getApplicationContext(), R.string.no_autoconfig, Toast.LENGTH_SHORT)
                            .show();
                        }else {
                            Log.d("xgp", "两个包是"+lastPackage+"和"+nowPackage);
                            Toast.makeText(getApplicationContext(), R.string.starting_game, Toast.LENGTH_SHORT)
                            .show();
                            RemoteControlManager.getInstance().requestApplicationList(
                                    DeviceManager.getConnectedDevice().getIpAddress());
                            BottomDialogView.removeBottomDialog();
                            // lastPackage is updated before the activity starts, so another
                            // GAMECLOSE for the same package returns early at the check above.
                            lastPackage = nowPackage;
                            startActivity(new Intent(getApplicationContext(), AutoConfigMainActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("packageName", nowPackage));
                            reportOpenGameTask(nowPackage);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows the connection-loss dialog with the given message and button texts. Both buttons share
     * btnListener, which acts on the clicked view's ID.
     */
    private void showReconnectDeviceDialog(int contentResid, int leftBtnResid, int rightBtnResid) {
        if (lossDeviceDialog == null) {
            // Built with the application context because a service has no activity window to
            // attach to.
            lossDeviceDialog = new RenmevexAlertDialog(getApplicationContext());
            lossDeviceDialog.setCancelable(true);
            // The system-alert window type lets the dialog show from a service above other apps.
            lossDeviceDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // A transparent background so that only the dialog's own layout is visible.
            lossDeviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // The content is set on every call, so a reused dialog shows the latest message and
        // buttons.
        lossDeviceDialog.show();
        lossDeviceDialog.showLoadingImage(false);
        lossDeviceDialog.showButton(true);
        lossDeviceDialog.setMessage(contentResid);
        lossDeviceDialog.setOKButton(getString(leftBtnResid), btnListener);
        lossDeviceDialog.setCanncelButton(getString(rightBtnResid), btnListener);
    }

    public void dismissLossDeviceDialog() {
        if (lossDeviceDialog != null) {
            if (lossDeviceDialog.isShowing()) {
                lossDeviceDialog.dismiss();
            }
            // Setting the field to null makes the next showReconnectDeviceDialog build a fresh
            // dialog.
            lossDeviceDialog = null;
        }
    }

    /**
     * A one-button dialog: the left button is hidden, and the remaining button closes the dialog
     * and ends auto-config.
     */
    private void showNoWiFiDialog(int contentResid, int BtnResid) {
        if (noWifiDialog == null) {
            noWifiDialog = new RenmevexAlertDialog(getApplicationContext());
            noWifiDialog.setCancelable(true);
            noWifiDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        noWifiDialog.show();
        noWifiDialog.showLoadingImage(false);
        noWifiDialog.showButton(true);
        noWifiDialog.showLeftButton(false);
        noWifiDialog.setMessage(contentResid);
        // A new listener is set on each show, so it always refers to the current dialog.
        noWifiDialog.setCanncelButton(getString(BtnResid), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only dismissed, not set to null, so the same dialog is reused the next time.
                noWifiDialog.dismiss();
                sendBroadcast(new Intent("com.renmevex.finishautoconfig.action"));
            }
        });
    }

    /**
     * Shared by both buttons of the loss dialog. The buttons act first, the dialog closes next,
     * and the Wi-Fi check runs last.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.alert_ok_btn:
                // Reconnecting to the last device and searching start only when Wi-Fi is available
                // or debug mode is on.
                if (WifiHelper.isWifiAvailable(context) || isOpenDebugMode) {
                    DeviceHelper.startConnectLastConnectedDevice(true, context);
                    mDeviceManager.startSearch();
                }
                break;
            case R.id.alert_cancel_btn:
                // Cancelling ends auto-config through a broadcast; the connection is not touched.
                sendBroadcast(new Intent("com.renmevex.finishautoconfig.action"));
                break;
            default:
                break;
            }

            // The dialog is dismissed but kept, so startConnection can still update it during a
            // reconnect.
            if (lossDeviceDialog != null) {
                lossDeviceDialog.dismiss();
            }

            // Runs after either button. Without Wi-Fi, and outside debug mode, the no-Wi-Fi dialog
            // opens and a Wi-Fi change broadcast is sent.
            if (WifiHelper.isWifiAvailable(context) || isOpenDebugMode) {
            } else {
                showNoWiFiDialog(R.string.not_open_wifi, R.string.confirm);
                sendBroadcast(new Intent("com.renmevex.wifi.CHANGE"));
            }
        }
    };

    private void uploadChannelKey() {
    }

    /**
     * Updates the channel and ranking IDs from the device on connect and clears them on loss, then
     * refreshes the app list if still connected. A null device changes nothing.
     */
    private void requestData(boolean isConnected, DeviceEntity device) {
        TL.d(CalberioApplication.TAG3, "[RenmevexService.requestData] device:" + (null != device ? device.toString() : "null"));
        if (null != device) {
            // On connect each ID is copied from the device, or set to "" when the device has none.
            if (isConnected) {
                if (StringUtil.isNotEmpty(device.getChannelId())) {
                    GameChannelManager.setChannelId(device.getChannelId());
                } else {
                    GameChannelManager.setChannelId("");
                }

                if (StringUtil.isNotEmpty(device.getRankingId())) {// 获取总排行榜ID
                    GameChannelManager.setTotalRankListId(device.getRankingId());
                } else {
                    GameChannelManager.setTotalRankListId("");
                }
            } else {
                // On loss only the IDs the device had are cleared, and the remote command address
                // is dropped.
                if (StringUtil.isNotEmpty(device.getChannelId())) {
                    GameChannelManager.setChannelId("");
                }

                if (StringUtil.isNotEmpty(device.getRankingId())) {
                    GameChannelManager.setTotalRankListId("");
                }
                RemoteCommandManager.getInstance().setIpAddress(null);
            }

            // Checks the manager's live state, not the isConnected argument, so a loss never
            // refreshes the list.
            if (DeviceManager.isConnected()) {
                RemoteControlManager.getInstance().requestApplicationList(
                        DeviceManager.getConnectedDevice().getIpAddress());
            }
        }
    }

    @Override
    public void startConnection(DeviceEntity device) {
        // When a loss dialog exists, it switches to a waiting state with a loading image and no
        // buttons while the connection is being made.
        if (lossDeviceDialog != null) {
            lossDeviceDialog.setMessage(R.string.connecting_and_please_wait);
            lossDeviceDialog.showLoadingImage(true);
            lossDeviceDialog.showButton(false);
        }
    }

    @Override
    public void connectionsucceed(DeviceEntity device) {
        if (null != device) {
            // A new usage log starts for each connection, holding the device info, session ID and
            // address; uploadConnectTVLog sends it when the connection ends.
            mConnectTVLog = new ConnectTVLog(DeviceInfo.getInstance(context), device.getSessionID(), device.getIpAddress());
            RemoteCommandManager.getInstance().setIpAddress(device.getIpAddress());

            // The user's info is sent to the TV only when someone is logged in.
            if (UserHelper.getInstance().isLogined()) {
                RemoteControlManager.getInstance().sendUserInfoToTV(device.getIpAddress(),
                        UserHelper.buildUserInfoJSON(UserHelper.getInstance().getOpenId()));
            }

            // One manufacturer key selects port 5056; every other key, including an empty one,
            // selects 5055.
            if (!TextUtils.isEmpty(DeviceManager.getManufacturerKey(context))
                    && "a860bd60-b15f-4c03-8ef1-1c6a0b2471fd".equals(DeviceManager.getManufacturerKey(context))) {
                android.util.Log.d("ddp", "resetPort for pptv");
                RemoteControlManager.getInstance().resetPort(5056);
            } else {
                RemoteControlManager.getInstance().resetPort(5055);
            }

            // The proxy depends on the same manufacturer key, so it is set on every connection.
            setProxy();
            TL.d(CalberioApplication.TAG3, "[RenmevexService.connectionsucceed] device:" + device.toString());
            // An open game on the TV leads to the same branches as the open-application callback.
            // With no open game, auto-config is ended through a broadcast.
            if (StringUtil.isNotEmpty(device.getOpenedGamePackageName())) {
                Log.d("xgp", "打开手摸2");
                // When a screen is already open, this branch compares nowPackage, not the device's
                // reported package, and closes lastPackage on the TV when they differ.
                if (CalberioApplication.autoConfigIsOpen) {
                    if (nowPackage != null && !nowPackage.equals(lastPackage)) {
                        if (CalberioApplication.remoteControlIsOpen) {
                            CalberioApplication.remoteControls.get(0).finish();
                        }
                        RemoteControlManager.getInstance().closeGame(
                                DeviceManager.getConnectedDevice().getIpAddress(), lastPackage);
                    }
                } else {
                    // The two excluded package names get the no_autoconfig toast; any other
                    // package opens auto-config and becomes lastPackage.
                    if (!device.getOpenedGamePackageName().contains("com.calberio.richman")
                            && !device.getOpenedGamePackageName().contains("com.calberio.texastv")) {
                        lastPackage = device.getOpenedGamePackageName();
                        startActivity(new Intent(getApplicationContext(), AutoConfigMainActivity.class).putExtra(
                                "packageName", device.getOpenedGamePackageName()).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK));
                    } else {
                        Log.d("xgp", "不打开手摸--01");
                        Toast.makeText(getApplicationContext(), R.string.no_autoconfig, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                sendBroadcast(new Intent("com.renmevex.finishautoconfig.action"));
            }
            // Saved for every non-null device, so the reconnect button can find it later.
            DeviceHelper.saveLastConnectedDevice(device, context);
        }

        // Dismissed and returned to its button state, so the next loss shows the dialog ready with
        // buttons rather than the loading view.
        if (lossDeviceDialog != null) {
            lossDeviceDialog.dismiss();
            lossDeviceDialog.showLoadingImage(false);
            lossDeviceDialog.showButton(true);
        }

        // The key is stored only when the device has a non-empty one.
        if ((null != device) && StringUtil.isNotEmpty(device.getKey())) {
            SavePreferencesData.getSavePreferencesData(getApplicationContext()).putLastConnectedKey(device.getKey());
        }

        uploadChannelKey();
        // Runs last, after the IP and channel set-up above, so the channel IDs and app list
        // refresh follow the new connection.
        requestData(true, device);

    }

    /**
     * One manufacturer key gets a proxy on port 8080; all other keys clear it.
     */
    private void setProxy() {

        if (!TextUtils.isEmpty(DeviceManager.getManufacturerKey(context))
                && "40fe903d-4579-4314-9d10-aebf651735e6".equals(DeviceManager.getManufacturerKey(context))) {
            // The proxy's host is the setting renmevex.lan where one is given (README).
            String proxy = System.getProperty("renmevex.lan", "203.0.113.10") + ",8080";
            // The same "host,port" string goes into each of the four static holders.
            Constants.PROXY_INFO = proxy;
            LoginManager.PROXY_INFO = proxy;
            CalberioApplication.IMAGE_PROXY = proxy;
            GameManagerHttps.PROXY_INFO = proxy;
        } else {
            // An empty string in all four holders means no proxy.
            Constants.PROXY_INFO = "";
            LoginManager.PROXY_INFO = "";
            CalberioApplication.IMAGE_PROXY = "";
            GameManagerHttps.PROXY_INFO = "";
        }
    }

    @Override
    public void lossConnection(DeviceEntity device, int state) {
        TL.d(CalberioApplication.TAG3, "[RenmevexService.lossConnection] state:" + state + ", device:" + device + ","
                + (1 == state));
        // The remote command address is cleared first, so no command is sent to the lost device.
        RemoteCommandManager.getInstance().setIpAddress(null);
        // Closes and uploads the current connection's log; a later disconnect finds it already
        // null and uploads nothing.
        uploadConnectTVLog();
        // State 1 opens the loss screen, state 0 shows the reconnect dialog, and any other state
        // shows neither.
        if (1 == state) {
            context.startActivity(new Intent(context, LossConnectionActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (state == 0) {
            showReconnectDeviceDialog(R.string.loss_device_pop, R.string.reconnect, R.string.disconnect_model);
        }

        // Clears the channel IDs taken from the lost device.
        requestData(false, device);
    }

    @Override
    public void connectingTimeout(DeviceEntity device, Object obj) {
        // The dialog appears only when obj is a Boolean that is true; null or any other type does
        // nothing.
        if ((null != obj) && obj instanceof Boolean) {
            Boolean shouldShowReconnectDialog = (Boolean) obj;
            if (shouldShowReconnectDialog) {
                // Without Wi-Fi, and outside debug mode, the no-Wi-Fi dialog is shown instead of
                // the reconnect dialog.
                if (WifiHelper.isWifiAvailable(context) || isOpenDebugMode) {
                    showReconnectDeviceDialog(R.string.connect_device_timeout_when_loss_device_pop,
                            R.string.reconnect, R.string.disconnect_model);
                } else {
                    showNoWiFiDialog(R.string.not_open_wifi, R.string.confirm);
                }
            }
        }
    }

    @Override
    public void disconnectSucceed(DeviceEntity device) {
        // Uses the same clean-up as a loss, but shows no dialog.
        uploadConnectTVLog();
        requestData(false, device);
    }

    /**
     * Adds the end time and uploads the current log, then sets the field to null, so a second call
     * for the same connection does nothing.
     */
    private void uploadConnectTVLog() {
        if (mConnectTVLog != null) {
            mConnectTVLog.setEndTime(new Date());
            ClientService.uploadConnectTVLog(mConnectTVLog);
            mConnectTVLog = null;
        }
    }

    @Override
    public void checkDeviceStateResult(DeviceEntity device) {
        // State 4 shows the device_paying message and makes no connection attempt.
        if (device.getState() == 4) {
            Toast.makeText(context, R.string.device_paying, Toast.LENGTH_SHORT).show();
        } else {
            // When startConnect returns false, the connecting toast is shown.
            if (!mDeviceManager.startConnect(device, null, "")) {
                Toast.makeText(context, R.string.connecting_and_please_wait, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void receiveGameInfoList(String key, List<GameInfoEntity> gameInfoList, int state) {
        TL.d(CalberioApplication.TAG3, "[RenmevexService.receiveGameInfoList] state:" + state + ", key:" + key);
        // Only a non-negative state while connected counts; other results are only logged.
        if (DeviceManager.isConnected() && (state >= 0)) {
            // For the box's app list, the IP it came from is stored under "lastRequestBoxInfoIP".
            if (key.equalsIgnoreCase("remote installed app")) {
                SavePreferencesData.getSavePreferencesData(getApplicationContext()).putStringData(
                        "lastRequestBoxInfoIP", DeviceManager.getConnectedDevice().getIpAddress());
            }
        }
    }

    @Override
    public void onPlaySound(int type) {
        // The type is ignored; every request plays the single loaded beep.
        playSound();

    }

    @Override
    public void onVibrate(int type) {
        // The type is ignored; every request vibrates for a fixed 200 ms, if the shake switch is
        // on.
        vibrate(200);
    }
}
