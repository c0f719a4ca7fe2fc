/*
 * Runs the phone-side controller for a game on a connected TV: it picks a game mode for the launch
 * intent's package, draws its controls into rootLayout through GameModeViewManager, and forwards
 * keys, touches, sensor and sound input to the TV. A mode is drawn either from cache in
 * loadGameModel or later through ConfigFileManager's load callback, with a delayed default-mode
 * fallback, and loadGameModelState decides which path may still draw. Scenario changes from the
 * TV, from game events and from local control events all end in appendViewToRootViewByScenario.
 * The activity also hosts a slide menu, the payment hand-off, screenshot sharing, an advert tip
 * and the exit flow.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestGameInfoListener;
import com.renmevex.client.remote.OnGameClosedListener;
import com.renmevex.client.remote.OnGameDirectScenarioChangeListener;
import com.renmevex.client.remote.OnGameDirectScenarioEventListener;
import com.renmevex.client.remote.OnPayMessageListener;
import com.renmevex.client.remote.OnScenarioChangeListener;
import com.renmevex.client.remote.OnScreenshotListener;
import com.renmevex.client.remote.OrderEntity;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.remote.ScenarioEventEntity;
import com.calberio.autoconfig.control.ConfigFileManager;
import com.calberio.autoconfig.control.GameModeManager;
import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.autoconfig.control.OnLocalEventListener;
import com.calberio.autoconfig.control.OnModelLoadListener;
import com.calberio.autoconfig.control.TgSensorManager;
import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.entity.SensorConfigEntity;
import com.calberio.autoconfig.network.ICommandManager;
import com.calberio.autoconfig.network.RemoteCommandManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.cashier.PayCashierEngine;
import com.calberio.cashier.callback.CalberioCashierCallBack;
import com.calberio.client.CalberioApplication;
import com.calberio.client.adapter.MenuListAdapter;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.utils.HttpHelper;
import com.calberio.client.utils.PackageHelper;
import com.calberio.client.utils.RemoteControlKeyType;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.SensorUtil;
import com.calberio.client.utils.SharedPreferencesForGamePackageName;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.calberio.client.view.AdTipsView;
import com.calberio.client.view.RenmevexAlertDialog;
import com.calberio.client.view.WaitingAlertDialog;
import com.calberio.voicerecognition.RecordThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the exit dialog's buttons itself and receives game-closed callbacks from
 * RemoteControlManager, registered in onStart and removed in onDestroy.
 */
public class AutoConfigMainActivity extends Activity implements View.OnClickListener, OnGameClosedListener {
    private static final String TAG = "AutoConfigMainActivity";
    /**
     * These three are process-wide singletons, so settings pushed into them here (package name,
     * sensitivities, IP address) stay in effect for any other screen that uses them.
     */
    private TgSensorManager mTgSensorManager = TgSensorManager.getInstance();
    private GameModeViewManager gameModeViewManager = GameModeViewManager.getInstance();
    private ICommandManager commandManager = RemoteCommandManager.getInstance();
    private String packageName;
    /**
     * Chosen in loadGameModel and written back to preferences under packageName + "modeId" in
     * onDestroy, which is where the next loadGameModel reads its first choice.
     */
    private String modeId;

    /**
     * lastModeId and modeStartDate are set every time a mode is actually drawn; onDestroy and a
     * mode change in loadGameModel call reportGameModeInfo only when both are set.
     */
    private String lastModeId = "";
    private Date modeStartDate;
    private RecordThread recordThread;
    /**
     * Any broadcast with this action reaches broadcastReceiver, which closes the special TG mode
     * and finishes the activity.
     */
    public final static String ACTION_FINISH = "com.renmevex.finishautoconfig.action";
    private RelativeLayout rootLayout;
    private ImageView loadingView;
    /**
     * Rotates the loading spinner about its own centre; duration, repeat and interpolator are only
     * set in loadGameModel, just before the animation starts.
     */
    private Animation loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Delay in milliseconds before loadGameModeTimeOutRunnable draws the package's default mode
     * when the chosen mode was not in the cache.
     */
    private static final int LOAD_GAME_MODEL_TIMEOUT_TIME = 3500;
    private static final int LOAD_GAME_MODEL_STATE_FAIL = -1;
    private static final int LOAD_GAME_MODEL_STATE_FROM_CACHE = 1;

    /**
     * Static, so the value is shared by every instance of this activity. FAIL means the last
     * loadGameModel missed the cache; only then may modeLoadListener draw the freshly loaded mode.
     */
    private static int loadGameModelState = LOAD_GAME_MODEL_STATE_FAIL;

    /**
     * Message code handled by ResponderHandler through handleMessage, carrying the loaded
     * GameModeEntity in obj.
     */
    private static final int UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL = 0xFF01;

    /**
     * Package with its own rules: without a gyroscope it gets mode "20098" when nothing is saved,
     * and its volume keys are handled before any TG mode check in onKeyDown.
     */
    private static final String PKG_XMTG = "com.mzcqsheji.tv";

    public final static int QMDY_AUTO_MODEL_NORMAL = 0;
    public final static int QMDY_AUTO_MODEL_AIR_MOUSE = 1;
    public final static int QMDY_AUTO_MODEL_FISHING = 2;

    /**
     * This package and QMDY_PACKAGE_NAME_NEIGOU are treated alike: only for them are direct
     * scenario keys remapped and game scenario events acted on.
     */
    public final static String QMDY_PACKAGE_NAME_MONTH = "com.renmevex.ty.fishing.paprika";

    public static final String QMDY_PACKAGE_NAME_NEIGOU = "com.renmevex.ty.fishing.tv";

    private RenmevexAlertDialog renmevexAlertDialog;

    /**
     * Runs stopRunnable 1500 ms after the user asks to exit; onGameClosed removes it, so it only
     * fires when the TV sent no game-closed callback in time.
     */
    private Handler stopHandler = new Handler();
    public static final String STRING_KEY_PACKAGE_NAME = "packageName";

    // 以包名为key、日期为value的JSON记录
    private SharedPreferencesForGamePackageName mPackageNamePreferences;
    /**
     * date and jsonStr are scratch values rewritten by each close path just before they are used.
     */
    private String date;
    private String jsonStr;

    /**
     * Local fallback for closing the game. If the game is not installed on the phone and its
     * cached info lists feature "109", today's date (yyyy-MM-dd) is stored per package in a JSON
     * preference, and the COM.GAMECLOSED.ONRUNNABLE broadcast is sent only when the stored date
     * differs, so at most once a day per package. finish() runs in every case.
     */
    private Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(AutoConfigMainActivity.this, R.string.game_force_close, Toast.LENGTH_SHORT).show();
            GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(packageName);
            if (!PackageHelper.isLocalInstalled(packageName)) {// 此时游戏的状态是：游戏没有安装
                if (mGameInfoEntity != null && mGameInfoEntity.getFeatures().contains("109")) {// 特性109
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    date = formatter.format(curDate);

                    jsonStr = mPackageNamePreferences.getPackNameJson();
                    try {
                        // A preference string that is not valid JSON throws here; the catch skips
                        // the save and broadcast but finish() below still runs.
                        JSONObject preferencesJson = new JSONObject(jsonStr);
                        Log.d("xgp", preferencesJson.toString());
                        // optString returns an empty string for a package never seen, which never
                        // equals a formatted date, so the first close of a package always saves
                        // and broadcasts.
                        if (preferencesJson.optString(packageName).equals(date)) {
                            Log.d("xgp", "日期相同");
                        } else {
                            Log.d("xgp", "日期不同，从新保存");
                            // 保存当前时间
                            preferencesJson.put(packageName, date);
                            mPackageNamePreferences.saveString(preferencesJson.toString());

                            Intent intent = new Intent("COM.GAMECLOSED.ONRUNNABLE");
                            intent.putExtra("_packageName", packageName);
                            sendBroadcast(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Log.d("xgp", "游戲已經安裝了，不彈窗");
            }
            finish();
        }
    };
    private MenuDrawer mMenuDrawer;
    private MenuListAdapter menuListAdapter;
    private ListView mList;

    public static final int PAY_CODE_SUCCESS = 0;
    public static final int PAY_CODE_FAIL = 1;
    public static final int PAY_CODE_CANCEL = 2;

    /**
     * A state of 0 with a message starts the cashier through callPay; any negative state shows the
     * old-version toast; other positive states are ignored.
     */
    private OnPayMessageListener mOnPayMessageListener = new OnPayMessageListener() {

        @Override
        public void onPay(int state, String msg, OrderEntity order) {
            Log.i("bubble", "[AutoConfigMainActivity.OnPayMessageListener] state:" + state + ", msg:" + msg);
            if (0 == state && msg != null) {
                callPay(msg);
            }
            if (state < 0) {
                Toast.makeText(getApplicationContext(), R.string.pay_failed_for_old_version, Toast.LENGTH_SHORT).show();
            }
        }

    };
    private WaitingAlertDialog mWaitingAlertDialog;
    /**
     * Set only by the screenshot menu item and cleared after the next screenshot is shown; it
     * decides in popShearScreen whether a screenshot opens the share dialog or becomes the touch
     * panel background.
     */
    private boolean canShowShear;
    private ShearDialog mShearDialog;
    /**
     * Scaled screenshot that ShearDialog.initView puts into its image view; it stays referenced
     * until the next screenshot replaces it.
     */
    private Bitmap shearBitmap;
    /**
     * Both sizes are read from preferences in init and also given to GameModeViewManager;
     * popShearScreen and the advert tip view size themselves from them.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Posted by loadGameModel on a cache miss and removed by modeLoadListener if the expected mode
     * loads first. It draws the package's default mode, records it as modeId and lastModeId and
     * shows the guide (location 2); with no default mode it only shows the load-failed toast.
     */
    private Runnable loadGameModeTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            GameModeEntity gameMode;
            gameMode = GameModeViewManager.getInstance().getDefaultGameMode(packageName);
            TL.d(TAG, "[gameMode is null]:" + (gameMode == null));
            if (null != gameMode) {
                gameModeViewManager.appendViewToRootView(gameMode, AutoConfigMainActivity.this, rootLayout);
                modeId = gameMode.getModeId();
                lastModeId = modeId;
                modeStartDate = new Date();
                appendGuideView(modeId, 2);
            } else {
                Toast.makeText(AutoConfigMainActivity.this, R.string.prompt_game_model_load_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    // 第一次加载的
    private OnModelLoadListener modeLoadListener = new OnModelLoadListener() {
        // Recomputed on every callback with the same order as loadGameModel: saved mode id, then
        // "20098" for PKG_XMTG without a gyroscope, else the package default from GameModeManager.
        // Only a load whose id matches this value can replace the timeout fallback.
        String defaultModelId = "";

        @Override
        public void onModelLoaded(GameModeEntity gameModeEntity, String type, int cause) {
            TL.d(TAG, "[onModelLoaded] type:" + type + ", cause:" + cause + ", loadGameModelState:"
                    + loadGameModelState);
            defaultModelId = SavePreferencesData.getSavePreferencesData(getApplicationContext()).getStringData(
                    packageName + "modeId");
            if (StringUtil.isEmpty(defaultModelId)) {
                if (!SensorUtil.isSupportSensor(getApplicationContext(), Sensor.TYPE_GYROSCOPE)
                        && packageName.equals(PKG_XMTG)) {
                    defaultModelId = "20098";
                } else {
                    defaultModelId = GameModeManager.getInstance().getDefaultModelId(packageName);
                }
            }
            TL.d(TAG,
                    "[onModelLoaded] defaultModelId:" + defaultModelId + ", currentLoadedModelId:"
                            + ((gameModeEntity == null) ? "null" : gameModeEntity.getModeId()));
            // Three conditions must hold: cause 0, the cache missed in loadGameModel, and the
            // loaded id equals defaultModelId ignoring case. The && order means getModeId on the
            // entity is only reached when the first two hold. When all pass, the timeout is
            // cancelled and the mode is drawn on the handler thread.
            if (0 == cause
                    && LOAD_GAME_MODEL_STATE_FAIL == loadGameModelState
                    && defaultModelId.equalsIgnoreCase(gameModeEntity.getModeId())) {
                // 只有cause为0的时候才进入到这个分支中
                TL.d(TAG, "[onModelLoaded] send UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL message!!");
                handler.removeCallbacks(loadGameModeTimeOutRunnable);
                Message message = Message.obtain();
                message.what = UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL;
                message.obj = gameModeEntity;
                handler.sendMessage(message);
            }

            // Whatever the branch above decided, a connected TV is asked for the game's current
            // scenario, whose answer arrives in mScenarioChangeListener.
            if (DeviceManager.isConnected()) {
                RemoteControlManager.getInstance().requestTvGameCurScenario(
                        DeviceManager.getConnectedDevice().getIpAddress());
            }
        }
    };

    /**
     * Registered in initBroadcast for ACTION_FINISH and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            TL.d(TAG, "in broadcast receiver");
            gameModeViewManager.closeSpecialTg();
            finish();
        }
    };
    /**
     * Receives event codes from the drawn control views. 101 opens the menu, 102 asks to exit, 105
     * and 106 force scenarios "0" and "2", 109 advances to the next scenario, 111 just remembers
     * the current one, 110 shows the mode help, 150 and 151 turn T-mouse sending off and on, and
     * 160 shows the TG help unless the user unticked it.
     */
    private OnLocalEventListener localEventListener = new OnLocalEventListener() {

        @Override
        public void onEvent(int eventType) {
            TL.d(TAG, "[OnLocalEventListener.onEvent], event:" + eventType);
            switch (eventType) {
                case 101:
                    mMenuDrawer.openMenu();
                    break;
                case 102:
                    showExitDialog();
                    break;
                case 105:
                    gameModeViewManager.appendViewToRootViewByScenario(
                            gameModeViewManager.getSelectedGameMode(), AutoConfigMainActivity.this, rootLayout, "0");
                    break;
                case 106:
                    gameModeViewManager.appendViewToRootViewByScenario(
                            gameModeViewManager.getSelectedGameMode(), AutoConfigMainActivity.this, rootLayout, "2");
                    break;
                case 109:
                    switchToNextScenario();
                    // switchToNextScenario does not record the key itself, so it is saved here;
                    // onResume replays lastScenarioKey through switchScenario.
                    lastScenarioKey = gameModeViewManager.getSelectedGameMode().getCurrentScenarioKey();
                    break;
                case 111:
                    lastScenarioKey = gameModeViewManager.getSelectedGameMode().getCurrentScenarioKey();
                    break;
                case 110:
                    showModeHelpDlg();
                    break;
                case 150:
                    mTgSensorManager.setSendTMouseEvent(false);
                    break;
                case 151:
                    mTgSensorManager.setSendTMouseEvent(true);
                    break;
                case 160:
                    // The flag defaults to true, so the help shows until the "not show" box in
                    // showTgModeHelpDlg stores false for this package.
                    if (savePreferencesData.getBooleanData("ShowTgHelp" + packageName, true))
                        showTgModeHelpDlg();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Assigned in init; listeners and lifecycle methods read sensitivities and flags from it, so
     * they depend on init having run in onCreate.
     */
    private SavePreferencesData savePreferencesData;

    /**
     * mImageViews is shared by both help dialogs and read by MyAdapter at call time, so the pages
     * always come from whichever dialog was opened last.
     */
    private int[] imgIdArray;

    private ImageView[] mImageViews;

    /**
     * Shared by showTgModeHelpDlg and showModeHelpDlg; each close button dismisses whatever dialog
     * this field holds when it is clicked.
     */
    AlertDialog dialog;

    private ArrayList<String> imageListUrl;

    /**
     * Shows the same placeholder while loading, for an empty URI and on failure, caches in memory
     * and on disk, and uses RGB_565 and power-of-two down-sampling to keep the large help pictures
     * small in memory.
     */
    private DisplayImageOptions defaultOptionsIntroductionBigPic = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon_440_220).showImageForEmptyUri(R.drawable.default_icon_440_220)
            .showImageOnFail(R.drawable.default_icon_440_220).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .extraForDownloader(CalberioApplication.IMAGE_PROXY).build();

    private HashSet<String> preferencesSet;

    /**
     * For the two fishing packages, game keys are remapped ("0" to "1", "1" to "2", others
     * ignored), and nothing switches while the controller itself is in scenario "0". Other
     * packages pass the key straight to switchScenario, which ignores keys the selected mode has
     * no layout for.
     */
    private OnGameDirectScenarioChangeListener mGameDirectScenarioChangeListener = new OnGameDirectScenarioChangeListener() {

        @Override
        public void onScenarioChange(String packagename, String modeId, String scenarioKey) {
            TL.d(TAG, "[GameDirectScenarioChangeListener] scenarioKey = " + scenarioKey + ", packageName = "
                    + packagename);
            if (packagename != null && (packagename.equals(QMDY_PACKAGE_NAME_NEIGOU)
                    || packagename.equals(QMDY_PACKAGE_NAME_MONTH))) {
                // 当前场景为"0"时不切换
                if (!gameModeViewManager.getSelectedGameMode().getCurrentScenarioKey().equals("0")) {
                    if (scenarioKey.equals("0")) {
                        switchScenario("1");
                    } else if (scenarioKey.equals("1")) {
                        switchScenario("2");
                    }
                }

            } else {
                switchScenario(scenarioKey);
            }
        }
    };
    /**
     * The event string must be JSON with integer scenarioKey and eventKey; modeId is optional. A
     * missing key or bad JSON is caught and logged, and nothing is posted. The parsed entity is
     * handed to scenarioEventHandler so the handling runs on the main thread.
     */
    private OnGameDirectScenarioEventListener mGameDirectScenarioEventListener = new OnGameDirectScenarioEventListener() {

        @Override
        public void onScenarioEvent(String packagename, String modeId, String scenarioEvent) {
            Log.i("bt", "游戏的场景事件scenarioEvent = " + scenarioEvent);
            try {
                JSONObject jsonObject = new JSONObject(scenarioEvent);
                ScenarioEventEntity scenarioEventEntity = new ScenarioEventEntity();
                scenarioEventEntity.setPackageName(packagename);
                if (modeId != null && !"".equals(modeId))
                    scenarioEventEntity.setModeId(Integer.valueOf(modeId));
                scenarioEventEntity.setScenarioKey(jsonObject.getInt("scenarioKey"));
                scenarioEventEntity.setEventKey(jsonObject.getInt("eventKey"));

                Message scenarioEventMsg = Message.obtain();
                scenarioEventMsg.obj = scenarioEventEntity;
                scenarioEventMsg.what = MSG_SCENARIO_EVENT_DEAL;
                scenarioEventHandler.sendMessage(scenarioEventMsg);
            } catch (Exception exception) {
                Log.e("bt", "解析游戏的场景事件异常..." + exception.toString());
                exception.printStackTrace();
            }
        }

    };

    /**
     * The 0x101 and 0x102 codes are handled by scenarioEventHandler; 200 and 201 are the game
     * scenario keys it maps to controller scenarios "1" and "2".
     */
    private static final int MSG_SCENARIO_EVENT_DEAL = 0X101;
    public static final int MSG_QMDY_SWING_FISHING_ROD = 0x102;
    public static final int QMDY_NOT_FISHING_SCENARIO = 200;
    public static final int QMDY_FISHING_SCENARIO = 201;
    // 震动强度系数
    private int vibratesStrength = 90;
    /**
     * With strength 90 this gives {10, 190, 10, 190}; each short/long pair always sums to 200
     * whatever the strength, and a strength over 100 would make the short entries negative.
     */
    private long[] pattern = new long[]{100 - vibratesStrength, 100 + vibratesStrength, 100 - vibratesStrength,
            100 + vibratesStrength};// 震动

    /**
     * Created by a field initialiser while the activity is built, so it runs on the main thread.
     * Only the two fishing packages are handled; others leave the switch at the break inside the
     * try.
     */
    private Handler scenarioEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCENARIO_EVENT_DEAL:
                    try {
                        ScenarioEventEntity scenarioEventEntity = (ScenarioEventEntity) msg.obj;
                        int eventKey = scenarioEventEntity.getEventKey();
                        int scenarioKey = scenarioEventEntity.getScenarioKey();
                        // A non-numeric current scenario key throws here and is caught below, so
                        // that event is dropped entirely.
                        int currentScenarioKey = Integer.valueOf(GameModeViewManager.getInstance().getSelectedGameMode()
                                .getCurrentScenarioKey());
                        if (!packageName.equals(QMDY_PACKAGE_NAME_NEIGOU) && !packageName.equals(QMDY_PACKAGE_NAME_MONTH))
                            break;
                        // Sync the controller with the game: 200 selects "1", 201 selects "2",
                        // each only when not already there, and nothing changes while the
                        // controller is in "0".
                        if (currentScenarioKey != 0) {
                            if (scenarioKey == QMDY_NOT_FISHING_SCENARIO) {
                                if (currentScenarioKey != 1)
                                    switchScenario("1");
                            } else if (scenarioKey == QMDY_FISHING_SCENARIO) {
                                if (currentScenarioKey != 2)
                                    switchScenario("2");
                            }
                        }

                        // Every event of the fishing packages reaches the sensor manager, whether
                        // or not the scenario changed.
                        mTgSensorManager.setScenarioEvent(eventKey);

                        if (eventKey == 10005
                                || eventKey == 10018
                                || eventKey == 10009
                                || eventKey == 10008
                                || eventKey == 10010
                                || eventKey == 10012
                                || eventKey == 10014
                                || eventKey == 10027) {
                            // These listed event keys each trigger one vibration with pattern; any
                            // other key except 10001 only updates the sensor manager.
                            RenmevexService.vibrates(pattern, false);

                        } else if (eventKey == 10001) {
                            // Resets the swing strength and, 2000 ms later, sends what was
                            // measured in between through MSG_QMDY_SWING_FISHING_ROD; nothing is
                            // scheduled when the fishing callback is null.
                            if (mTgSensorManager.mGravitySensorCallBackQuanMinDiaoYu != null) {
                                mTgSensorManager.mGravitySensorCallBackQuanMinDiaoYu.resetSwingFishingRodStrength();
                                scenarioEventHandler.sendEmptyMessageDelayed(MSG_QMDY_SWING_FISHING_ROD, 2000L);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("bt", "解析游戏场景事件异常...");
                        e.printStackTrace();
                    }

                    break;
                case MSG_QMDY_SWING_FISHING_ROD:
                    mTgSensorManager.mGravitySensorCallBackQuanMinDiaoYu.sendSwingFishingRodStrengthToGame();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last scenario set through switchScenario or local events 109 and 111; empty until then, in
     * which case onResume replays nothing.
     */
    private String lastScenarioKey = "";

    /**
     * Ignored when scenario switching is off or the key or mode id is empty. If the mode is the
     * selected one it is redrawn in the new scenario; otherwise the mode is taken from the view
     * cache and nothing happens on a cache miss. With TG QuanMinTuJi on, scenario "0" closes it,
     * while "1" vibrates for 200 and restarts it 1000 ms later.
     */
    private OnScenarioChangeListener mScenarioChangeListener = new OnScenarioChangeListener() {

        @Override
        public void onScenarioChange(String packageName, String modeId, String scenarioKey) {
            TL.d(TAG, "[ScenarioChangeListener], packageName:" + packageName + ", modeId:" + modeId + ", scenarioKey:"
                    + scenarioKey);
            if (!gameModeViewManager.isOpenScenario()) {
                // 如果是关闭场景的，则直接返回
                return;
            }
            if (StringUtil.isEmpty(scenarioKey) || StringUtil.isEmpty(modeId)) {
                return;
            }

            if (gameModeViewManager.getSelectedGameMode().getModeId().equals(modeId)) {
                gameModeViewManager.appendViewToRootViewByScenario(gameModeViewManager.getSelectedGameMode(),
                        AutoConfigMainActivity.this, rootLayout, scenarioKey);

                if (gameModeViewManager.isOpenTGQuanMinTuJi() && scenarioKey.equals("0")) {
                    TL.d(TAG, "拟真模式");
                    mTgSensorManager.closeTGQuanMingTuji(true);
                } else if (gameModeViewManager.isOpenTGQuanMinTuJi() && scenarioKey.equals("1")) {
                    TL.d(TAG, "空鼠模式");
                    RenmevexService.vibrate(200);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTgSensorManager.startTGQuanMingTuji();
                        }
                    }, 1000);
                }
            } else {
                GameModeEntity modeEntity = gameModeViewManager.getGameModeFromCache(modeId);

                if (null != modeEntity) {
                    gameModeViewManager.appendViewToRootViewByScenario(modeEntity, AutoConfigMainActivity.this,
                            rootLayout, scenarioKey);

                    if (gameModeViewManager.isOpenTGQuanMinTuJi() && scenarioKey.equals("0")) {
                        mTgSensorManager.closeTGQuanMingTuji(true);
                    } else if (gameModeViewManager.isOpenTGQuanMinTuJi() && scenarioKey.equals("1")) {
                        RenmevexService.vibrate(200);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTgSensorManager.startTGQuanMingTuji();
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    /**
     * Rows of touch data for the command manager. tg_a_upValue gets the x and y of tg_a_moveValue
     * copied in before it is sent on a scenario switch; downValue and upValue are the fixed taps
     * sent for sound events.
     */
    private float[][] tg_a_moveValue = {{2, 1312.5079f, 924.1711f, 0, 0}};
    private float[][] tg_a_upValue = {{0, 1312.5079f, 924.1711f, 0, 0}};
    private final float[][] downValue = {{1, 1715, 960}};
    private final float[][] upValue = {{0, 1715, 960}};
    /**
     * A ResponderHandler created in init; the timeout runnable, modeLoadListener, the record
     * thread and TG restarts all post to it, so init must run before any of them.
     */
    private Handler handler = null;

    private AdTipsView adTipsView = null;
    public static final int MSG_DISAPPEAR_AD_TIPS = 0x0067;
    public static final int MSG_LOAD_AD_TIPS_PICTURE = 0x0065;
    public static final int MSG_SHOW_AD_TIPS = 0x0066;
    private String imgListUrl;
    /**
     * Chain of three steps: ShowAdTips posts the HTTP response here, a Status of 1 with a
     * non-empty imgList array starts ImageLoading for infoIcon, and its result comes back as
     * MSG_SHOW_AD_TIPS. A missing JSON key or bad JSON is caught, and then no tip is shown.
     */
    private Handler adTipsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_LOAD_AD_TIPS_PICTURE:
                    Log.d("xgp", "msg_load_ad");
                    String responseResult = (String) msg.obj;
                    try {

                        JSONObject jsonObject = new JSONObject(responseResult);
                        int status = jsonObject.getInt("Status");
                        if (status == 1) {
                            JSONObject urlInfo = jsonObject.getJSONObject("Result");
                            String iconUrl = urlInfo.getString("infoIcon");
                            // Kept as the raw JSON array string; the tip's click passes it
                            // unchanged to AdViewPageMainActivity.
                            imgListUrl = urlInfo.getString("imgList");

                            JSONArray jsonArray = new JSONArray(imgListUrl);
                            if (jsonArray.length() > 0) {
                                if (iconUrl != null) {
                                    new ImageLoading().execute(iconUrl);
                                }
                            } else {
                                Log.d("xgp", "当前游戏手模没有活动页面需要加载...");
                            }
                        } else {
                            Log.d("xgp", "手模活动页面接口请求数据失败");
                        }

                    } catch (Exception e) {
                        Log.d("xgp", "JSONException" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case MSG_SHOW_AD_TIPS:
                    Log.d("xgp", "msg_show_ad");
                    // The bitmap is null when the icon download failed; the view is then built
                    // with its default picture instead of the downloaded one.
                    Bitmap resultBitmap = (Bitmap) msg.obj;
                    adTipsView = new AdTipsView(AutoConfigMainActivity.this);
                    adTipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 去活动页面
                            Intent intent = new Intent();
                            intent.putExtra("imgListUrl", imgListUrl);
                            intent.setClass(AutoConfigMainActivity.this, AdViewPageMainActivity.class);
                            startActivity(intent);
                            adTipsHandler.sendEmptyMessage(MSG_DISAPPEAR_AD_TIPS);
                        }
                    });
                    if (resultBitmap == null) {
                        Log.d("xgp", "adTipsView为空");
                        if (adTipsView != null) {
                            adTipsView.initView(screenWidth, screenHeight);
                        }
                    } else {
                        Log.d("xgp", "adTipsView为空");
                        if (adTipsView != null) {
                            Log.d("xgp", "使用网络加载的图片显示活动提示...");
                            adTipsView.initView(screenWidth, screenHeight, resultBitmap);
                        }
                    }

                    adTipsView.addView();

                    break;
                case MSG_DISAPPEAR_AD_TIPS:
                    Log.d("xgp", "移除自身手摸活动界面");
                    break;
            }

        }
    };

    /**
     * If a TV is connected, sensors are stopped and the TV is told "1" so it can show the pay
     * state. The cashier result is then mapped to a TV code: success sends "0", failure and cancel
     * both send "-2", and any other code sends "-3", each with a toast.
     */
    private void callPay(String data) {
        if (DeviceManager.isConnected()) {
            mTgSensorManager.destroySensor();
            Log.i("bubble", "send enter pay msg to TV!");
            RemoteControlManager.getInstance().sendPayMessageToTV(DeviceManager.getConnectedDevice().getIpAddress(),
                    "1");// 发送开始支付的消息给tv，给tv界面做显示
        }
        PayCashierEngine.startPay(this, data, new CalberioCashierCallBack() {

            @Override
            public void onPayResult(int resultCode) {
                // 当支付成功、取消、失败时都要给tv发送相应的消息
                Log.e("bubble", "resultCode = " + resultCode + "       resultInfo = ");
                switch (resultCode) {
                    case PAY_CODE_SUCCESS:
                        if (DeviceManager.isConnected())
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "0");
                        Toast.makeText(AutoConfigMainActivity.this, R.string.pay_success, Toast.LENGTH_LONG).show();
                        break;
                    case PAY_CODE_FAIL:
                        if (DeviceManager.isConnected())
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-2");
                        Toast.makeText(AutoConfigMainActivity.this, R.string.pay_failed, Toast.LENGTH_LONG).show();
                        break;
                    case PAY_CODE_CANCEL:
                        if (DeviceManager.isConnected())
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-2");
                        Toast.makeText(AutoConfigMainActivity.this, R.string.pay_cancel, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        if (DeviceManager.isConnected())
                            RemoteControlManager.getInstance().sendPayMessageToTV(
                                    DeviceManager.getConnectedDevice().getIpAddress(), "-3");
                        Toast.makeText(AutoConfigMainActivity.this, "pay unknow", Toast.LENGTH_LONG).show();
                        break;
                }
            }

        });
    }

    /**
     * Returns without a dialog when the current mode has no help URLs. One ImageView is built per
     * URL, loaded asynchronously. Ticking "not show" stores false under "ShowTgHelp" +
     * packageName, and unticking stores true again.
     */
    private void showTgModeHelpDlg() {

        imageListUrl = gameModeViewManager.getTgHelpUrl();
        if (imageListUrl == null || imageListUrl.size() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dlg_tg_mode_help, null);

        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        ImageButton btnClose = (ImageButton) contentView.findViewById(R.id.btn_close);
        CheckBox btnNotShow = (CheckBox) contentView.findViewById(R.id.btn_not_show);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });

        btnNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    savePreferencesData.putBooleanData("ShowTgHelp" + packageName, false);
                } else {
                    savePreferencesData.putBooleanData("ShowTgHelp" + packageName, true);
                }

            }
        });

        mImageViews = new ImageView[imageListUrl.size()];
        for (int i = 0; i < imageListUrl.size(); i++) {// i是index
            ImageView imageView = new ImageView(this);

            CalberioApplication.getImageLoader(imageView.getContext()).displayImage(imageListUrl.get(i), imageView,
                    defaultOptionsIntroductionBigPic);
            mImageViews[i] = imageView;
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(0);

        dialog.setCancelable(true); // 点返回键可以取消
        dialog.show();

        // The window is sized full screen width with a 16:9 height: a 1280-pixel wide display
        // gives 1280 × 0.5625 = 720. The attributes are set after show(), once the window exists.
        dialog.setCanceledOnTouchOutside(true); // 点击外边可以取消 必须放在show后面
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.height = (int) (d.getWidth() * 0.5625); // 高度设置为屏幕的0.5625
        p.width = d.getWidth(); // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);
        dialog.setContentView(contentView);
    }

    /**
     * Same dialog layout and sizing as showTgModeHelpDlg, but the pages are three bundled
     * drawables, so it always has content and has no "not show" option.
     */
    private void showModeHelpDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dlg_mode_help, null);

        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        ImageButton btnClose = (ImageButton) contentView.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        imgIdArray = new int[]{R.drawable.tg_mode_help_1, R.drawable.tg_mode_help_2, R.drawable.tg_mode_help_3};

        mImageViews = new ImageView[imgIdArray.length];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(0);

        dialog.setCancelable(true); // 点返回键可以取消
        dialog.show();

        dialog.setCanceledOnTouchOutside(true); // 点击外边可以取消 必须放在show后面
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.height = (int) (d.getWidth() * 0.5625); // 高度设置为屏幕的0.5625
        p.width = d.getWidth(); // 宽度设置为屏幕的1
        dialogWindow.setAttributes(p);
        dialog.setContentView(contentView);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * In GaoerFu mode, releasing volume down closes with false, pairing with onKeyDown starting it
     * on the press, so the mode is active only while the key is held.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (gameModeViewManager.isOpenTGGaoerFu()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mTgSensorManager.closeTGQuanMingTuji(false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back always opens the exit dialog. The PKG_XMTG check comes before the mode checks, so for
     * that package TG modes never see the volume keys. Returning true consumes the key, so handled
     * volume keys do not change the phone's volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else if (packageName != null && packageName.equals(PKG_XMTG)) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                TL.d(TAG, "Key Ext 1 7");
                commandManager.sendKeyExt(1, 7);

                return true;
            }

        } else if (gameModeViewManager.isOpenTGQuanMinTuJi()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mTgSensorManager.closeTGQuanMingTuji(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume down both restarts QuanMinTuJi and advances the scenario; volume up only
                // closes it.
                mTgSensorManager.startTGQuanMingTuji();
                switchToNextScenario();
                return true;
            }

        } else if (gameModeViewManager.isOpenTGGaoerFu()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mTgSensorManager.startTGQuanMingTuji();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when the view manager reports no next key. When the new scenario has no sensor
     * config while QuanMinTuJi is on, tg_a_upValue is sent at the last move position. Unlike
     * switchScenario, it does not update lastScenarioKey.
     */
    private void switchToNextScenario() {
        String scenarioKey;

        scenarioKey = gameModeViewManager.getNextScenarioKey();

        if (scenarioKey == null || "".equals(scenarioKey))
            return;
        gameModeViewManager.appendViewToRootViewByScenario(gameModeViewManager.getSelectedGameMode(),
                AutoConfigMainActivity.this, rootLayout, scenarioKey);

        SensorConfigEntity sensorConfig;
        if (gameModeViewManager.getSelectedGameMode() != null) {
            TL.d(TAG, "nextScenarioKey:" + scenarioKey);
            sensorConfig = gameModeViewManager.getSelectedGameMode().getSensorConfigEntity(scenarioKey);
            if (null == sensorConfig && gameModeViewManager.isOpenTGQuanMinTuJi()) {
                tg_a_upValue[0][1] = tg_a_moveValue[0][1];
                tg_a_upValue[0][2] = tg_a_moveValue[0][2];
                commandManager.sendMergetTouchMessage("sensor", tg_a_upValue);
            }
        }
    }

    /**
     * Returns early for an empty key, no selected mode, or a key the selected mode has no layout
     * for; in those cases lastScenarioKey keeps its old value. Otherwise it redraws, records the
     * key and applies the same sensor-less up message as switchToNextScenario.
     */
    private void switchScenario(String scenarioKey) {
        SensorConfigEntity sensorConfig;

        if (scenarioKey == null || "".equals(scenarioKey))
            return;
        if (gameModeViewManager.getSelectedGameMode() == null) {
            return;
        }

        if (gameModeViewManager.getSelectedGameMode().getMapEntityListByScenarioKey(scenarioKey) == null) {
            return;
        }

        gameModeViewManager.appendViewToRootViewByScenario(gameModeViewManager.getSelectedGameMode(),
                AutoConfigMainActivity.this, rootLayout, scenarioKey);
        if (gameModeViewManager.getSelectedGameMode() != null) {
            TL.d(TAG, "scenarioKey:" + scenarioKey);
            lastScenarioKey = scenarioKey;
            sensorConfig = gameModeViewManager.getSelectedGameMode().getSensorConfigEntity(scenarioKey);
            if (null != sensorConfig) {
                TL.d(TAG, "sensorConfig:" + sensorConfig.toString());
            }
            if (null == sensorConfig && gameModeViewManager.isOpenTGQuanMinTuJi()) {
                tg_a_upValue[0][1] = tg_a_moveValue[0][1];
                tg_a_upValue[0][2] = tg_a_moveValue[0][2];
                commandManager.sendMergetTouchMessage("sensor", tg_a_upValue);
            }
        }
    }

    /**
     * Runs on the thread that created ResponderHandler in init. EVT_DOWN and EVT_UP from
     * RecordThread send the fixed downValue and upValue taps. UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL
     * draws the mode that loaded late and shows its guide (location 3).
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case RecordThread.EVT_DOWN_UP:
                TL.d(TAG, "sound response  EVT_DOWN_UP " + "~~~");
                try {
                    // Sleeps on the thread that owns the ResponderHandler, the one that ran
                    // onCreate, so every EVT_DOWN_UP message stalls it for 20 ms.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case RecordThread.EVT_DOWN:
                TL.d(TAG, "sound response  EVT_DOWN ~~~");
                commandManager.sendTouchMessage(downValue);
                break;
            case RecordThread.EVT_UP:
                TL.d(TAG, "sound response  EVT_UP ~~~");
                commandManager.sendTouchMessage(upValue);
                break;
            case UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL:
                if (null != loadingAnimation) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (null != rootLayout) {
                    TL.d(TAG, "UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL~~~~~");
                    if (msg.obj == null) {
                        TL.d(TAG, "UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL~~~~~ obj is null!");
                        break;
                    }
                    // lastModeId and modeStartDate are set here so onDestroy can report this mode.
                    gameModeViewManager.appendViewToRootView((GameModeEntity) msg.obj, this, rootLayout);
                    lastModeId = ((GameModeEntity) msg.obj).getModeId();
                    modeStartDate = new Date();
                    appendGuideView(((GameModeEntity) msg.obj).getModeId(), 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * initSlideMenu must run first: the menu drawer installs the content layout and finds
     * rootLayout, which every listener registered in init draws into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("xgp", "AutoConfigMainActivity");
        TL.d(TAG, "----- onCreate ----");

        initSlideMenu(savedInstanceState);

        init();
        initBroadcast();

    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The drawer overlays from the left and is opened by dragging in a 20-pixel edge bezel. Menu
     * items are told apart by the string or drawable id passed to onClicked.
     */
    private void initSlideMenu(Bundle inState) {
        // 创建侧边栏
        Log.d("xgp", "创建侧边栏");
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setMenuView(R.layout.slidemenu_autoconfig);
        mList = (ListView) findViewById(R.id.slidemenu_list);
        mMenuDrawer.setDropShadow(R.drawable.transparent);

        menuListAdapter = new MenuListAdapter(this);
        mList.setAdapter(menuListAdapter);
        menuListAdapter.setOnMenuClickedListener(new MenuListAdapter.MenuClickedListener() {
            @Override
            public void onClicked(int id) {
                switch (id) {
                    case R.string.switch_model:
                        mMenuDrawer.closeMenu();
                        startActivity(new Intent(getApplicationContext(), AutoConfigSwitchModelActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(STRING_KEY_PACKAGE_NAME, packageName)
                                .putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
                                        getResources().getString(R.string.please_select_fingerprint)));
                        break;
                    case R.string.screenshots:
                        // Sets canShowShear before registering the listener in popShearScreen, so
                        // this screenshot opens the share dialog. The same-screen item below sends
                        // the same command without that flag, so a screenshot listener set earlier
                        // then uses the image as the touch panel background.
                        RemoteCommandManager.getInstance().sendCommand(0x03e0);// 发送取屏消息
                        canShowShear = true;
                        popShearScreen();
                        break;
                    case R.drawable.exit_game:
                        mMenuDrawer.closeMenu();
                        showExitDialog();
                        break;
                    case R.drawable.setting:
                        mMenuDrawer.closeMenu();

                        startActivity(new Intent(AutoConfigMainActivity.this, SettingActivity.class));
                        break;
                    case R.drawable.ic_correction:
                        mMenuDrawer.closeMenu();
                        startActivity(new Intent(AutoConfigMainActivity.this, GyroscopeCalibrationActivity.class)
                                .putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
                                        getResources().getString(R.string.calibration)));
                        break;
                    case R.drawable.ic_autoconfig_remote_control:
                        mMenuDrawer.closeMenu();
                        Intent intent = new Intent(AutoConfigMainActivity.this, RemoteControlActivity.class);
                        intent.putExtra("isAutoConfig", true);
                        startActivity(intent.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY",
                                View.GONE));
                        break;
                    case R.drawable.ic_same_screen:
                        RemoteCommandManager.getInstance().sendCommand(0x03e0);// 发送取屏消息
                        break;
                    case R.drawable.volume_down:
                        RemoteCommandManager.getInstance().sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "114");// 下调音量

                        break;
                    case R.drawable.volume_up:
                        RemoteCommandManager.getInstance().sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "115");// 上调音量
                        break;

                    case R.drawable.back:
                        RemoteCommandManager.getInstance().sendKeyPressed(RemoteControlKeyType.TYPE_KEY, "158");// 返回
                        break;

                    default:
                        break;
                }
            }
        });

        mMenuDrawer.setDropShadowEnabled(false);
        mMenuDrawer.setDrawOverlay(false);

        Log.d("xgp", "添加侧边栏小按钮");
        mMenuDrawer.addSlideButton(getApplicationContext());
        mMenuDrawer.setContentView(R.layout.auto_config_layout);
        mMenuDrawer.setTouchBezelSize(20);
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mMenuDrawer.setSlideDrawable(R.drawable.ic_drawer);
        mMenuDrawer.setDrawerIndicatorEnabled(true);
        mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                // Returns true only for the two seek bars and two switches in the menu list, so
                // drags on them go to the controls instead of the drawer.
                return menuListAdapter.getMouseSeekBar() == v || menuListAdapter.getGravitySeekBar() == v
                        || menuListAdapter.getShakeSwitchView() == v || menuListAdapter.getSoundSwitchView() == v;
            }
        });

        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // When the drawer closes, both sensitivities are read again from preferences (-1
                // when absent) and pushed into the managers.
                if (newState == MenuDrawer.STATE_CLOSED) {
                    // 设置陀螺仪的灵敏度
                    mTgSensorManager.setAccelerometerSensorSensitivity(savePreferencesData.getIntegerData(
                            "gsensor_sensitivity", -1));
                    // 设置触摸板的灵敏度
                    gameModeViewManager.setMouseSensitivity(savePreferencesData.getIntegerData(
                            "mouse_sensitivity", -1));
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    }

    /**
     * Shows a waiting dialog until the screenshot callback fires and replaces any earlier
     * listener. A null bitmap only shows a toast. The integer division runs first: a 1280 × 800
     * screen gives 1280 / 7 * 4 = 728 by 800 / 3 * 2 = 532.
     */
    private void popShearScreen() {
        mWaitingAlertDialog.show();
        mWaitingAlertDialog.setTip("");
        RemoteControlManager.getInstance().setScreenshotListener(new OnScreenshotListener() {

            @Override
            public void onScreenshot(Bitmap bitmap) {
                mWaitingAlertDialog.dismiss();

                if (null == bitmap) {
                    Toast.makeText(getApplicationContext(), R.string.screen_failed, Toast.LENGTH_SHORT).show();
                } else {

                    // 判断是弹出截屏还是作为触摸板的背景图
                    if (canShowShear) {
                        shearBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth / 7 * 4, screenHeight / 3 * 2,
                                false);
                        showShearDialog();
                        canShowShear = false;
                    } else {
                        GameModeViewManager gameModeViewManager = GameModeViewManager.getInstance();
                        gameModeViewManager.setTouchPanelBackground(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Runs after onCreate and onStart but before onResume, so the restored packageName and modeId
     * are what onResume and loadGameModel use.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        packageName = savedInstanceState.getString(STRING_KEY_PACKAGE_NAME);
        modeId = savedInstanceState.getString("modeId");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the two fields that onRestoreInstanceState needs; the rest is rebuilt by onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STRING_KEY_PACKAGE_NAME, packageName);
        outState.putString("modeId", modeId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Scenario "2" is selected first, while the views still exist, and a zero T-mouse message is
     * sent before the sensors stop. Every listener added in init and onStart is removed, and the
     * receiver from initBroadcast is unregistered. The mode id is saved under packageName +
     * "modeId" so the next loadGameModel starts with it.
     */
    @Override
    protected void onDestroy() {

        TL.d(TAG, "onDestroy ...");
        switchScenario("2");
        commandManager.sendTMouseMessage(0, 0, 0, 0, 0);
        mTgSensorManager.destroyAccelerometerSensor();
        mTgSensorManager.destroySensor();
        RemoteControlManager.getInstance().removeScenarioChangeListener(mScenarioChangeListener);
        RemoteControlManager.getInstance().removeGameDirectScenarioChangeListener(mGameDirectScenarioChangeListener);
        RemoteControlManager.getInstance().removeGameDirectScenarioEventListener(mGameDirectScenarioEventListener);
        RemoteControlManager.getInstance().removeGameClosedListener(this);
        ConfigFileManager.getInstance().removeListener(modeLoadListener);
        unregisterReceiver(broadcastReceiver);

        if (StringUtil.isNotEmpty(packageName) && StringUtil.isNotEmpty(modeId))
            SavePreferencesData.getSavePreferencesData(getApplicationContext()).putStringData(packageName + "modeId",
                    modeId);

        if (StringUtil.isNotEmpty(lastModeId) && null != modeStartDate) {
            reportGameModeInfo();
        }

        stopVoiceControl();
        // Shared flag: false from here until some instance's onResume sets it back to true.
        CalberioApplication.autoConfigIsOpen = false;// 手摸已关闭
        Log.d("xgp", "现在的全局手摸变量为:" + CalberioApplication.autoConfigIsOpen);

        // 手摸关闭广播
        sendBroadcast(new Intent("COM.ACTION.GAMECLOSE"));

        super.onDestroy();
    }

    /**
     * Paired with onPageStart in onResume so the analytics page time covers only the visible
     * period.
     */
    @Override
    protected void onPause() {
        TL.d(TAG, "onPause ...");
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Refreshes the menu's seek bars before the activity comes back into view.
     */
    @Override
    protected void onRestart() {
        TL.d(TAG, "onRestart ...");
        if (menuListAdapter != null) {
            menuListAdapter.setSeekBar();
        }
        super.onRestart();
    }

    /**
     * Pushes the package, accelerometer switch (on when unset, default 1), device key and
     * sensitivities into the shared managers before loadGameModel draws. Then it replays
     * lastScenarioKey and broadcasts the timer start that onStop stops.
     */
    @Override
    protected void onResume() {
        TL.d(TAG, "onResume ...");
        CalberioApplication.autoConfigIsOpen = true;// 手摸已开启
        Log.d("xgp", "现在的全局手摸变量为:" + CalberioApplication.autoConfigIsOpen);
        gameModeViewManager.setPackageName(packageName);
        mTgSensorManager.setCurrentPackageName(packageName);
        // 设置陀螺仪的开关
        mTgSensorManager.setAccelerometerOpen(savePreferencesData.getIntegerData("key_gsensor_switch", 1) == 1);
        mTgSensorManager.setCurrentConnectedDeviceKey(DeviceManager.getManufacturerKey(getApplicationContext()));
        // 设置陀螺仪的灵敏度
        mTgSensorManager.setAccelerometerSensorSensitivity(savePreferencesData.getIntegerData(
                "gsensor_sensitivity", -1));
        // 设置触摸板的灵敏度
        gameModeViewManager.setMouseSensitivity(savePreferencesData
                .getIntegerData("mouse_sensitivity", -1));

        loadGameModel();
        if (!TextUtils.isEmpty(lastScenarioKey)) {
            switchScenario(lastScenarioKey);
        }
        super.onResume();
        sendBroadcast(new Intent("com.renmevex.start.timer"));
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Only replaces the stored intent; packageName is read from the intent only in init, so a new
     * package in this intent is not applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Orientation and voice control follow the mode currently selected in the view manager.
     */
    @Override
    protected void onStart() {
        TL.d(TAG, "onStart ...");

        setScreenOrientationPortrait(gameModeViewManager.isScreenOrientationPortrait());
        // 判断是否需要录音机
        if (gameModeViewManager.isOpenSoundControl()) {
            TL.d(TAG, "[onStart] open sound control!");
            startVoiceControl();
        } else {
            TL.d(TAG, "[onStart] stop sound control!");
            stopVoiceControl();
        }

        // 监听游戏关闭
        RemoteControlManager.getInstance().addGameClosedListener(this);
        super.onStart();
    }

    /**
     * Sensors stop every time the activity leaves view; onResume reapplies their settings.
     */
    @Override
    protected void onStop() {
        TL.d(TAG, "onStop ...");

        mTgSensorManager.destroySensor();
        super.onStop();
        // The timer stops only when the whole app has left the foreground. onResume restarts it
        // with com.renmevex.start.timer.
        if (!isAppOnForeground()) {
            sendBroadcast(new Intent("com.renmevex.stop.timer"));
        }
    }

    /**
     * At most one recording thread runs; its events arrive on handler, so init must have created
     * it.
     */
    private void startVoiceControl() {
        if (null == recordThread) {
            recordThread = new RecordThread(handler);
            recordThread.setMode(1);
            recordThread.start();
        }
    }

    /**
     * Can be called any number of times; the thread reference is cleared so startVoiceControl can
     * create a new one.
     */
    private void stopVoiceControl() {
        if (null != recordThread) {
            recordThread.stopRecord();
        }
        recordThread = null;
    }

    /**
     * Runs once from onCreate. Preferences are loaded first because the sensitivities, screen size
     * and later listeners read them. The view cache is cleared, so the first loadGameModel always
     * misses and waits for ConfigFileManager.
     */
    private void init() {
        mPackageNamePreferences = new SharedPreferencesForGamePackageName(getApplicationContext());
        savePreferencesData = SavePreferencesData.getSavePreferencesData(getApplicationContext());

        if (null == mWaitingAlertDialog) {
            mWaitingAlertDialog = new WaitingAlertDialog(this);
        }
        // 设置陀螺仪的灵敏度
        mTgSensorManager.setAccelerometerSensorSensitivity(savePreferencesData.getIntegerData(
                "gsensor_sensitivity", -1));
        gameModeViewManager.clearCache();
        gameModeViewManager.setMouseSensitivity(savePreferencesData
                .getIntegerData("mouse_sensitivity", -1));
        // Without a connected device no IP is set here; commands then use whatever address the
        // shared command manager already holds.
        if (DeviceManager.isConnected()) {
            String currentDeviceIp = DeviceManager.getConnectedDevice().getIpAddress();
            TL.d(TAG, "currentDeviceIp:" + currentDeviceIp);
            commandManager.setIpAddress(currentDeviceIp);
        }
        screenHeight = savePreferencesData.getIntegerData("screenWidth", 800);
        screenWidth = savePreferencesData.getIntegerData("screenHeight", 1280);
        GameModeViewManager.setScreenWidth(screenWidth);
        GameModeViewManager.setScreenHeight(screenHeight);
        // The only place the package is read from the intent; if it is empty, no game info is
        // requested and the info-based close checks find no cached entry.
        packageName = getIntent().getStringExtra(STRING_KEY_PACKAGE_NAME);
        if (StringUtil.isNotEmpty(packageName)) {
            // 在手摸中请求网络数据
            GameManagerHttps.getInstance(getApplicationContext()).requestGameInfo(CalberioApplication.RECOMMEND_URL,
                    GameChannelManager.getChannelId(getApplicationContext()), packageName,
                    DeviceManager.getManufacturerKey(getApplicationContext()), DeviceManager.isConnected(),
                    CalberioApplication.RECOMMEND_CER_PATH, new RequestGameInfoListener());
        }
        TL.d(TAG, "packageName:" + packageName);
        // Created before modeLoadListener is registered, because that listener may post to handler
        // as soon as a model loads.
        handler = new ResponderHandler(this);
        ConfigFileManager.getInstance().addListener(modeLoadListener);

        // 添加场景切换的监听
        RemoteControlManager.getInstance().addScenarioChangeListener(mScenarioChangeListener);
        RemoteControlManager.getInstance().addGameDirectScenarioChangeListener(mGameDirectScenarioChangeListener);
        RemoteControlManager.getInstance().addGameDirectScenarioEventListener(mGameDirectScenarioEventListener);

        ShowAdTips();
    }

    /**
     * The HTTP POST runs on a separate thread, and the response is handed to adTipsHandler on the
     * main thread. A null or empty response is only logged, so no tip appears.
     */
    private void ShowAdTips() {
        Thread adTipsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("xgp", "显示手摸活动界面");
                Map<String, String> params = new HashMap<String, String>();
                params.put("responseType", "3");
                params.put("packageName", packageName);
                params.put("manufacturer", DeviceManager.getManufacturerKey(AutoConfigMainActivity.this));
                String responseResult = HttpHelper.requestByHttpPost("http://app.gamevendor.example/api/index/index",
                        params);
                if (responseResult == null || responseResult.isEmpty() || responseResult == "") {
                    Log.d("xgp", "response为空");
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_AD_TIPS_PICTURE;
                    msg.obj = responseResult;
                    adTipsHandler.sendMessage(msg);
                }
            }
        });

        adTipsThread.start();

    }

    /**
     * A new dialog is built for every screenshot; its image comes from shearBitmap when the dialog
     * creates its views.
     */
    private void showShearDialog() {


        mShearDialog = new ShearDialog(this);

        mShearDialog.setCancelable(true);
        mShearDialog.show();

    }

    private void setScreenOrientationPortrait(boolean isTrue) {
        TL.d(TAG, "[setScreenOrientationPortrait] isTrue:" + isTrue);
        if (isTrue) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The mode id comes from preferences first, then "20098" for PKG_XMTG without a gyroscope,
     * then ConfigFileManager's package default. A cache hit draws at once and sets state
     * FROM_CACHE; a miss sets FAIL, schedules the timeout fallback and shows a wait toast. Special
     * and missing general models are then fetched asynchronously in either case.
     */
    private void loadGameModel() {
        GameModeEntity gameMode;
        // 将动画的持续时间设置为1.5秒
        loadingAnimation.setDuration(1500);
        // 将动画的循环次数设置为无限个循环
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        // 将动画的变化设置为线性变化
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingView = (ImageView) findViewById(R.id.loading);
        loadingView.startAnimation(loadingAnimation);

        modeId = SavePreferencesData.getSavePreferencesData(getApplicationContext())
                .getStringData(packageName + "modeId");
        TL.d(TAG, "[loadGameModel] last selected; packageName:" + packageName + ", modeId:" + modeId);
        if (StringUtil.isEmpty(modeId)) {
            if (!SensorUtil.isSupportSensor(getApplicationContext(), Sensor.TYPE_GYROSCOPE)
                    && packageName.equals(PKG_XMTG)) {
                modeId = "20098";
            } else {
                modeId = ConfigFileManager.getInstance().getDefaultModelId(packageName);
                TL.d(TAG, "[loadGameModel] default; packageName:" + packageName + ", modeId:" + modeId);
            }
        }

        gameMode = gameModeViewManager.getGameModeFromCache(modeId);

        if (null != gameMode) {
            TL.d(TAG, "[initView] modeId:" + modeId);
            if (null != loadingAnimation) {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.INVISIBLE);
            }
            gameModeViewManager.appendViewToRootView(gameMode, this, rootLayout);
            // Reports the previous mode only when a different mode replaces it: lastModeId "A" and
            // modeId "B" report A's time before B starts timing.
            if (StringUtil.isNotEmpty(lastModeId) && !lastModeId.equalsIgnoreCase(modeId) && null != modeStartDate) {
                reportGameModeInfo();
            }
            lastModeId = modeId;
            modeStartDate = new Date();
            loadGameModelState = LOAD_GAME_MODEL_STATE_FROM_CACHE;

            appendGuideView(modeId, 1);
        } else {
            loadGameModelState = LOAD_GAME_MODEL_STATE_FAIL;
            handler.postDelayed(loadGameModeTimeOutRunnable, LOAD_GAME_MODEL_TIMEOUT_TIME);
            Toast.makeText(this, R.string.prompt_game_model_load_wait, Toast.LENGTH_SHORT).show();
        }
        // Its completion arrives in modeLoadListener, which draws only if this call missed the
        // cache.
        ConfigFileManager.getInstance().asynGetSpecialModel(packageName);

        int loadedGeneralGameModelCount = gameModeViewManager.getLoadedGeneralGameModelCount();
        int shouldLoadGeneralGameModelCount = ConfigFileManager.getInstance().getGeneralModelMap().size();
        TL.d(TAG, "loadedGeneralGameModelCount:" + loadedGeneralGameModelCount + ", shouldLoadGeneralGameModelCount:"
                + shouldLoadGeneralGameModelCount);
        // General models are requested only while fewer are loaded than the config lists, for
        // example 3 loaded of 5 known triggers a fetch.
        if (loadedGeneralGameModelCount < shouldLoadGeneralGameModelCount) {
            ConfigFileManager.getInstance().asynGetGeneralModel();
        }
        // Set after drawing, so local events from the new views reach localEventListener.
        gameModeViewManager.setOnLocalEventListener(localEventListener);
    }

    /**
     * Only mode ids starting with "10005" get the guide, and only until the flag "isFrist_" +
     * modeId is stored as 1. The first touch removes the overlay and stores that flag. The type
     * argument is only logged.
     */
    private void appendGuideView(final String modeId, int type) {
        TL.d(TAG, "[appendGuideView] modeId:" + modeId + ", location:" + type);
        if (null == modeId)
            return;
        if (modeId.startsWith("10005")) {
            boolean guideShown = (0 != SavePreferencesData.getSavePreferencesData(getApplicationContext())
                    .getIntegerData("isFrist_" + modeId, 0)) ? true : false;
            if (!guideShown) {
                View v = new View(getApplicationContext());
                v.setBackgroundResource(R.drawable.guide_model);
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        rootLayout.removeView(v);
                        SavePreferencesData.getSavePreferencesData(getApplicationContext()).putIntegerData(
                                "isFrist_" + modeId, 1);
                        return true;
                    }
                });
                rootLayout.addView(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            }
        }

    }

    private void reportGameModeInfo() {
    }

    /**
     * The dialog cannot be cancelled with back or outside touches; both buttons call this
     * activity's onClick, which also dismisses it.
     */
    private void showExitDialog() {
        renmevexAlertDialog = new RenmevexAlertDialog(this);
        renmevexAlertDialog.setCancelable(false);
        renmevexAlertDialog.show();
        renmevexAlertDialog.getContentTextView().setMinLines(2);

        renmevexAlertDialog.setMessage(getString(R.string.exit_dialog_content));

        renmevexAlertDialog.setOKButton(getString(R.string.exit_dialog_ok), this);
        renmevexAlertDialog.setCanncelButton(getString(R.string.exit_dialog_canncel), this);
    }


    /**
     * A click on alert_cancel_btn asks a connected TV to exit the game and schedules stopRunnable
     * 1500 ms later; any other click only dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_cancel_btn:
                if (DeviceManager.isConnected()) {
                    RemoteControlManager.getInstance().requestExitApplication(
                            DeviceManager.getConnectedDevice().getIpAddress());
                }
                Log.d("xgp", "远程发出退出游戏命令");
                stopHandler.postDelayed(stopRunnable, 1500);
                break;

            default:
                break;
        }
        if (null != renmevexAlertDialog) {
            renmevexAlertDialog.dismiss();
        }
    }

    /**
     * The pending stopRunnable is always cancelled first. Reason 1 with a matching package is a
     * close from the TV side and sends COM.GAMECLOSED.PASSIVE at most once a day per package. An
     * empty package name reports the result of this side's exit request: 1 closes with
     * COM.GAMECLOSED.INITIATIVE, 2 shows the in-payment toast, others a generic failure. A
     * different package or another reason does nothing more.
     */
    @Override
    public void onGameClosed(String packagename, int reason) {
        stopHandler.removeCallbacks(stopRunnable);
        if (reason == 1 && packageName != null && packagename != null
                && packageName.equals(packagename)) {
            Log.d("xgp", "被动退出游戏");
            Toast.makeText(this, R.string.box_game_closed, Toast.LENGTH_LONG).show();
            gameModeViewManager.closeSpecialTg();
            // finish() only schedules the close, so the per-day check below still runs in this
            // call.
            finish();

            GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(packagename);
            if (mGameInfoEntity != null)
                Log.d("xgp", "退出游戏的特性是" + mGameInfoEntity.getFeatures() + mGameInfoEntity.getFeatures().contains("109"));
            if (!PackageHelper.isLocalInstalled(packagename)) {
                if (mGameInfoEntity != null && mGameInfoEntity.getFeatures().contains("109")) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    date = formatter.format(curDate);

                    jsonStr = mPackageNamePreferences.getPackNameJson();
                    try {
                        JSONObject preferencesJson = new JSONObject(jsonStr);
                        Log.d("xgp", preferencesJson.toString());
                        if (preferencesJson.optString(packagename).equals(date)) {
                            Log.d("xgp", "日期相同");
                        } else {
                            Log.d("xgp", "日期不同，从新保存");
                            // 保存当前时间
                            preferencesJson.put(packagename, date);
                            mPackageNamePreferences.saveString(preferencesJson.toString());

                            Intent intent = new Intent("COM.GAMECLOSED.PASSIVE");
                            intent.putExtra("_packageName", packagename);
                            sendBroadcast(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Log.d("xgp", "已經安裝過游戲了，不彈窗了");
            }
        }
        if (TextUtils.isEmpty(packagename)) {
            if (reason == 1) {
                Log.d("xgp", "主动退出游戏");
                // The model listener is removed here and again in onDestroy, so no exit path
                // leaves it registered with ConfigFileManager.
                ConfigFileManager.getInstance().removeListener(modeLoadListener);
                gameModeViewManager.closeSpecialTg();
                finish();

                GameInfoEntity mGameInfoEntity = GameDataManager.getInstance().getGameInfoFromCache(packageName);
                if (!PackageHelper.isLocalInstalled(packageName)) {// 此时游戏的状态是：游戏没有安装
                    if (mGameInfoEntity != null && mGameInfoEntity.getFeatures().contains("109")) {// 特性109
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date curDate = new Date(System.currentTimeMillis());
                        date = formatter.format(curDate);

                        jsonStr = mPackageNamePreferences.getPackNameJson();
                        try {
                            JSONObject preferencesJson = new JSONObject(jsonStr);
                            Log.d("xgp", preferencesJson.toString());
                            if (preferencesJson.optString(packageName).equals(date)) {
                                Log.d("xgp", "日期相同");
                            } else {
                                Log.d("xgp", "日期不同，从新保存");
                                // 保存当前时间
                                preferencesJson.put(packageName, date);
                                mPackageNamePreferences.saveString(preferencesJson.toString());

                                Intent intent = new Intent("COM.GAMECLOSED.INITIATIVE");
                                intent.putExtra("_packageName", packageName);
                                sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Log.d("xgp", "已經安裝過游戲了，不彈窗了");
                }
            } else if (reason == 2) {
                Toast.makeText(this, R.string.close_failed_in_paying, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.close_failed_for_others, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 截屏后分享后成功上报等级
     */
    protected void reportShearTask() {
        // Called after a successful share; a state of 1 shows the experience gained and stores the
        // new level.
        LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 5, 2,
                new LevelManager.ReportTaskListener() {

                    @Override
                    public void onReportResult(int state, TaskInfoEntity mEntity, int level) {

                        if (state == 1) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.experience_add) + mEntity.getExperience(),
                                    Toast.LENGTH_SHORT).show();
                            UserHelper.getInstance().setLevel(level);
                        }
                    }
                });
    }

    /**
     * 判断应用程序是否在前台运行
     */
    private boolean isAppOnForeground() {
        // Scans running processes for one named as this app with foreground importance; a null
        // list counts as background. The local packageName is the app's own package, not the
        // game's.
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return isOnForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }

    /**
     * Runs for every touch before any view sees it. Each event first clears the end-pointer flag,
     * flushes the last touch message to the TV, sets the flag again for a single-pointer down or
     * up, then resets the pending message. For a one-finger tap, the DOWN sets the flag and the
     * next MOVE clears it first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (commandManager.isTheEndPointerUp()) {
            commandManager.setTheEndPointerUp(false);
        }
        commandManager.pushLastTouchMessageToTVImmediately();
        if (ev.getPointerCount() == 1
                && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_DOWN)
                && !commandManager.isTheEndPointerUp()) {
            commandManager.setTheEndPointerUp(true);
        }

        commandManager.resetTouchMessage();

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only logs; it is reached only for touches no child view consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("xgp", "触摸点1点下");
                break;
            case MotionEvent.ACTION_UP:
                Log.d("xgp", "触摸点1抬起");
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                Log.d("xgp", "触摸点2点下");
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                Log.d("xgp", "触摸点2抬起");
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Downloads the picture at the first URL off the main thread. Any failure leaves resultBitmap
     * null, and onPostExecute posts MSG_SHOW_AD_TIPS in both cases, so a failed download still
     * shows the tip with its default picture.
     */
    class ImageLoading extends AsyncTask<String, String, String> {

        private Bitmap resultBitmap = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.d("xgp", "异步加载图片");

                URL url = new URL(params[0]);

                InputStream is = url.openStream();
                try {
                    resultBitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.d("xgp", "异步加载图片出问题了");
                resultBitmap = null;
                e.printStackTrace();
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("xgp", "加载图片完成");
            Message msg = Message.obtain();
            msg.what = MSG_SHOW_AD_TIPS;
            msg.obj = resultBitmap;
            adTipsHandler.sendMessage(msg);

        }

    }

    /**
     * Static and holding the activity directly; created in init on the main thread, so messages
     * from RecordThread and delayed posts run there.
     */
    private static class ResponderHandler extends Handler {
        private final AutoConfigMainActivity mAutoConfigMainActivity;

        public ResponderHandler(AutoConfigMainActivity activity) {
            mAutoConfigMainActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            mAutoConfigMainActivity.handleMessage(msg);
        }
    }

    /**
     * Shows shearBitmap with options to share to WeChat friends or moments through the share
     * library, to save a JPEG to external storage, or to close.
     */
    class ShearDialog extends AlertDialog implements View.OnClickListener {

        private ImageButton imgButtonBack;
        private LinearLayout llShearFriends;
        private LinearLayout llShearCircleFriends;
        private ImageView imgShear;
        private Button btnSaveImg;
        private Button btnCancle;
        private ImageButton btnFriends;
        private ImageButton btnCircle;

        private Context context;
        private UMImage image;
        /**
         * Only a successful share reports the task; failure and cancel show toasts, and start is
         * ignored.
         */
        private UMShareListener umShareListener = new UMShareListener() {


            @Override
            public void onResult(SHARE_MEDIA platform) {
                reportShearTask();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA arg0) {
            }
        };

        /**
         * Each constructor keeps the context for the toasts and for the image and file helpers.
         */
        protected ShearDialog(Context context) {
            super(context);
            this.context = context;
        }

        protected ShearDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            this.context = context;
        }

        protected ShearDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * initView needs the layout set here first, since it looks up the buttons and image view
         * in it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.screen_shear);
            initView();
        }

        private void initView() {
            imgButtonBack = (ImageButton) findViewById(R.id.action_back);
            llShearFriends = (LinearLayout) findViewById(R.id.ll_shear_friends);
            llShearCircleFriends = (LinearLayout) findViewById(R.id.ll_shear_circle_friends);
            imgShear = (ImageView) findViewById(R.id.img_shear);
            btnSaveImg = (Button) findViewById(R.id.btn_save_img);
            btnCancle = (Button) findViewById(R.id.btn_cancle);
            btnFriends = (ImageButton) findViewById(R.id.btn_friends);
            btnCircle = (ImageButton) findViewById(R.id.btn_circle);

            btnFriends.setOnClickListener(this);
            btnCircle.setOnClickListener(this);
            imgButtonBack.setOnClickListener(this);
            llShearFriends.setOnClickListener(this);
            llShearCircleFriends.setOnClickListener(this);
            btnSaveImg.setOnClickListener(this);
            btnCancle.setOnClickListener(this);

            if (null != shearBitmap) {
                imgShear.setImageBitmap(shearBitmap);
            }
        }

        /**
         * A null bitmap is ignored and keeps the current picture.
         */
        public void setShearImg(Bitmap bitmap) {
            if (null != bitmap) {
                imgShear.setDrawingCacheEnabled(false);
                imgShear.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    dismiss();
                    break;
                case R.id.btn_cancle:
                    dismiss();
                    break;
                case R.id.ll_shear_friends:
                case R.id.btn_friends:
                    share(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.ll_shear_circle_friends:
                case R.id.btn_circle:
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.btn_save_img:
                    if (saveImageToPhone()) {
                        Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;
                default:
            }
        }

        /**
         * Saves what the image view draws, at the view's size, through its drawing cache, which is
         * turned off again afterwards.
         */
        private boolean saveImageToPhone() {
            boolean saveSuccess = false;
            imgShear.setDrawingCacheEnabled(true);
            final Bitmap bitmap = imgShear.getDrawingCache();
            saveSuccess = saveImageToGallery(context, bitmap);
            imgShear.setDrawingCacheEnabled(false);
            return saveSuccess;
        }

        /**
         * Writes a JPEG at quality 100 to GameCapture under the external storage root, named after
         * the current milliseconds. It returns true only when the write, flush and close all
         * succeed; a failure is logged and returns false.
         */
        private boolean saveImageToGallery(Context context, Bitmap bmp) {
            boolean isSuccess = false;
            // 首先保存图片
            File appDir = new File(Environment.getExternalStorageDirectory(), "GameCapture");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                isSuccess = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        /**
         * Like saving, it shares the rendered view rather than the original screenshot, compressed
         * through Utils before wrapping.
         */
        private void share(SHARE_MEDIA platform) {
            imgShear.setDrawingCacheEnabled(true);
            final Bitmap bitmap = imgShear.getDrawingCache();
            image = new UMImage(context, Utils.compressBitmap(bitmap));
            imgShear.setDrawingCacheEnabled(false);
            shareContent(platform, image);
        }

        /**
         * The dialog is dismissed right after the share starts; the result arrives later in
         * umShareListener.
         */
        private void shareContent(SHARE_MEDIA platform, UMImage image) {
            new ShareAction(AutoConfigMainActivity.this).setPlatform(platform).setCallback(umShareListener)
                    .withMedia(image).share();
            dismiss();
        }
    }

    /**
     * Pages are whatever mImageViews holds when the pager asks. Because getCount equals the array
     * length, the modulo in instantiateItem leaves the position unchanged: page 2 of 3 is view 2.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        /**
         * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            // The view itself serves as the page key, which is what isViewFromObject compares by
            // identity.
            return mImageViews[position % mImageViews.length];
        }

    }

    /**
     * Static so the network callback holds no activity reference. With errorCode 0, the info is
     * cached by its package name; the close paths read that cache for the feature check.
     */
    static class RequestGameInfoListener implements OnRequestGameInfoListener {

        @Override
        public void onReceiveGameInfo(GameInfoEntity gameInfo, int errorCode) {
            if (errorCode == 0) {
                GameDataManager.getInstance().putGameInfoToCache(gameInfo.getPackageName(), gameInfo);
            }
        }

    }
}
