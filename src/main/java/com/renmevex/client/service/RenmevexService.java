/*
 * Long-running service that connects device connection events to market data, analytics, an SDK
 * and user feedback. onCreate sets up the SDK, the event-bus listeners, the app-list upload, the
 * device manager, a worker thread, logging, default switch values and a finish-action receiver.
 * onStartCommand lazily creates the static vibrator, preference helper and sound pool, and the
 * static playSound and vibrate helpers do nothing until then. Connect, disconnect and loss
 * callbacks update MarketConfig, request market data and box info, and show a system-alert dialog
 * with reconnect choices. Nested receivers re-upload the installed-app list when packages change
 * and relay SMS send results to the connected device.
 */
package com.renmevex.client.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.renmevex.client.AutoConfigMainActivity;
import com.renmevex.client.R;
import com.renmevex.client.TVInputActivity;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.device.Device;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceManager.DeviceConnectListener;
import com.renmevex.client.device.TopActivityHelper;
import com.renmevex.client.event.DeviceEventBus;
import com.renmevex.client.event.DeviceEventBus.DeviceEventListener;
import com.renmevex.client.event.DeviceEventBus.DeviceStateListener;
import com.renmevex.client.market.GameInfoCache;
import com.renmevex.client.market.HttpRequester;
import com.renmevex.client.market.HttpRequester.GameRequestListener;
import com.renmevex.client.market.MarketConfig;
import com.renmevex.client.utils.ApkDownloader;
import com.renmevex.client.utils.InstalledAppsHelper;
import com.renmevex.client.utils.KeyValueStore;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.RenmevexAlertDialog;
import com.renmevex.data.Analytics;
import com.calberio.sdk.core.ImageLoaderProvider;
import com.calberio.sdk.core.ImageLoaderProvider.SdkDataListener;
import com.calberio.sdk.core.ImageLoaderProvider.SdkEventListener;
import com.calberio.sdk.core.SdkInit;
import com.calberio.sdk.device.SdkDeviceContext;
import com.calberio.sdk.util.DebugLog;
import com.calberio.sdk.util.StringUtils;

import java.util.List;
import java.util.UUID;

public class RenmevexService extends Service implements GameRequestListener, DeviceConnectListener, DeviceEventListener, DeviceStateListener, SdkEventListener, SdkDataListener {
	private static Vibrator vibrator;
	private static PhoneHelper preferences;
	DeviceManager deviceManager;

	RenmevexAlertDialog alertDialog;

	private static SoundPool soundPool;

	/**
	 * Plays sample id 1 at full volume with no loop and normal rate. It plays only when the pool
	 * exists and key_sound_switch reads 1, which is also the default when the key is unset.
	 */
	public static void playSound() {
		if ((soundPool != null) && (preferences.getInt("key_sound_switch", 1) == 1))
			soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
	}

	/**
	 * Handler, finish receiver and click listener are separate classes given this service.
	 */
	Handler handler = new ServiceHandler(this);

	private BroadcastReceiver finishReceiver = new FinishActionReceiver(this);

	private View.OnClickListener clickListener = new ServiceClickListener(this);

	/**
	 * The dialog is built once with the application context. Its window type is TYPE_SYSTEM_ALERT
	 * so a service with no activity can show it. Every call resets it to button mode with new
	 * text, and both buttons share clickListener.
	 */
	private void showConnectDialog(int messageResId, int okLabelResId, int cancelLabelResId) {
		if (this.alertDialog == null) {
			this.alertDialog = new RenmevexAlertDialog(getApplicationContext());
			this.alertDialog.setCancelable(false);
			// 对话框窗口类型
			this.alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		this.alertDialog.show();
		this.alertDialog.showLoadingImage(false);
		this.alertDialog.showButton(true);
		this.alertDialog.setMessage(messageResId);
		this.alertDialog.setOKButton(getString(okLabelResId), this.clickListener);
		this.alertDialog.setCanncelButton(getString(cancelLabelResId), this.clickListener);
	}

	/**
	 * Vibrates for paramLong milliseconds, but only after onStartCommand has set the vibrator and
	 * only when key_shake_switch reads 1.
	 */
	public static void vibrate(long paramLong) {
		if ((vibrator != null) && (preferences.getInt("key_shake_switch", 1) == 1))
			vibrator.vibrate(paramLong);
	}

	/**
	 * Static so the package receiver can call it without an instance. It uploads the local app
	 * list under the key "local installed app", together with the current host and connection
	 * flag.
	 */
	public static void uploadInstalledApps(Context context) {
		List localList = InstalledAppsHelper.getInstalledApps(context);
		HttpRequester.getInstance().uploadAppList("http://market.example/Service/api.aspx", "local installed app", localList, DeviceManager.getCurrentHost(), Boolean.valueOf(DeviceManager.isConnected()), MarketConfig.getParams());
	}

	/**
	 * A null device makes this a no-op.
	 */
	private void requestData(boolean isConnected, Device device) {
		Logger.log("large", "[RenmevexService.requestData] device:" + (device != null ? device.toString() : "null"));
		if (device != null) {
			// When connected, non-empty model and manufacturer values are copied into
			// MarketConfig. When disconnected, each is cleared to "" only if the device reported a
			// non-empty value.
			if (isConnected) {
				if (StringUtils.isNotEmpty(device.getModel()))
					MarketConfig.setModel(device.getModel());
				if (StringUtils.isNotEmpty(device.getManufacturer()))
					MarketConfig.setManufacturer(device.getManufacturer());
			} else {
				if (StringUtils.isNotEmpty(device.getModel()))
					MarketConfig.setModel("");
				if (StringUtils.isNotEmpty(device.getManufacturer()))
					MarketConfig.setManufacturer("");
			}
			MarketConfig.update();

			// Market data is requested with DeviceManager's current host and live connection
			// state, not the isConnected argument.
			HttpRequester.getInstance().requestMarketData("http://market.example/Service/api.aspx", MarketConfig.getParams(), DeviceManager.getCurrentHost(), Boolean.valueOf(DeviceManager.isConnected()), context);

			// The event bus is pointed at the current device's IP only if DeviceManager still
			// reports a connection.
			if (DeviceManager.isConnected())
				DeviceEventBus.getInstance().updateHost(DeviceManager.getCurrentDevice().getIpAddress());
		}
	}

	public static void vibratePattern(long[] paramArrayOfLong, boolean paramBoolean) {
		if ((vibrator != null) && (preferences.getInt("key_shake_switch", 1) == 1)) {
			// This is the repeat index for vibrate. 1 loops the pattern from its second entry, and
			// -1 plays it once. For example, {0,100,200} with true repeats 100,200 indefinitely.
			byte b = 1;
			if (!paramBoolean)
				b = -1;
			vibrator.vibrate(paramArrayOfLong, b);
		}
	}

	/**
	 * Stores a random UUID under "UUID" only when the stored value is empty, so the id stays the
	 * same on later starts.
	 */
	private void ensureUuid() {
		if (PhoneHelper.getInstance(getApplicationContext()).getString("UUID").equals("")) {
			PhoneHelper.getInstance(getApplicationContext()).putString("UUID", UUID.randomUUID().toString());
		}
	}

	/**
	 * Set in onCreate and passed to requestMarketData.
	 */
	private Context context;

	private void initLog() {
		// An OpenLog value of 1 enables both loggers and -1 disables them. Any other value,
		// including the -2 default, leaves them unchanged.
		int isOpenLog = PhoneHelper.getInstance(getApplicationContext()).getInt("OpenLog", -2);
		if (1 == isOpenLog) {
			DebugLog.enable();
			Logger.enable();
		} else if (-1 == isOpenLog) {
			DebugLog.disable();
			Logger.disable();
		}
		Analytics.init(getApplicationContext(), 1, MarketConfig.getParams());
	}

	private void initSwitches() {
		PhoneHelper phoneHelper = PhoneHelper.getInstance(getApplicationContext());
		// A value of -1 means the switch was never set. Each switch is set to 1 (on) only then, so
		// stored user choices are kept.
		if (phoneHelper.getInt("key_shake_switch", -1) == -1) {
			phoneHelper.putInt("key_shake_switch", 1);
		}
		if (phoneHelper.getInt("key_sound_switch", -1) == -1) {
			phoneHelper.putInt("key_sound_switch", 1);
		}
		if (phoneHelper.getInt("key_gsensor_switch", -1) == -1) {
			phoneHelper.putInt("key_gsensor_switch", 1);
		}
	}

	private void registerDeviceListener() {
		DeviceEventBus.getInstance().addDeviceStateListener(this);
	}

	private void initCalberioSdk() {
		// The SDK is initialised, then started, and only then given this service as event and data
		// listener.
		SdkInit.init(getApplicationContext());
		SdkInit.start();
		ImageLoaderProvider.getInstance().addSdkEventListener(this);
		ImageLoaderProvider.getInstance().addSdkDataListener(this);
	}

	/**
	 * Creates the device manager and event-bus singletons and registers separate state, event and
	 * connect handlers built with this service.
	 */
	private void initDeviceComponents() {
		DeviceManager.getInstance(getApplicationContext());
		DeviceEventBus.getInstance();
		DeviceEventBus.getInstance().addDeviceStateListener(new DeviceStateListenerImpl(this));
		DeviceEventBus.getInstance().addDeviceEventListener(new DeviceEventListenerImpl(this));
		DeviceEventBus.getInstance().addConnectCallback(new DeviceConnectListenerImpl(this));
	}

	/**
	 * Creates the game cache, uploads the local app list and makes this service the listener for
	 * game requests.
	 */
	private void initDataService() {
		GameInfoCache.getInstance();
		uploadInstalledApps(getApplicationContext());
		HttpRequester.getInstance().setGameRequestListener(this);
	}

	private void initDeviceManager() {
		deviceManager = DeviceManager.getInstance(getApplicationContext());
		deviceManager.addDeviceConnectListener(this);
	}

	private void initUtils() {
		ApkDownloader.getInstance().init(getApplicationContext());
	}

	private void startWorkerThread() {
		ServiceThread serviceThread = new ServiceThread(this);
		serviceThread.start();
	}

	private void unregisterFinishReceiver() {
		if (this.finishReceiver != null)
			unregisterReceiver(finishReceiver);
	}

	/**
	 * Listens for the "com.renmevex.finish.service.action" broadcast. onDestroy unregisters the
	 * receiver.
	 */
	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renmevex.finish.service.action");
		this.registerReceiver(finishReceiver, filter);
	}

	private void requestBoxInfo() {
		// Box info is requested only when a device is connected and a user is logged in. The
		// current device's box id is sent with the session credentials.
		if (DeviceManager.isConnected() && UserSession.getInstance().isLoggedIn()) {
			ApiClient.getInstance().fetchBoxInfo("http://user.example/API/Resource/", UserSession.getInstance().getUserId(),
					UserSession.getInstance().getToken(), DeviceManager.getCurrentDevice().getBoxId(), "",
					new BoxInfoCallback(this));
		}
	}

	@Override
	public void onTouchFeedback(int operatectrl) {
		vibrate(200L);
	}

	@Override
	public void onRequestTvInput(String host, int command) {
		// The TV input screen is launched only if the top activity name is not ".TVInputActivity"
		// (case-insensitive), so it is not stacked twice. FLAG_ACTIVITY_NEW_TASK is required when
		// starting an activity from a non-activity context.
		if (!".TVInputActivity".equalsIgnoreCase(TopActivityHelper.getTopActivityName(getApplicationContext()))) {
			Intent intent = new Intent(getApplicationContext(), TVInputActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}
	}

	@Override
	public void onStoreValue(String paramString1, String paramString2) {
		KeyValueStore.save(getApplicationContext(), paramString1, paramString2);
	}

	@Override
	public void onAppListReceived(String paramString, List paramList, int errorCode) {
		Logger.log("large", "[RenmevexService.receiveGameInfoList] state:" + errorCode + ", key:" + paramString);
		if ((DeviceManager.isConnected()) && (errorCode == 0)) {
			if (paramString.equalsIgnoreCase("remote installed app")) {
				PhoneHelper.getInstance(getApplicationContext()).putString("lastRequestBoxInfoIP", DeviceManager.getCurrentDevice().getIpAddress());
			}
		}
	}

	@Override
	public void onBeep(int stateNum) {
		playSound();
	}

	@Override
	public void connectingTimeout(Device device, Object arg1) {
		if ((arg1 != null) && ((arg1 instanceof Boolean)) && ((Boolean) arg1).booleanValue())
			showConnectDialog(R.string.connect_device_timeout_when_loss_device_pop, R.string.reconnect, R.string.disconnect_model);
	}

	@Override
	public void connectionsucceed(Device device) {
		if (device != null) {
			SdkDeviceContext.getInstance().setHost(device.getIpAddress());
			try {
				Analytics.onDeviceConnected(device.getDeviceId(), device.getIpAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.log("large", "[RenmevexService.connectionsucceed] device:" + device.toString());
			// A non-empty package name from the device opens the auto-config screen for that
			// package in a new task.
			if (StringUtils.isNotEmpty(device.getPackageName()))
				startActivity(new Intent(getApplicationContext(), AutoConfigMainActivity.class).putExtra("packageName", device.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		// The dialog is dismissed and reset to button mode so the next showConnectDialog starts
		// from a clean state.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog.showLoadingImage(false);
			alertDialog.showButton(true);
		}
		// These two calls also run when device is null, in which case requestData returns at once.
		requestBoxInfo();
		requestData(true, device);
	}

	@Override
	public void disconnectSucceed(Device device) {
		requestData(false, device);
		try {
			Analytics.onDeviceDisconnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void lossConnection(Device device, int state) {
		Logger.log("large", "[RenmevexService.lossConnection] state:" + state + ", device:" + device);
		SdkDeviceContext.getInstance().setHost(null);
		if (1 == state) {
			showConnectDialog(R.string.device_preempted_pop ,R.string.connect_preemption, R.string.no_preemption);
		} else if (state == 0) {
			showConnectDialog(R.string.loss_device_pop, R.string.reconnect, R.string.disconnect_model);
		}
		requestData(false, device);
		try {
			Analytics.onDeviceDisconnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	@Override
	public void onCreate() {
		ensureUuid(); // 获取UUID
		context = this;
		initCalberioSdk();
		initDeviceComponents();
		initDataService();
		initDeviceManager();
		initUtils();
		startWorkerThread();
		registerDeviceListener();
		initLog();
		initSwitches();
		registerFinishReceiver();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.log("large", "[RenmevexService.onDestroy]");
		unregisterFinishReceiver();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		if (vibrator == null)
			vibrator = (Vibrator) getSystemService("vibrator");
		if (preferences == null)
			preferences = PhoneHelper.getInstance(getApplicationContext());
		if (soundPool == null) {
			soundPool = new SoundPool(10, 5, 5);
			soundPool.load(this, R.raw.beep, 1);
		}
		// This service is added as a device event listener on every start command.
		DeviceEventBus.getInstance().addDeviceEventListener(this);
		return Service.START_REDELIVER_INTENT;
	}

	// 连接监听部分
	@Override
	public void startConnection(Device device) {
		// If a dialog has been shown before, it switches to a loading state with its buttons
		// hidden while connecting. Without one, nothing is shown.
		if (alertDialog != null) {
			alertDialog.setMessage(R.string.connecting_and_please_wait);
			alertDialog.showLoadingImage(true);
			alertDialog.showButton(false);
		}
	}

	/**
	 * For a package addition the downloader is told first, then the app list is re-uploaded. A
	 * removal only re-uploads. getDataString gives a "package:" URI string, not a bare name.
	 */
	public static class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("large", "[PackageReceiver] action:" + intent.getAction());
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String pkgName = intent.getDataString();
				Logger.log("large", "install package name:" + pkgName);
				ApkDownloader.getInstance().onPackageInstalled(pkgName);
				RenmevexService.uploadInstalledApps(context);
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				Logger.log("large", "uninstall package name:" + intent.getDataString());
				RenmevexService.uploadInstalledApps(context);
			}
		}
	}

	/**
	 * 短信发送结果的广播接收者
	 */
	public static class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("large", "[SmsReceiver] action:" + intent.getAction());
			String sms_send = "com.renmevex.sms.action";
			// Only the SMS action counts, and only while a device is connected. RESULT_OK from the
			// send broadcast reports success to the current device's IP, and any other result code
			// reports failure.
			if ((sms_send.equals(intent.getAction()))
					&& (DeviceManager.isConnected()))
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					DeviceEventBus.getInstance().sendSmsResult(
							DeviceManager.getCurrentDevice().getIpAddress(), true);
					break;
				default:
					DeviceEventBus.getInstance().sendSmsResult(
							DeviceManager.getCurrentDevice().getIpAddress(), false);
					break;
				}
		}
	}
}
