/*
 * Hosts the game-control screen inside a left slide-out menu, shows the game model chosen for the
 * launching package, and forwards sound-triggered key events and tilt input. onCreate must keep
 * its order. initMenuDrawer creates rootLayout. initServices sets up preferences, the sensor, the
 * handler and the listeners. loadGameModel depends on all of these. The model id comes from a
 * per-package saved choice, or else the default id, and if that model is not loaded yet a retry is
 * posted after 3.5 s. A play record with package, mode and start/end times is uploaded when the
 * shown mode changes and on destroy, but only while a device is connected. Messages posted to
 * uiHandler are handled in dispatchMessage on the main thread, where the handler is built.
 */
package com.renmevex.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.PacketSender;
import com.renmevex.client.entity.GameInfoEntity;
import com.renmevex.client.event.DeviceEventBus;
import com.renmevex.client.market.GameInfoCache;
import com.renmevex.client.market.HttpRequester;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.views.RenmevexAlertDialog;
import com.renmevex.client.views.MenuListAdapter;
import com.renmevex.data.Analytics;
import com.renmevex.data.model.GameRecord;
import com.calberio.sdk.control.CalibrationFactory;
import com.calberio.sdk.control.GameModelManager;
import com.calberio.sdk.control.JoystickCalibration;
import com.calberio.sdk.core.ImageLoaderProvider;
import com.calberio.sdk.model.GameModel;
import com.calberio.sdk.util.StringUtils;
import com.calberio.sensor.AccelerometerSensor;
import com.calberio.sound.SoundControlThread;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class AutoConfigMainActivity extends Activity implements
		View.OnClickListener {
	static final String logTag = AutoConfigMainActivity.class.getSimpleName();

	MenuDrawer menuDrawer;
	MenuListAdapter menuAdapter;
	DeviceManager deviceManager;
	RelativeLayout rootLayout;
	private ListView menuList;
	/**
	 * Sends the key event arrays to the device IP that initServices sets when a device is
	 * connected.
	 */
	private JoystickCalibration soundController = CalibrationFactory.getCalibration();

	String packageName;// last game package
	String modeId;// last switch model id
	String currentModeId = "";// currently shown model id
	/**
	 * Start time of the currently shown model; saveGameRecord uses it as the record's start time.
	 */
	Date lastModelTime;
	ImageLoaderProvider soundControl = ImageLoaderProvider.getInstance();
	PhoneHelper preferences;

	/**
	 * Static, so it is shared by every instance: 1 after loadGameModel shows a model directly, -1
	 * while it waits for one.
	 */
	static int modelLoadState = -1;

	/**
	 * Stays null until initServices runs; startSoundControl and the retry in loadGameModel both
	 * need it.
	 */
	Handler uiHandler = null;
	private RenmevexAlertDialog exitDialog;
	private ImageView loadingView;

	/**
	 * Turns the loading image a full circle around its own centre; loadGameModel sets the timing
	 * and repeat.
	 */
	private Animation loadingAnim = new RotateAnimation(0, 360,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	private AccelerometerSensor accelerometerSensor;

	/**
	 * Forwards every message to the activity's private dispatchMessage, and keeps a strong
	 * reference to the activity.
	 */
	private static class MessageHandler extends Handler {
		private final AutoConfigMainActivity activity;

		public MessageHandler(AutoConfigMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dispatchMessage(msg);
		}
	}

	// events sent for a sound-triggered key down / key up
	private final float[][] keyDownEvents = {{1.0f, 1715f, 960f}};
	/**
	 * Same coordinates as keyDownEvents; only the first element differs, 0 here against 1 there.
	 */
	private final float[][] keyUpEvents = {{0.0f, 1715f, 960f}};

	/**
	 * setMenuView must come before the slidemenu_list lookup, and the drawer's setContentView must
	 * come before the root_layout lookup, or findViewById returns null.
	 */
	private void initMenuDrawer(Bundle savedInstanceState) {
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY,
				Position.LEFT, 0);

		menuDrawer.setMenuView(R.layout.slidemenu_autoconfig);

		menuList = (ListView) findViewById(R.id.slidemenu_list);
		menuList.setDivider(null);
		menuList.setDividerHeight(0);
		menuList.setBackgroundColor(Color.WHITE);
		menuList.setSelector(R.drawable.transparent);
		menuList.setVerticalScrollBarEnabled(false);

		menuAdapter = new MenuListAdapter(this);
		menuList.setAdapter(menuAdapter);
		menuAdapter.setOnMenuClickedListener(new MenuClickListener(this));

		menuDrawer.getMenuContainer().setBackgroundColor(
				Color.TRANSPARENT);
		menuDrawer.setDropShadowEnabled(false);
		menuDrawer.setDrawOverlay(false);
		menuDrawer.a(getApplicationContext());
		menuDrawer.setContentView(R.layout.auto_config_layout);
		menuDrawer.setTouchBezelSize(20);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		menuDrawer.setSlideDrawable(R.drawable.ic_drawer);
		menuDrawer.setDrawerIndicatorEnabled(true);
		menuDrawer.setOnInterceptMoveEventListener(new MoveInterceptListener(
				this));
		menuDrawer
				.setOnDrawerStateChangeListener(new DrawerStateListener(this));
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
	}

	/**
	 * the sound control message handle queue
	 * 
	 * @param msg
	 */
	private void dispatchMessage(Message msg) {
		// Code 65281 shows a model delivered in msg.obj after the first load failed. Codes 1 and 2
		// send key down and key up. Code 3840 only pauses.
		switch (msg.what) {
		case 65281: // model update after the first load failed
			if (loadingAnim != null) {
				loadingView.clearAnimation();
				loadingView.setVisibility(View.INVISIBLE);
			}

			if (rootLayout != null) {
				Logger.debug(logTag,
						"UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL~~~~~");
				// The spinner has already been hidden at this point, so a null model leaves the
				// screen empty.
				if (msg.obj == null) {
					Logger.debug(logTag,
							"UPDATE_MODEL_WHEN_FIRST_LOADED_FAIL~~~~~ obj is null!");
					return;
				}

				soundControl.showModel((GameModel) msg.obj, this,
						rootLayout);
				// The mode is switched here without saving a record for the previous mode, unlike
				// loadGameModel.
				currentModeId = ((GameModel) msg.obj).getModeId();
				lastModelTime = new Date();

				updateAccelerometer();
				appendGuideView(((GameModel) msg.obj).getModeId(), 3);
			}

			break;

		case 3840: // key down and up
			Logger.debug(logTag, "sound response  EVT_DOWN_UP ~~~");
			try {
				// This sleeps 20 ms on the handler's thread and sends no events for this code.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case 1: // key down
			Logger.debug(logTag, "sound response  EVT_DOWN ~~~");
			soundController.sendEvents(keyDownEvents);
			break;
		case 2: // key up
			Logger.debug(logTag, "sound response  EVT_UP ~~~");
			soundController.sendEvents(keyUpEvents);
			break;
		default:
			break;
		}
	}

	private void setPortraitOrientation(boolean isTrue) {
		Logger.debug(logTag, "[setScreenOrientationPortrait] isTrue:" + isTrue);
		if (isTrue) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Adds a full-screen guide overlay only when the id starts with "10005" and the "isFrist_<id>"
	 * preference reads 0. For example, id "100051" with no stored flag gets the overlay. loadState
	 * is only logged.
	 */
	final void appendGuideView(String modelId, int loadState) {
		Logger.debug(logTag, "[appendGuideView] modeId:" + modelId
				+ ", location:" + loadState);
		if (modelId != null
				&& modelId.startsWith("10005")
				&& PhoneHelper.getInstance(getApplicationContext()).getInt(
						"isFrist_" + modelId, 0) == 0) {
			View guideView = new View(getApplicationContext());
			guideView.setBackgroundResource(R.drawable.guide_model);
			guideView.setOnTouchListener(new GuideTouchListener(this, modelId));
			rootLayout.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renmevex.finishautoconfig.action");
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(finishReceiver, intentFilter);
	}

	private BroadcastReceiver finishReceiver = new FinishReceiver(this);

	private void startSoundControl() {
		// The null check stops repeated onStart calls from starting a second thread.
		// stopSoundControl clears the field so that a later start creates a fresh thread.
		if (soundThread == null) {
			soundThread = new SoundControlThread(uiHandler);
			soundThread.setMode(1);
			soundThread.start();
		}
	}

	private void stopSoundControl() {
		if (soundThread != null) {
			soundThread.quit();
		}
		soundThread = null;
	}

	private ImageLoaderProvider.OnModelLoadedListener modelListener = new ModelListener(
			this);

	/**
	 * The sensor and mouse sensitivities are read with a -1 fallback. The target IP is set only
	 * when a device is connected. Screen size is stored in ImageLoaderProvider before any model is
	 * shown.
	 */
	private void initServices() {
		accelerometerSensor = new AccelerometerSensor(
				getApplicationContext());
		preferences = PhoneHelper.getInstance(getApplicationContext());
		AccelerometerSensor.setSensitivity(
				preferences.getInt("gsensor_sensitivity", -1));
		soundControl.init();
		soundControl.setMouseSensitivity(preferences.getInt("mouse_sensitivity", -1));

		if (DeviceManager.isConnected()) {
			String currentDeviceIp = DeviceManager.getCurrentDevice().getIp();
			Logger.debug(logTag, "currentDeviceIp:" + currentDeviceIp);
			soundController.setTargetIp(currentDeviceIp);
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Logger.debug(logTag, "w:" + dm.widthPixels + " h:" + dm.heightPixels
				+ ", density:" + dm.density + ", densityDpi:" + dm.densityDpi);
		ImageLoaderProvider.setScreenWidth(dm.widthPixels);
		ImageLoaderProvider.setScreenHeight(dm.heightPixels);

		// The package name is read from the intent only here, during onCreate; game info is
		// requested only when it is non-empty.
		packageName = getIntent().getStringExtra("packageName");
		if (StringUtils.isNotEmpty(packageName)) {
			HttpRequester.getInstance().requestGameInfo(
					"http://market.example/MarketService/api.aspx",
					packageName, DeviceManager.getDeviceType(),
					Boolean.valueOf(DeviceManager.isConnected()));
		}
		Logger.debug(logTag, "packageName:" + packageName);

		// The handler must exist before loadGameModel, which posts the retry task to it.
		uiHandler = new MessageHandler(this);
		GameModelManager.getInstance().addListener(
				soundListener);
		DeviceEventBus.getInstance().addListener(logListener);
	}

	/**
	 * Called from onCreate and again from onRestart, so the saved choice and the model are re-read
	 * each time the activity returns.
	 */
	private void loadGameModel() {
		loadingAnim.setDuration(1500);
		loadingAnim.setRepeatCount(Animation.INFINITE);
		loadingAnim.setInterpolator(new LinearInterpolator());
		loadingView = (ImageView) findViewById(R.id.loading);
		loadingView.startAnimation(loadingAnim);

		// The key is the package name with "modeId" appended; for package "com.foo" it is
		// "com.foomodeId".
		modeId = PhoneHelper.getInstance(getApplicationContext()).getString(
				packageName + "modeId");
		Logger.debug(logTag, "[loadGameModel] last selected; packageName:"
				+ packageName + ", modeId:" + modeId);

		if (StringUtils.isEmpty(modeId)) {
			modeId = GameModelManager.getInstance().getDefaultModeId(
					packageName);
			Logger.debug(logTag, "[loadGameModel] default; packageName:"
					+ packageName + ", modeId:" + modeId);
		}

		GameModel model = soundControl.getModel(modeId);
		if (model != null) {
			Logger.debug(logTag, "[initView] modeId:" + modeId);
			if (loadingAnim != null) {
				loadingView.clearAnimation();
				loadingView.setVisibility(View.INVISIBLE);
			}

			soundControl.showModel(model, this, rootLayout);

			// A record is saved only when switching to a different mode, compared ignoring case,
			// that has a start time. Showing the same mode again keeps the running record.
			if (StringUtils.isNotEmpty(currentModeId)
					&& !currentModeId.equalsIgnoreCase(modeId)
					&& lastModelTime != null) {
				saveGameRecord();
			}

			currentModeId = modeId;
			lastModelTime = new Date();

			modelLoadState = 1;
			appendGuideView(modeId, 1);
		} else {
			// 提示正在下载model
			modelLoadState = -1;
			// retryLoadTask is posted to run again after 3500 ms.
			uiHandler.postDelayed(retryLoadTask, 3500L);
			Toast.makeText(this, R.string.prompt_game_model_load_wait,
					Toast.LENGTH_SHORT).show();
		}

		// 加载公共model
		GameModelManager.getInstance().loadGeneralModels(packageName);
		int loadedCount = soundControl
				.getLoadedGeneralModelCount();
		int shouldLoadCount = GameModelManager.getInstance().getGeneralModels()
				.size();
		Logger.debug(logTag,
				"loadedGeneralGameModelCount:" + loadedCount
						+ ", shouldLoadGeneralGameModelCount:"
						+ shouldLoadCount);

		// General models are downloaded only when fewer are loaded than listed; for example, 2
		// loaded of 5 triggers a download.
		if (loadedCount < shouldLoadCount) {
			GameModelManager.getInstance().downloadGeneralModels();
		}

		soundControl.setOnModelLoadedListener(modelListener);

		updateAccelerometer();
	}

	
	/**
	 * The sensor starts only when the stored switch (fallback 1) is 1, the sensor exists and the
	 * provider reports tilt enabled. Otherwise it is stopped. Each start installs a new listener.
	 */
	private void updateAccelerometer() {
		if (preferences.getInt("key_gsensor_switch", 1) == 1
				&& accelerometerSensor != null && soundControl.isGsensorEnabled()) {
			Logger.debug(logTag, "[initView] open accelerometer");
			accelerometerSensor
					.setListener(new AccelerometerListener(this));
			accelerometerSensor.start();
		} else if (accelerometerSensor != null) {
			Logger.debug(logTag, "[initView] close accelerometer");
			accelerometerSensor.stop();
		}
	}

	Runnable retryLoadTask = new RetryLoadRunnable(this);

	/**
	 * If the game info is not cached, the name and id are left empty. Upload happens only while
	 * connected, and any exception is printed, not rethrown.
	 */
	private void saveGameRecord() {
		GameInfoEntity gameInfo = GameInfoCache.getInstance()
				.getGameInfo(packageName);
		GameRecord lastGameRecord = new GameRecord();
		if (gameInfo != null) {
			lastGameRecord.setGameName(gameInfo.getGameName());
			lastGameRecord.setGameId(gameInfo.getGameId());
		} else {
			lastGameRecord.setGameName("");
			lastGameRecord.setGameId("");
		}
		lastGameRecord.setPackageName(packageName);
		lastGameRecord.setModeId(currentModeId);
		lastGameRecord.setStartTime(lastModelTime);
		lastGameRecord.setEndTime(new Date());

		if (DeviceManager.isConnected()) {
			try {
				Analytics.uploadGameRecord(
						DeviceManager.getCurrentDevice().getId(), lastGameRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered in initServices and removed both in onDestroy and when exit is confirmed.
	 */
	private GameModelManager.Listener soundListener = new SoundListener(
			this);
	private SoundControlThread soundThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceManager = DeviceManager.getInstance(this.getApplicationContext());

		initMenuDrawer(savedInstanceState);

		initServices();

		registerFinishReceiver();

		loadGameModel();
	}

	@Override
	protected void onDestroy() {
		Logger.debug(logTag, "onDestroy ...");

		DeviceEventBus.getInstance().removeListener(logListener);
		GameModelManager.getInstance().removeListener(soundListener);
		stopSoundControl();
		if (accelerometerSensor != null) {
			accelerometerSensor.stop();
		}

		// Matches the registration in onCreate.
		unregisterReceiver(finishReceiver);

		// The chosen modeId is persisted per package, so the next launch for that package starts
		// with the same mode.
		if (StringUtils.isNotEmpty(packageName) && StringUtils.isNotEmpty(modeId)) {
			PhoneHelper
					.getInstance(getApplicationContext())
					.putString(packageName+"modeId", modeId);
		}

		// The final record closes the period of the mode still on screen.
		if (StringUtils.isNotEmpty(currentModeId) && lastModelTime != null) {
			saveGameRecord();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of finishing, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This replaces what getIntent returns; packageName itself is only read during onCreate.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		Logger.debug(logTag, "onPause ...");
		Analytics.onPageEnd(AutoConfigMainActivity.class
				.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.debug(logTag, "onRestart ...");

		// Reloads the model and resets the menu's seek bar when the activity becomes visible again
		// after being stopped.
		loadGameModel();

		if (menuAdapter != null) {
			menuAdapter.setSeekBar();
		}

		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		packageName = savedInstanceState.getString("packageName");
		modeId = savedInstanceState.getString("modeId");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Logger.debug(logTag, "onResume ...");
		Analytics.onResume(this);
		Analytics.onPageStart(AutoConfigMainActivity.class
				.getSimpleName());

		// The sensitivities are reapplied on each resume, so values stored since the last pause
		// take effect.
		AccelerometerSensor.setSensitivity(
				preferences.getInt("gsensor_sensitivity", -1));
		
		soundControl.setMouseSensitivity(
				preferences.getInt("mouse_sensitivity", -1));
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("packageName", packageName);
		outState.putString("modeId", modeId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Logger.debug(logTag, "onStart ...");
		// Orientation and the sound thread follow the provider's current flags each time the
		// activity starts.
		setPortraitOrientation(soundControl.isPortrait());

		if (soundControl.isSoundControlEnabled()) {
			Logger.debug(logTag, "[onStart] open sound control!");
			startSoundControl();
		} else {
			Logger.debug(logTag, "[onStart] stop sound control!");
			stopSoundControl();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug(logTag, "onStop ...");
		super.onStop();
	}

	private DeviceEventBus.Listener logListener = new LogListener(this);

	/**
	 * 显示退出窗体
	 */
	final void showExitDialog() {
		// A new dialog is built on each call. The activity is the listener for both buttons, and
		// onClick dismisses it.
		exitDialog = new RenmevexAlertDialog(this);
		exitDialog.setCancelable(false);
		exitDialog.show();
		exitDialog.getContentTextView().setMinLines(2);
		exitDialog.setMessage(getString(R.string.exit_dialog_content));
		exitDialog.setOKButton(getString(R.string.exit_dialog_ok), this);
		exitDialog.setCanncelButton(getString(R.string.exit_dialog_canncel),
				this);
	}

	/**
	 * 对遥控器或手机发送命令
	 * 
	 * @param cmd
	 * @param toPort
	 */
	public void sendCommand(String cmd, int toPort) {
		try {
			if (DeviceManager.getCurrentDevice() != null) {
				PacketSender.send(cmd.getBytes(), DeviceManager.getCurrentDevice()
						.getIp(), toPort);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过此处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the cancel button exits: it removes the sound listener, stops the sound thread and
		// the sensor, notifies the device, then finishes. Any other click, including OK, only
		// dismisses the dialog.
		switch (v.getId()) {
		case R.id.alert_cancel_btn:
			// 卸载语音驱动
			GameModelManager.getInstance().removeListener(
					soundListener);
			stopSoundControl();

			// 关闭重力感应
			if (accelerometerSensor != null) {
				Logger.debug(logTag, "[onDestroy] close accelerometer");
				accelerometerSensor.stop();
			}

			if (DeviceManager.isConnected()) {
				// Notifies the connected device by IP that the auto-config session is ending.
				DeviceEventBus.getInstance().exitAutoConfig(
						DeviceManager.getCurrentDevice().getIp());
			}

			finish();
			break;

		default:
			break;
		}

		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}
}
