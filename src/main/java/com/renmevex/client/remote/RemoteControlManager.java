/*
 * Bridges this client and a TV box. Outgoing commands are forwarded to the IRemoteControl delegate
 * from SimpleRemoteControl. Replies arrive on a background thread that accepts TCP connections on
 * port 5057, reads each connection to its end as one text message and posts it to EventHandler.
 * EventHandler splits the text on '|', reads an integer type from the first field and calls the
 * matching listeners. Application-list requests share a busy flag and a 10-second timeout runnable
 * on that handler, and a successful device scan keeps its JSON in static cleanData for the later
 * clean request.
 */
package com.renmevex.client.remote;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily built singleton implementing IRemoteControl; request methods delegate to mRemoteControl,
 * and incoming results reach registered listeners only through
 * AsynReceiverDataMessage.EventHandler.
 */
public class RemoteControlManager implements IRemoteControl {
	/**
	 * Several result-code groups reuse 0 and -1, so a code only has meaning together with the
	 * message type it arrives with.
	 */
	public static final int INSTALL_START = 0;
	public static final int INSTALL_SUCCEED = 1;
	public static final int INSTALL_FAILURE = -1;
	public static final int DOWNLOAD_APP_START = 0;
	public static final int DOWNLOAD_APP_FAILURE_NO_SDCARD = -1;
	public static final int DOWNLOAD_APP_FAILURE_NETWORK_ABNORMAL = -2;
	public static final int DOWNLOAD_APP_FAILURE_ALREADY_DOWNLOAD = -3;
	/**
	 * Scan codes (0, 1, -1) and clean codes (16, 17, -17) do not overlap, so the second field of
	 * one SCAN_CLEAN_DEVICE message can carry either kind.
	 */
	public static final int CLEAN_START = 0x10;// 16
	public static final int CLEAN_SUCCEED = 0x11;// 17
	public static final int CLEAN_CANCEL = -17;
	public static final int SCAN_START = 0;
	public static final int SCAN_SUCCEED = 1;
	public static final int SCAN_FAILED = -1;
	/**
	 * 1000 * 10 = 10,000 ms before getApplicationListRunnable reports a list request as timed out.
	 */
	private static final int GET_APPLICATION_LIST_TIME = 1000 * 10;
	/**
	 * Static and process-wide: SP_CONTEXT messages reach mSMSLisenter only while this is true, and
	 * nothing in this class sets it.
	 */
	public static boolean OPEN_SP = false;// 打开SP密码输入的监听
	/**
	 * Multi-listener channels: add* ignores a listener already present (by equals), remove* drops
	 * it, and EventHandler walks each list in registration order on the handler's thread. The
	 * capacity of 5 is only a sizing hint.
	 */
	private List<OnRequestCleanDeviceListener> mRequestCleanListeners = new ArrayList<OnRequestCleanDeviceListener>(
			5);
	private List<OnRequestScanningListener> mRequestScanningListeners = new ArrayList<OnRequestScanningListener>(
			5);
	private List<OnDownloadListener> mDownloadListeners = new ArrayList<OnDownloadListener>(
			5);
	private List<OnGetApplicationListListener> mGetApplicationListListeners = new ArrayList<OnGetApplicationListListener>(
			5);
	private List<OnGetAppIconListener> mGetAppIconListeners = new ArrayList<OnGetAppIconListener>(
			5);
	private List<OnOperateApplicationListener> mOperateApplicationListeners = new ArrayList<OnOperateApplicationListener>(
			5);
	private List<OnOpenRemoteApplicationListener> mOpenRemoteApplicationListeners = new ArrayList<OnOpenRemoteApplicationListener>(
			5);
	private List<OnDeleteApplicationListener> mDeleteApplicationListener = new ArrayList<OnDeleteApplicationListener>(
			5);
	private List<OnScenarioChangeListener> mScenarioChangeListener = new ArrayList<OnScenarioChangeListener>(
			5);
	private List<OnGameClosedListener> mGameClosedListener = new ArrayList<OnGameClosedListener>(
			5);
	private List<OnGameDirectScenarioChangeListener> mGameDirectScenarioChangeListener = new ArrayList<OnGameDirectScenarioChangeListener>(
			5);
	private List<OnGameDirectScenarioEventListener> mGameDirectScenarioEventListener = new ArrayList<OnGameDirectScenarioEventListener>(
			5);
	private List<OnPayMessageListener> mPayMessageListener = new ArrayList<OnPayMessageListener>(
			5);
	private List<OnSynthesisPayMessageListener> mOnSynthesisPayMessageListener = new ArrayList<OnSynthesisPayMessageListener>(
			5);
	private List<OnCalibrationListener> mOnCalibrationListener = new ArrayList<OnCalibrationListener>(
			5);
	/**
	 * Set once in the constructor from SimpleRemoteControl.getInstance() and never replaced.
	 */
	private IRemoteControl mRemoteControl;
	/**
	 * Its handler also carries the application-list timeout, so the list request methods rely on
	 * this being non-null until release() clears it.
	 */
	private AsynReceiverDataMessage mAsynReceiverDataMessage;// 接收回复信息线程
	private AsynReceiverScreenshot mAsynReceiverScreenshot;// 接收屏幕截图线程
	/**
	 * Single-slot listeners: each set* call replaces the previous one, and where they are called
	 * the code checks for null first.
	 */
	private OnInputListener mInputListener;
	private OnAuthOnTVListener mAppAuthOnTVListener;
	private OnPayOnTVListener mAppPayOnTVListener;
	private OnSMSLisenter mSMSLisenter;
	private OnScreenshotListener mScreenshotListener;
	/**
	 * volatile so the double-checked locking in getInstance() never hands out a partly built
	 * manager.
	 */
	private static volatile RemoteControlManager instance = null;
	/**
	 * Set by a requestApplicationList* call and cleared by a reply, a parse failure or the
	 * timeout; while set, further list requests are dropped. volatile because it may be read and
	 * written from different threads.
	 */
	private volatile boolean is_getting_application_list = false;
	/**
	 * Static, so the last stored scan result outlives release() and is shared with later
	 * instances; it is non-empty only after a scan message reporting SCAN_SUCCEED reached a scan
	 * listener.
	 */
	private static String cleanData = "";

	/**
	 * The reply thread's constructor builds EventHandler with Handler's no-argument constructor,
	 * which binds to the calling thread's Looper, so the first getInstance() call must happen on a
	 * thread that has one or construction throws.
	 */
	private RemoteControlManager() {
		if (mAsynReceiverDataMessage == null) {
			mAsynReceiverDataMessage = new AsynReceiverDataMessage();
			mAsynReceiverDataMessage.start();
		}

		initScreenshot();

		if (mRemoteControl == null) {
			mRemoteControl = SimpleRemoteControl.getInstance();
		}
	}

	/**
	 * Creates and starts the screenshot receiver only if none exists, so repeated calls are
	 * harmless. Its anonymous handler forwards messages whose what is 1, with a Bitmap in obj, to
	 * mScreenshotListener; other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public void initScreenshot() {
		if (mAsynReceiverScreenshot == null) {
			mAsynReceiverScreenshot = new AsynReceiverScreenshot(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (mScreenshotListener != null) {
							mScreenshotListener.onScreenshot((Bitmap) msg.obj);
						}
						break;
					default:
						break;
					}
				}
			});
			mAsynReceiverScreenshot.start();
		}
	}

	/**
	 * The unsynchronized read skips locking once built; the second check inside the lock stops two
	 * threads that both saw null from constructing two managers and two receiver threads.
	 */
	public static RemoteControlManager getInstance() {
		if (instance == null) {
			synchronized (RemoteControlManager.class) {
				if (instance == null) {
					instance = new RemoteControlManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Called for SP_CONTEXT messages only while OPEN_SP is true.
	 */
	public void setSMSListener(OnSMSLisenter listener) {
		mSMSLisenter = listener;
	}

	public void addCalibrationListener(OnCalibrationListener listener) {
		if (!mOnCalibrationListener.contains(listener)) {
			mOnCalibrationListener.add(listener);
		}
	}

	public void removeCalibrationListener(OnCalibrationListener listener) {
		mOnCalibrationListener.remove(listener);
	}

	
	
	/**
	 * Registration is logged for tracing pay flows; a duplicate is neither added nor logged.
	 */
	public void addPayMessageListener(OnPayMessageListener listener) {		
		if (!mPayMessageListener.contains(listener)) {
			mPayMessageListener.add(listener);
			Log.i("CalberioLevelOneControl", "add pay listener in control manager");
		}
	}

	public void removePayMessageListener(OnPayMessageListener listener) {
		mPayMessageListener.remove(listener);
	}

	public void addSynthesisPayMessageListener(
			OnSynthesisPayMessageListener listener) {
		if (!mOnSynthesisPayMessageListener.contains(listener)) {
			mOnSynthesisPayMessageListener.add(listener);
			Log.i("CalberioLevelOneControl",
					"add SynthesisPayMessageListener in control manager");
		}
	}

	public void removeSynthesisPayMessageListener(
			OnSynthesisPayMessageListener listener) {
		mOnSynthesisPayMessageListener.remove(listener);
	}

	public void addGameDirectScenarioChangeListener(
			OnGameDirectScenarioChangeListener listener) {
		if (!mGameDirectScenarioChangeListener.contains(listener)) {
			mGameDirectScenarioChangeListener.add(listener);
		}
	}

	public void removeGameDirectScenarioChangeListener(
			OnGameDirectScenarioChangeListener listener) {
		mGameDirectScenarioChangeListener.remove(listener);
	}

	public void addGameDirectScenarioEventListener(
			OnGameDirectScenarioEventListener listener) {
		if (!mGameDirectScenarioEventListener.contains(listener)) {
			mGameDirectScenarioEventListener.add(listener);
		}
	}

	public void removeGameDirectScenarioEventListener(
			OnGameDirectScenarioEventListener listener) {
		mGameDirectScenarioEventListener.remove(listener);
	}

	/**
	 * The callback runs on the screenshot handler's thread with the received Bitmap.
	 */
	public void setScreenshotListener(OnScreenshotListener listener) {
		mScreenshotListener = listener;
	}

	public void addGameClosedListener(OnGameClosedListener listener) {
		if (!mGameClosedListener.contains(listener)) {
			mGameClosedListener.add(listener);
		}
	}

	public void removeGameClosedListener(OnGameClosedListener listener) {
		mGameClosedListener.remove(listener);
	}

	public void addScenarioChangeListener(OnScenarioChangeListener listener) {
		if (!mScenarioChangeListener.contains(listener)) {
			mScenarioChangeListener.add(listener);
		}
	}

	public void removeScenarioChangeListener(OnScenarioChangeListener listener) {
		mScenarioChangeListener.remove(listener);
	}

	public void addDownloadListener(OnDownloadListener listener) {
		if (!mDownloadListeners.contains(listener)) {
			mDownloadListeners.add(listener);
		}
	}

	public void removeDownloadListener(OnDownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	/**
	 * These listeners get both the list reply and the timeout. With none registered an
	 * APPLICATION_LIST reply is ignored, and only the timeout clears the busy flag.
	 */
	public void addGetApplicationListListener(
			OnGetApplicationListListener listener) {
		if (!mGetApplicationListListeners.contains(listener)) {
			mGetApplicationListListeners.add(listener);
		}
	}

	public void removeGetApplicationListListener(
			OnGetApplicationListListener listener) {
		mGetApplicationListListeners.remove(listener);
	}

	public void addGetAppIconListListener(
			OnGetAppIconListener listener) {
		if (!mGetAppIconListeners.contains(listener)) {
			mGetAppIconListeners.add(listener);
		}
	}

	public void removeGetAppIconListListener(
			OnGetAppIconListener listener) {
		mGetAppIconListeners.remove(listener);
	}
	
	public void addOperateApplicationListener(
			OnOperateApplicationListener listener) {
		if (!mOperateApplicationListeners.contains(listener)) {
			mOperateApplicationListeners.add(listener);
		}
	}

	public void removeOperateApplicationListener(
			OnOperateApplicationListener listener) {
		mOperateApplicationListeners.remove(listener);
	}

	public void addDeleteApplicationListener(
			OnDeleteApplicationListener listener) {
		if (!mDeleteApplicationListener.contains(listener)) {
			mDeleteApplicationListener.add(listener);
		}
	}

	public void removeDeleteApplicationListener(
			OnDeleteApplicationListener listener) {
		mDeleteApplicationListener.remove(listener);
	}

	public void addOpenRemoteApplicationListener(
			OnOpenRemoteApplicationListener listener) {
		if (!mOpenRemoteApplicationListeners.contains(listener)) {
			mOpenRemoteApplicationListeners.add(listener);
		}
	}

	public void removeOpenRemoteApplicationListener(
			OnOpenRemoteApplicationListener listener) {
		mOpenRemoteApplicationListeners.remove(listener);
	}

	public void addRequestScanningListener(OnRequestScanningListener listener) {
		if (!mRequestScanningListeners.contains(listener)) {
			mRequestScanningListeners.add(listener);
		}
	}

	public void removeRequestScanningListener(
			OnRequestScanningListener listener) {
		mRequestScanningListeners.remove(listener);
	}

	public void addRequestCleanListener(OnRequestCleanDeviceListener listener) {
		if (!mRequestCleanListeners.contains(listener)) {
			mRequestCleanListeners.add(listener);
		}
	}

	public void removeRequestCleanListener(
			OnRequestCleanDeviceListener listener) {
		mRequestCleanListeners.remove(listener);
	}

	/**
	 * Called with ("", 0) whenever an OPEN_INPUT message arrives.
	 */
	public void setmInputListener(OnInputListener mInputListener) {
		this.mInputListener = mInputListener;
	}
	
	public void setAuthOnTVListener(OnAuthOnTVListener listener){
		mAppAuthOnTVListener = listener;
	}
	
	/**
	 * The only receiver of REQUEST_PAY messages, which it gets as the second field.
	 */
	public void setPayOnTVListener(OnPayOnTVListener listener){
		mAppPayOnTVListener = listener;
	}
	
	
	

	/**
	 * Clears only the download, application-list, operate, open and delete lists plus the input
	 * and SMS listeners; the scan, clean, icon, scenario, game-direct scenario and event,
	 * game-closed, pay, synthesis pay and calibration lists and the auth, pay-on-TV and screenshot
	 * listeners stay registered.
	 */
	public void clearListeners() {
		mDownloadListeners.clear();
		mGetApplicationListListeners.clear();
		mOperateApplicationListeners.clear();
		mOpenRemoteApplicationListeners.clear();
		mDeleteApplicationListener.clear();

		mInputListener = null;
		mSMSLisenter = null;
	}

	/**
	 * Stops both receivers and drops the singleton, so the next getInstance() builds a fresh
	 * manager with new threads. This object must not be used afterwards, because its list requests
	 * post to a receiver that is now null.
	 */
	public void release() {
		clearListeners();

		if (mAsynReceiverDataMessage != null) {
			mAsynReceiverDataMessage.stopReceiver();
			mAsynReceiverDataMessage = null;
		}

		if (mAsynReceiverScreenshot != null) {
			mAsynReceiverScreenshot.stopReceiverSrceenshot();
			mAsynReceiverScreenshot = null;
		}

		// The listener lists belong to this instance, so registrations are not carried over to the
		// next one.
		instance = null;
	}

	/**
	 * Thread that serves one connection at a time on DATA_PORT, treats the whole byte stream of a
	 * connection as one message and hands it to EventHandler.
	 */
	public static class AsynReceiverDataMessage extends Thread {
		/**
		 * Type codes matched against the first '|'-separated field; 0x31 is 49 and 0x102 is 258,
		 * and the sender writes them in decimal because the field goes through Integer.parseInt.
		 */
		private static final int PROGRESS_VALUE = 0;
		private static final int APPLICATION_LIST = 1;
		private static final int INSTALL_RESULT = 2;
		private static final int UNISTALL_RESULT = 3;
		private static final int OPEN_APPLICATION = 4;
		private static final int OPEN_INPUT = 5;
		private static final int GAME_CLOSED = 6;
		private static final int OPEN_APPLICATION_FAIL = 7;
		private static final int DELETE_APP_RESULT = 8;
		public static final int SP_CONTEXT = 9;
		private static final int VIBRATOR_FEEDBACK = 10;
		private static final int CALIBRATION_SENSOR = 11;
		private static final int SCENARIO = 13;
		private static final int GAME_DIRECT_SCENARIO = 15;
		private static final int SCAN_CLEAN_DEVICE = 17;
		private static final int APP_ICON = 0x31;
		public static final int REQUEST_PAY = 18;//请求支付		
		public static final int GAME_CLOSED_SUCCESS = 19;
		private static final int GAME_DIRECT_SCENARIO_EVENT = 20;
		private static final int INSTALL_RESULT_TOB = 0x102;
		/**
		 * Bound by the constructor and, if that failed, retried by run().
		 */
		public static final int DATA_PORT = 5057;
		private static final int DEVICE_CONNECT_INFO = 0xFAA5;
		//tv发给c端的支付结果
		private static final int PAY_MESSAGE = 32; 
		private static final int SYNTHESIS_PAY_STATE_MESSAGE = 33; 

		/**
		 * volatile so a stopReceiver() call from another thread is seen by the accept loop.
		 */
		private volatile boolean running = true;
		/**
		 * Static, so one listening socket is shared by all receiver instances until stopReceiver()
		 * closes and nulls it.
		 */
		private static ServerSocket serverSocket;
		/**
		 * Per-connection streams, closed and nulled in run()'s finally block after every message.
		 */
		private InputStream inputStream;
		private ByteArrayOutputStream baos;
		private Handler handler;

		/**
		 * Parses each received text on the thread whose Looper it was built on, so every listener
		 * callback runs there. It holds the receiver only through a SoftReference and discards
		 * messages once that is cleared.
		 */
		static class EventHandler extends Handler {
			private SoftReference<AsynReceiverDataMessage> receiverMsg;
			private RemoteControlManager mRemoteControlResposeManager;
			/**
			 * Fields of the message being handled; overwritten for every message, so only valid
			 * within one handleMessage call.
			 */
			private String[] params;

			public EventHandler(AsynReceiverDataMessage msg) {
				receiverMsg = new SoftReference<AsynReceiverDataMessage>(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				AsynReceiverDataMessage receiverData = receiverMsg.get();
				if (receiverData == null) {
					return;
				}
				try {
					String receiverDataStr = (String) msg.obj;
					TL.d("CalberioLevelOneControl",
							"[AsynReceiverDataMessage.EventHandler.handleMessage] receiverData:"
									+ receiverDataStr);

					// split takes a regex, so '|' must be escaped; e.g. "0|com.a.b|45" gives ["0",
					// "com.a.b", "45"]. A missing field later throws
					// ArrayIndexOutOfBoundsException, which the outer catch swallows, so listeners
					// after that point are not called.
					params = receiverDataStr.split("\\|");
					// Resolves to the current singleton, whose lists hold the registered
					// listeners.
					if (mRemoteControlResposeManager == null) {
						mRemoteControlResposeManager = RemoteControlManager
								.getInstance();
					}
					// A non-numeric first field throws NumberFormatException and the whole message
					// is dropped.
					int type = Integer.parseInt(params[0]);
					TL.d("CalberioLevelOneControl",
							"[AsynReceiverDataMessage.EventHandler.handleMessage] type:"
									+ type);
					switch (type) {
					// Second field passed as text, third parsed as int: "0|com.a.b|45" calls
					// onDownloadCallback("com.a.b", 45) on each download listener.
					case PROGRESS_VALUE:
						if (mRemoteControlResposeManager.mDownloadListeners
								.size() != 0) {
							for (OnDownloadListener listener : mRemoteControlResposeManager.mDownloadListeners) {
								listener.onDownloadCallback(params[1],
										Integer.parseInt(params[2]));
							}
						}
						break;

					case APPLICATION_LIST:
						Log.i("CalberioLevelOneControl",
								"is enter parse:"
										+ (0 != mRemoteControlResposeManager.mGetApplicationListListeners
												.size()));
						if (mRemoteControlResposeManager.mGetApplicationListListeners
								.size() != 0) {
							// The JSON array runs from the first '[' to the end, which cuts off
							// the type field; with no '[' indexOf gives -1, substring throws and
							// the outer catch takes over.
							String tempArray = receiverDataStr.substring(
									receiverDataStr.indexOf("["),
									receiverDataStr.length());
							List<GameInfoEntity> gameList = null;
							List<GameInfoEntity> appList = null;
							List<GameInfo> historyGameList = null;
							JSONArray ja = new JSONArray(tempArray);
							String originData = "";
							// state stays 0 for an empty array, and then the list is read only
							// from the applications key.
							int state = 0;// 1,盒子有游戏分类；2,没有游戏分类，旧版本
							if (ja != null && ja.length() > 0) {
								JSONObject jo = ja.getJSONObject(0);
								originData = jo.toString();
								if (jo.has("applications_game")) {// 新版的盒子客户端
									state = 1;
								} else {// 旧的盒子客户端
									state = 2;
								}
							}
							Log.i("CalberioLevelOneControl", "tv version state:"
									+ state);
							try {
								// appList is always taken from the applications key and gameList
								// only when state is 1; each call yields null if the array has
								// fewer than three elements.
								if (state == 1) {
									gameList = getRemoteInstalledApplication(
											tempArray, "applications_game");
								} else {
									appList = getRemoteInstalledApplication(
											tempArray, "applications");
								}
								appList = getRemoteInstalledApplication(
										tempArray, "applications");
								
								// 历史游戏不显示
							} catch (JSONException e) {
								e.printStackTrace();
								TL.e("CalberioLevelOneControl", "remote gameList json error:"+e.getCause());
								// A parse failure ends the request at once: the flag is cleared
								// and the pending timeout removed, so listeners get the failure
								// (nulls and state -1) and never a later timeout.
								mRemoteControlResposeManager.is_getting_application_list = false;
								receiverData.handler
										.removeCallbacks(mRemoteControlResposeManager.getApplicationListRunnable);
								for (OnGetApplicationListListener listener : mRemoteControlResposeManager.mGetApplicationListListeners) {
									listener.onInstalledApplicationGetSucceed(null, null, null, -1);
								}
								break;
							} catch (Exception e) {							
								// Any other error is reported the same way as a JSON error.
								TL.e("CalberioLevelOneControl", "remote gameList error:"+e.getCause());
								e.printStackTrace();
								for (OnGetApplicationListListener listener : mRemoteControlResposeManager.mGetApplicationListListeners) {
									listener.onInstalledApplicationGetSucceed(null, null, null, -1);
								}
								mRemoteControlResposeManager.is_getting_application_list = false;
								receiverData.handler
										.removeCallbacks(mRemoteControlResposeManager.getApplicationListRunnable);
								break;
							}
							Log.i("CalberioLevelOneControl",
									"mRemoteControlResposeManager.is_getting_application_list:"
											+ mRemoteControlResposeManager.is_getting_application_list);
							// Delivered only while the request is still open; if the timeout
							// already fired, its listeners were told of the timeout and this late
							// reply is dropped.
							if (mRemoteControlResposeManager.is_getting_application_list) {
								mRemoteControlResposeManager.is_getting_application_list = false;
								// 取消 请求超时 runnable
								receiverData.handler
										.removeCallbacks(mRemoteControlResposeManager.getApplicationListRunnable);
								for (OnGetApplicationListListener listener : mRemoteControlResposeManager.mGetApplicationListListeners) {
									// originData is element 0 of the array as JSON text;
									// historyGameList is never filled here, so
									// onRemoteHistoryGameList always receives null.
									listener.onInstalledApplicationGetSucceed(
											originData, gameList, appList,
											state);

									listener.onRemoteHistoryGameList(
											historyGameList, state);
									if (gameList != null) {
										Log.i("CalberioLevelOneControl",
												"parse gameList size:"
														+ gameList.size());
									}

									if (appList != null) {
										Log.i("CalberioLevelOneControl",
												"parse appList size:"
														+ appList.size());
									}
								}
							}
						}
						break;

					// Layout type|code|name, passed as the third field first and the second parsed
					// as int: "2|1|com.a.b" gives ("com.a.b", 1). UNISTALL_RESULT and
					// DELETE_APP_RESULT use the same layout.
					case INSTALL_RESULT:
						if (mRemoteControlResposeManager.mOperateApplicationListeners
								.size() != 0) {
							for (OnOperateApplicationListener listener : mRemoteControlResposeManager.mOperateApplicationListeners) {
								listener.onInstallApplicationCallback(
										params[2],
										Integer.parseInt(params[1]));
							}
						}
						break;

					case UNISTALL_RESULT:
						if (mRemoteControlResposeManager.mOperateApplicationListeners
								.size() != 0) {
							for (OnOperateApplicationListener listener : mRemoteControlResposeManager.mOperateApplicationListeners) {
								listener.onUninstallApplicationCallback(
										params[2],
										Integer.parseInt(params[1]));
							}
						}
						break;

					// Success and failure share one callback: result 0 here, -1 for
					// OPEN_APPLICATION_FAIL.
					case OPEN_APPLICATION:
						TL.d("CalberioLevelOneControl",
								"mRemoteControlResposeManager.mOpenRemoteApplicationListeners.size():"
										+ mRemoteControlResposeManager.mOpenRemoteApplicationListeners
												.size());
						if (mRemoteControlResposeManager.mOpenRemoteApplicationListeners
								.size() != 0) {
							for (OnOpenRemoteApplicationListener listener : mRemoteControlResposeManager.mOpenRemoteApplicationListeners) {
								listener.onOpenApplicationCallback(params[1], 0);
							}
						}
						break;

					case DELETE_APP_RESULT:
						if (mRemoteControlResposeManager.mDeleteApplicationListener
								.size() != 0) {
							for (OnDeleteApplicationListener listener : mRemoteControlResposeManager.mDeleteApplicationListener) {
								listener.onDeleteApplicationCallback(
										params[2],
										Integer.parseInt(params[1]));
							}
						}
						break;
					case OPEN_APPLICATION_FAIL:
						TL.d("CalberioLevelOneControl",
								"mRemoteControlResposeManager.mOpenRemoteApplicationListeners.size():"
										+ mRemoteControlResposeManager.mOpenRemoteApplicationListeners
												.size());
						if (mRemoteControlResposeManager.mOpenRemoteApplicationListeners
								.size() != 0) {
							for (OnOpenRemoteApplicationListener listener : mRemoteControlResposeManager.mOpenRemoteApplicationListeners) {
								listener.onOpenApplicationCallback(params[1],
										-1);
							}
						}
						break;
					case OPEN_INPUT:
						if (mRemoteControlResposeManager.mInputListener != null) {
							mRemoteControlResposeManager.mInputListener
									.onInputCallback("", 0);
						}
						break;

					// GAME_CLOSED passes the second field with a fixed result of 1, while
					// GAME_CLOSED_SUCCESS passes an empty name with the second field as the
					// result.
					case GAME_CLOSED:
						Log.d("xgp", "进程关闭");
						TL.d("CalberioLevelOneControl",
								"mRemoteControlResposeManager.mGameClosedListener.size():"
										+ mRemoteControlResposeManager.mGameClosedListener
												.size());
						if (mRemoteControlResposeManager.mGameClosedListener
								.size() != 0) {
							for (OnGameClosedListener listener : mRemoteControlResposeManager.mGameClosedListener) {
								listener.onGameClosed(params[1], 1);
							}
						}
						break;
						
					case GAME_CLOSED_SUCCESS:
						Log.d("xgp", "游戏关闭");
						TL.d("CalberioLevelOneControl",
								"mRemoteControlResposeManager.mGameClosedListener.size():"
										+ mRemoteControlResposeManager.mGameClosedListener
												.size());
						if (mRemoteControlResposeManager.mGameClosedListener
								.size() != 0) {
							for (OnGameClosedListener listener : mRemoteControlResposeManager.mGameClosedListener) {
								// Parsed inside the loop, so a non-numeric field throws before the
								// first listener is called and no listener hears of it.
								int result = Integer.parseInt(params[1]);
								listener.onGameClosed("", result);
							}
						}
						
						break;

					case SP_CONTEXT:
						TL.d("CalberioLevelOneControl", "phone nunber:" + params[1]
								+ ", content:" + params[2] + ", OPEN_SP:"
								+ OPEN_SP);
						// Forwarded only while the static OPEN_SP switch is on; otherwise the
						// message is only logged.
						if (OPEN_SP) {
							if (mRemoteControlResposeManager.mSMSLisenter != null) {
								mRemoteControlResposeManager.mSMSLisenter
										.onSendMessage(params[1], params[2]);
							}
						}
						break;

					case VIBRATOR_FEEDBACK:


						try {
							String[] subS = params[1].split(",");
							if (subS != null && subS.length > 0) {
								long vibrateInfo[] = new long[subS.length];
								for (int i = 0; i < subS.length; i++) {
									vibrateInfo[i] = Long.valueOf(subS[i]);
								}

								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// Needs at least two fields; the first callback argument is always null and
					// the second is the second field as an int.
					case CALIBRATION_SENSOR:
						if (mRemoteControlResposeManager.mOnCalibrationListener
								.size() != 0) {
							if (params.length >= 2) {
								for (OnCalibrationListener listener : mRemoteControlResposeManager.mOnCalibrationListener) {
									listener.onCalibration(null,
											Integer.valueOf(params[1]));
								}
							}
						}
						break;
					// Needs four fields, delivered out of order: "13|x|y|z" calls
					// onScenarioChange("y", "z", "x"); a shorter message fails on the first
					// listener.
					case SCENARIO:
						if (mRemoteControlResposeManager.mScenarioChangeListener
								.size() != 0) {
							for (OnScenarioChangeListener listener : mRemoteControlResposeManager.mScenarioChangeListener) {
								listener.onScenarioChange(params[2],
										params[3], params[1]);
							}
						}
						break;
					// Exactly three fields are required; other lengths are skipped for each
					// listener without an error.
					case GAME_DIRECT_SCENARIO_EVENT:
						if (mRemoteControlResposeManager.mGameDirectScenarioEventListener
								.size() != 0) {
							for (OnGameDirectScenarioEventListener listener : mRemoteControlResposeManager.mGameDirectScenarioEventListener) {
								if (params.length == 3) {
									listener.onScenarioEvent(params[2], null,
											params[1]);
								}
							}
						}
						break;
					// Three or more fields give (third, null, second) and two give (null, null,
					// second). A fourth field holds order JSON for parseOrder, decoded once per
					// listener; a decoding error ends the loop in the outer catch.
					case GAME_DIRECT_SCENARIO:
						Log.e("CalberioLevelOneControl", " GAME_DIRECT_SCENARIO");
						if (mRemoteControlResposeManager.mGameDirectScenarioChangeListener
								.size() != 0) {
							for (OnGameDirectScenarioChangeListener listener : mRemoteControlResposeManager.mGameDirectScenarioChangeListener) {
								if (params.length >= 3) {
									listener.onScenarioChange(params[2], null,
											params[1]);
									/*
									 * 
									 * 解析游戏App中的支付数据
									 */
									if (params.length > 3) {
										String tempPramats =params[3];
										Log.i("CalberioLevelOneControl", " GAME_DIRECT_SCENARIO params[3] = "+params[3]);
										OrderEntity orderEntity=parseOrder(tempPramats);
										Log.i("CalberioLevelOneControl", " GAME_DIRECT_SCENARIO orderEntity = "+orderEntity);
									}
								} else {
									listener.onScenarioChange(null, null,
											params[1]);
								}
							}
						}
						break;
						//c端支付结果信息
					case PAY_MESSAGE:						
						// Each pay listener gets status 0, the second field and a new empty
						// OrderEntity; the log line reads the second field first, so a one-field
						// message stops there.
						Log.e("CalberioLevelOneControl"," PAY_MESSAGE");
						Log.i("CalberioLevelOneControl","0 != mRemoteControlResposeManager.mPayMessageListener.size():"+(0 != mRemoteControlResposeManager.mPayMessageListener.size())+"");
						Log.i("CalberioLevelOneControl",params[1]);
						if(0 != mRemoteControlResposeManager.mPayMessageListener.size() && null != params[1])
						for(OnPayMessageListener payMessageListener:mRemoteControlResposeManager.mPayMessageListener)
						{
							payMessageListener.onPay(0, params[1],new OrderEntity());
						}
						break;
					case SYNTHESIS_PAY_STATE_MESSAGE:						
						Log.e("CalberioLevelOneControl"," SYNTHESIS_PAY_STATE_MESSAGE ");						
						// Parsed before the listener check, so a non-numeric state drops the
						// message even with no listener registered.
						int synthesisPayState =Integer.parseInt(params[1]);
						Log.i("CalberioLevelOneControl","synthesisPayState = "+synthesisPayState+"");
						if(0 !=mRemoteControlResposeManager.mOnSynthesisPayMessageListener.size() && null != params[1])
						for(OnSynthesisPayMessageListener payMessageListener:mRemoteControlResposeManager.mOnSynthesisPayMessageListener)
						{
							payMessageListener.onPayState(synthesisPayState);
						}
						break;

					case SCAN_CLEAN_DEVICE:
						// The second field selects scan or clean handling; codes outside both
						// groups are ignored.
						int code = Integer.valueOf(params[1]);
						if (code == SCAN_START || code == SCAN_SUCCEED
								|| code == SCAN_FAILED) {
							if (mRemoteControlResposeManager.mRequestScanningListeners
									.size() != 0) {
								long rubbishSize = 0;
								if (code == SCAN_SUCCEED) {
									// On success the JSON object starts at the first '{' and is
									// kept in cleanData for requestCleanDevice(); a start or
									// failure clears it. E.g.
									// {"apkFileSize":100,"usedMemorySize":50,"cacheSize":20} gives
									// rubbishSize 120. cleanData changes only when a scan listener
									// is registered.
									cleanData = receiverDataStr
											.substring(receiverDataStr
													.indexOf("{"));
									rubbishSize = getRubbishSize(cleanData);
								} else {
									cleanData = "";
								}
								for (OnRequestScanningListener listener : mRemoteControlResposeManager.mRequestScanningListeners) {
									listener.onScanResult(rubbishSize, code);
								}
							}
						} else if (code == CLEAN_START || code == CLEAN_SUCCEED
								|| code == CLEAN_CANCEL) {
							if (mRemoteControlResposeManager.mRequestCleanListeners
									.size() != 0) {
								for (OnRequestCleanDeviceListener listener : mRemoteControlResposeManager.mRequestCleanListeners) {
									listener.onRequestCleanDeviceResult(code);
								}
							}
						}
						break;
					// Layout type|x|y with the first field the decimal text 49; both fields pass
					// to each icon listener unchanged.
					case APP_ICON:
						TL.d("CalberioLevelOneControl",
								"mRemoteControlResposeManager.mGetAppIconListeners.size():"
										+ mRemoteControlResposeManager.mGetAppIconListeners
												.size());
						if (mRemoteControlResposeManager.mGetAppIconListeners
								.size() != 0) {
							for (OnGetAppIconListener listener : mRemoteControlResposeManager.mGetAppIconListeners) {
								listener.onIconRecCallback(params[1],
										params[2]);
							}
						}
						break;
					// Type 258 reports an install with a fixed code of 2 and the second field as
					// the name argument.
					case INSTALL_RESULT_TOB:
						if (mRemoteControlResposeManager.mOperateApplicationListeners
								.size() != 0) {
							for (OnOperateApplicationListener listener : mRemoteControlResposeManager.mOperateApplicationListeners) {
								listener.onInstallApplicationCallback(
										params[1], 2);
							}
						}
						break;
						
					case REQUEST_PAY:
						if(null!=mRemoteControlResposeManager.mAppPayOnTVListener){
							mRemoteControlResposeManager.mAppPayOnTVListener.onRequestPayForApp(params[1]);
						}
						break;		

					// Unknown types are ignored.
					default:
						break;
					}

				} catch (NumberFormatException e) {
					// Errors are only printed: no listener learns of a malformed message, and an
					// open application-list request stays open until its timeout.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The handler is built here, on the constructing thread, not on this receiver thread. A
		 * bind failure is printed and left for run() to retry.
		 */
		public AsynReceiverDataMessage() {
			handler = new EventHandler(this);
			try {
				if (serverSocket == null) {
					serverSocket = new ServerSocket(DATA_PORT);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs at display priority and serves connections one after another: accept, read to end
		 * of stream, decode, post to the handler, close.
		 */
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			Socket socket = null;

			while (running) {
				try {

					if (serverSocket == null) {
						serverSocket = new ServerSocket(DATA_PORT);
					}

					socket = serverSocket.accept();
					// A 10-second read timeout: a sender silent that long without closing loses
					// its message, since the timeout exception skips the post. 1024 * 5120 asks
					// for a 5,242,880-byte receive buffer.
					socket.setSoTimeout(10 * 1000);
					socket.setReceiveBufferSize(1024 * 5120);
					if (!socket.getTcpNoDelay())
						socket.setTcpNoDelay(true);
					inputStream = socket.getInputStream();
					baos = new ByteArrayOutputStream();
					byte[] bytes = new byte[1024];
					int temp = 0;
					// The peer closing its side is the only message boundary, so each connection
					// carries exactly one message.
					while ((temp = inputStream.read(bytes)) != -1) {
						baos.write(bytes, 0, temp);
					}
					baos.flush();
					// Decoded with the platform default charset and trimmed of surrounding
					// whitespace.
					String data = new String(baos.toByteArray()).trim();

					TL.d("CalberioLevelOneControl",
							"[AsynReceiverDataMessage.run] data:" + data);

					Message msg = handler.obtainMessage();
					// EventHandler never reads what; the type comes from the text itself.
					msg.what = PROGRESS_VALUE;
					msg.obj = data;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes this connection's streams and socket whether or not reading
					// succeeded, so the next accept starts clean.
					try {
						if (baos != null) {
							baos.close();
							baos = null;
						}
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						if (socket != null) {
							socket.close();
							socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * running is cleared before the close so that the SocketException thrown out of a blocked
		 * accept() ends the loop instead of starting another accept. Nulling the static socket
		 * lets a later receiver bind the port anew.
		 */
		public void stopReceiver() {
			try {
				running = false;
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The key is derived from the time field (milliseconds) by Secret.createPayKey, and the data
	 * field is decrypted with it by Secret.DESDecrypt. Returns null when time or data is absent,
	 * otherwise an OrderEntity holding whichever listed fields the decrypted JSON has. JSON and
	 * decryption errors propagate to the caller.
	 */
	static OrderEntity parseOrder(String tempArray) throws Exception {
		TL.d("CalberioLevelOneControl", "[parseOrder] origin data:" + tempArray);
		JSONObject rootJo = new JSONObject(tempArray);
		String key = null;
		
		if (rootJo.has("time")) {
			Date date = new Date(rootJo.getLong("time"));
			key = Secret.createPayKey(date);
		}

		OrderEntity orderEntity = null;
		if (key != null && rootJo.has("data")) {
			tempArray = Secret.DESDecrypt(rootJo.getString("data"), key);
			TL.d("CalberioLevelOneControl", "[parseOrder] decrypt data:" + tempArray);
			JSONObject jo = new JSONObject(tempArray);

			orderEntity = new OrderEntity();
			if(jo.has("appName")) {
				orderEntity.setAppName(jo.getString("appName"));
			}
			
			if (jo.has("appId")) {
				orderEntity.setAppId(jo.getString("appId"));
			}
			
			// getInt throws JSONException when waresId is not numeric.
			if (jo.has("waresId")) {
				orderEntity.setWaresId(jo.getInt("waresId"));
			}
			if (jo.has("waresName")) {
				orderEntity.setWaresName(jo.getString("waresName"));
			}
			if (jo.has("cpOrderId")) {
				orderEntity.setCpOrderId(jo.getString("cpOrderId"));
			}
			
			if(jo.has("price")) {
				// Read as a double and narrowed to float.
				orderEntity.setPrice((float) (jo.getDouble("price")));
			}
			if(jo.has("appUserId")) {
				orderEntity.setAppUserId(jo.getString("appUserId"));
			}
			if(jo.has("cpPrivateInfo")) {
				orderEntity.setCpPrivateInfo(jo.getString("cpPrivateInfo"));
			}
			if (jo.has("notifyUrl")) {
				orderEntity.setNotifyUrl(jo.getString("notifyUrl"));
			}
			if (jo.has("transData")) {
				orderEntity.setTransData(jo.getString("transData"));
			}
		}
		return orderEntity;
	}

	/**
	 * 远程历史应用/游戏列表
	 * 
	 * @param allLocalData
	 * @return
	 * @throws JSONException
	 */
	static List<GameInfo> getRemoteHistoryApplication(String allLocalData)
			throws JSONException {
		// Reads historyApplications from the fourth array element; fewer than four elements give
		// an empty list, not null. appName, packageName, verionName and date are required and
		// throw JSONException when missing, while verionCode is optional.
		List<GameInfo> gameInfoList = new ArrayList<GameInfo>(20);
		JSONArray ja = new JSONArray(allLocalData);
		if (ja.length() >= 4) {
			JSONArray tempja = ja.getJSONObject(3).getJSONArray(
					"historyApplications");
			int tempLength = tempja.length();
			for (int i = 0; i < tempLength; i++) {
				JSONObject tempJo = tempja.getJSONObject(i);
				GameInfo gameInfo = new GameInfo();
				gameInfo.setGameName(tempJo.getString("appName"));
				gameInfo.setPackageName(tempJo.getString("packageName"));

				if (tempJo.has("verionCode")) {
					gameInfo.setVersionCode(tempJo.getString("verionCode"));
				}
				gameInfo.setVersionName(tempJo.getString("verionName"));
				gameInfo.setOpenDate(tempJo.getString("date"));
				gameInfoList.add(gameInfo);
			}
		}
		return gameInfoList;
	}

	/**
	 * 远程已安装的应用
	 * 
	 * @param allLocalData
	 * @return
	 * @throws JSONException
	 */
	static List<GameInfoEntity> getRemoteInstalledApplication(
			String allLocalData, String type) throws JSONException {
		// Needs at least three elements, element 0 holding the list under the given type key and
		// element 2 the appState and appPackage values; a shorter array gives null.
		JSONArray allLocalJa = new JSONArray(allLocalData);
		List<GameInfoEntity> gameInfoList = new ArrayList<GameInfoEntity>(20);
		if (allLocalJa.length() < 3) {
			TL.e("CalberioLevelOneControl",
					"[getRemoteInstalledApplication] illegal json array!");
			return null;
		} else {
			JSONObject currentOperateJo = allLocalJa.getJSONObject(2);
			String packageName = "";
			int appState = -1;
			if (currentOperateJo.has("appState")) {
				appState = currentOperateJo.getInt("appState");
			}
			if (currentOperateJo.has("appPackage")) {
				packageName = currentOperateJo.getString("appPackage");
			}
			TL.d("CalberioLevelOneControl", "----------------------------\n appState:"
					+ appState + ", packageName:" + packageName
					+ "\n----------------------------------\n");
			if (appState > 0 && "applications_game".equals(type)
					&& !isRepeatApplication(gameInfoList, packageName)) {
				GameInfoEntity tempGameInfoEntity = new GameInfoEntity();
				tempGameInfoEntity.setPackageName(packageName);
				if (1 == appState) {
					tempGameInfoEntity
							.setState(4);
				} else if (2 == appState) {
					tempGameInfoEntity
							.setState(3);
				}
			}
			JSONObject jos = allLocalJa.getJSONObject(0);
			JSONArray tempJa = jos.getJSONArray(type);
			// GameManager builds each entry; one that fails is skipped alone, and one whose
			// package name is already listed is dropped, so the first occurrence wins.
			for (int i = 0; i < tempJa.length(); i++) {
				GameInfoEntity tempGameInfo = new GameInfoEntity();
				try {
					tempGameInfo = GameManager.getInstance()
							.compositeGameInfoEntity(tempJa.getJSONObject(i));
					if (!isRepeatApplication(gameInfoList,
							tempGameInfo.getPackageName())
							&& tempGameInfo != null) {
						gameInfoList.add(tempGameInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return gameInfoList;
	}

	/**
	 * 判断包名是否重复
	 * 
	 * @param gameInfoList
	 * @param packageName
	 * @return
	 */
	static boolean isRepeatApplication(List<GameInfoEntity> gameInfoList,
			String packageName) {
		// A null list or name counts as not repeated; compareTo makes the match exact and
		// case-sensitive.
		if (gameInfoList == null || packageName == null) {
			return false;
		}
		for (GameInfoEntity gameInfo : gameInfoList) {
			if (packageName.compareTo(gameInfo.getPackageName()) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rubbish is apkFileSize plus cacheSize, with usedMemorySize only logged; missing keys count
	 * as 0 and unparsable text gives 0, e.g. apk 3000 and cache 500 give 3500.
	 */
	static long getRubbishSize(String data) {
		long rubbish = 0;
		try {
			JSONObject temp = new JSONObject(data);
			long apkFileSize = 0;
			long usedMemorySize = 0;
			long cacheSize = 0;
			if (temp.has("apkFileSize")) {
				apkFileSize = temp.optLong("apkFileSize");
			}
			if (temp.has("usedMemorySize")) {
				usedMemorySize = temp.optLong("usedMemorySize");
			}
			if (temp.has("cacheSize")) {
				cacheSize = temp.optLong("cacheSize");
			}
			rubbish = apkFileSize + cacheSize;
			TL.d("CalberioLevelOneControl", "[deviceRubbish] 盒子垃圾：" + apkFileSize + ","
					+ usedMemorySize + "," + cacheSize);
		} catch (JSONException e) {
			TL.d("CalberioLevelOneControl", "[deviceRubbish] 盒子垃圾解析错误" + e.getMessage());
			e.printStackTrace();
		}
		return rubbish;
	}

	/**
	 * One entity per apkFileList entry, read with optString so a missing field does not throw; a
	 * JSON error returns the entries parsed so far.
	 */
	static List<APKFileEntity> parseApkFile(String data) {
		List<APKFileEntity> list = null;
		if (data == null && data.length() < 1) {
			return list;
		} else {
			list = new ArrayList<APKFileEntity>();
			try {
				JSONObject draft = new JSONObject(data);
				if (draft.has("apkFileList")) {
					JSONArray apkArray = draft.optJSONArray("apkFileList");
					for (int i = 0; i < apkArray.length(); i++) {
						JSONObject temp = apkArray.getJSONObject(i);
						APKFileEntity file = new APKFileEntity();
						file.setFileName(temp.optString("fileName"));
						file.setFilePath(temp.optString("filePath"));
						file.setFileSize(temp.optString("fileSize"));
						file.setPackageName(temp.optString("packageName"));
						file.setVersionCode(temp.optString("versionCode"));
						file.setVersionName(temp.optString("versionName"));
						list.add(file);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same pattern for bigFileList: path, size and type per entry; returns an empty list when the
	 * key is absent or the text is not a JSON object.
	 */
	static List<BigFileEntity> parseBigFile(String data) {
		List<BigFileEntity> list = new ArrayList<BigFileEntity>();
		try {
			JSONObject draft = new JSONObject(data);
			if (draft.has("bigFileList")) {
				JSONArray bigFileArray = draft.optJSONArray("bigFileList");
				for (int i = 0; i < bigFileArray.length(); i++) {
					BigFileEntity file = new BigFileEntity();
					JSONObject temp = bigFileArray.getJSONObject(i);
					file.setFilePath(temp.optString("filePath"));
					file.setFileSize(temp.optString("fileSize"));
					file.setFileType(temp.optString("fileType"));
					list.add(file);
				}
			}
		} catch (JSONException e) {
			Log.i("CalberioLevelOneControl", "parse bigFile error:" + e.getMessage());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only the packageName of each applicationList entry.
	 */
	static List<String> parseApplicationList(String data) {		
		List<String> list = new ArrayList<String>();
		try {
			JSONObject draft = new JSONObject(data);
			if (draft.has("applicationList")) {
				JSONArray appArray = draft.optJSONArray("applicationList");
				for (int i = 0; i < appArray.length(); i++) {
					JSONObject temp = appArray.getJSONObject(i);
					String app = new String(temp.optString("packageName"));
					list.add(app);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * isCleanCache is always true and the three lists are copied field by field, so keys outside
	 * them, such as the size totals getRubbishSize reads, are not sent. A list absent from the
	 * input becomes an empty array.
	 */
	static JSONObject constructCleanJson(String data) {
		JSONObject allDevice = new JSONObject();
		try {
			allDevice.put("isCleanCache", true);
			List<APKFileEntity> apkList = parseApkFile(data);
			JSONArray apkArray = new JSONArray();
			for (int i = 0; i < apkList.size(); i++) {
				APKFileEntity apk = apkList.get(i);
				JSONObject temp = new JSONObject();
				temp.put("fileName", apk.getFileName());
				temp.put("filePath", apk.getFilePath());
				temp.put("fileSize", apk.getFileSize());
				temp.put("packageName", apk.getPackageName());
				temp.put("versionCode", apk.getVersionCode());
				temp.put("versionName", apk.getVersionName());
				apkArray.put(i, temp);
			}
			allDevice.put("apkFileList", apkArray);

			List<BigFileEntity> bigFile = parseBigFile(data);
			JSONArray bigArray = new JSONArray();
			for (int i = 0; i < bigFile.size(); i++) {
				BigFileEntity big = bigFile.get(i);
				JSONObject temp = new JSONObject();
				temp.put("filePath", big.getFilePath());
				temp.put("fileSize", big.getFileSize());
				temp.put("fileType", big.getFileType());
				bigArray.put(i, temp);
			}
			allDevice.put("bigFileList", bigArray);

			List<String> applist = parseApplicationList(data);
			JSONArray appArray = new JSONArray();
			for (int i = 0; i < applist.size(); i++) {
				String s = applist.get(i);
				JSONObject temp = new JSONObject();
				temp.put("packageName", s);
				appArray.put(i, temp);
			}
			allDevice.put("applicationList", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allDevice;
	}

	/**
	 * Methods from here to closeGame forward straight to the delegate, except the list requests,
	 * resetPort and requestCleanDevice, which check something first.
	 */
	@Override
	public void requestScreenshot(String ip) {
		mRemoteControl.requestScreenshot(ip);
	}

	@Override
	public void requestApplicationList(String ip) {
		// With a request already open this is a no-op; the result arrives through the listeners of
		// the earlier request.
		if (is_getting_application_list) {
			TL.d("CalberioLevelOneControl",
					"[requestApplicationList] 已在请求盒子应用列表，直接返回.");
			return;
		} else {
			// Flag and timeout are set before sending, so even an immediate reply finds the
			// request open.
			is_getting_application_list = true;
			// 延迟10s判断请求超时
			mAsynReceiverDataMessage.handler.postDelayed(
					getApplicationListRunnable, GET_APPLICATION_LIST_TIME);
			mRemoteControl.requestApplicationList(ip);
			TL.d("CalberioLevelOneControl",
					"[requestApplicationList] is_getting_application_list:"
							+ is_getting_application_list);
		}
	}

    @Override
    public void requestApplicationListToB(String ip) {
        // Same flag and timeout as requestApplicationList, so at most one of the three list
        // requests is open at a time.
        if (is_getting_application_list) {
            TL.d("CalberioLevelOneControl",
                    "[requestApplicationList] 已在请求盒子应用列表，直接返回.");
            return;
        } else {
            is_getting_application_list = true;
            // 延迟10s判断请求超时
            mAsynReceiverDataMessage.handler.postDelayed(
                    getApplicationListRunnable, GET_APPLICATION_LIST_TIME);
            mRemoteControl.requestApplicationListToB(ip);
            TL.d("CalberioLevelOneControl",
                    "[requestApplicationList] is_getting_application_list:"
                            + is_getting_application_list);
        }
    }

    @Override
    public void requestApplicationListToC(String ip) {
        if (is_getting_application_list) {
            TL.d("CalberioLevelOneControl",
                    "[requestApplicationList] 已在请求盒子应用列表，直接返回.");
            return;
        } else {
            is_getting_application_list = true;
            // 延迟10s判断请求超时
            mAsynReceiverDataMessage.handler.postDelayed(
                    getApplicationListRunnable, GET_APPLICATION_LIST_TIME);
            mRemoteControl.requestApplicationListToC(ip);
            TL.d("CalberioLevelOneControl",
                    "[requestApplicationList] is_getting_application_list:"
                            + is_getting_application_list);
        }
    }

	@Override
	public void requestOpenApplication(String ip, String packageName, String feature) {
		mRemoteControl.requestOpenApplication(ip, packageName, feature);
	}

	@Override
	public void requestDownloadApplication(String ip, String downloadUrl,
			String appName,String iconurl,String pacageName) {
		mRemoteControl.requestDownloadApplication(ip, downloadUrl, appName,iconurl,pacageName);
	}

	@Override
	public void requestInstallApplication(String ip, String packageName,
			String gameName, String iconUrl) {
		mRemoteControl
				.requestInstallApplication(ip, packageName, gameName, iconUrl);
	}

	@Override
	public void requestUninstallApplication(String ip, String packageName) {
		mRemoteControl.requestUninstallApplication(ip, packageName);
	}

	@Override
	public void requestDeleteApplicationFile(String ip, String packageName) {
		mRemoteControl.requestDeleteApplicationFile(ip, packageName);
	}

	@Override
	public void requestExitApplication(String ip) {
		mRemoteControl.requestExitApplication(ip);
	}

	@Override
	public void reportSPState(String ip, boolean isSuccess) {
		mRemoteControl.reportSPState(ip, isSuccess);
	}

	@Override
	public void sendPayMessageToTV(String ip, String context) {
		mRemoteControl.sendPayMessageToTV(ip, context);
	}
	@Override
	public void sendGameControlMessageToTV(String ip, String context) {
		mRemoteControl.sendGameControlMessageToTV(ip, context);
	}

	@Override
	public void sendUserInfoToTV(String ip, String context) {
		mRemoteControl.sendUserInfoToTV(ip, context);
	}

	@Override
	public void sendCalibrationMsg(String ip, int type) {
		mRemoteControl.sendCalibrationMsg(ip, type);
	}

	@Override
	public void resetPort(int port) {
		// The only delegate call guarded against a null delegate.
		if (mRemoteControl != null) {
			mRemoteControl.resetPort(port);
		}
	}

	@Override
	public void requestScanDevice(String ip) {
		mRemoteControl.requestScanDevice(ip);

	}

	@Override
	public void requestCleanDevice(String ip, String data) {
		// Nothing is sent unless a successful scan has stored cleanData; the request body is
		// rebuilt from that stored result.
		if (cleanData != null && cleanData.length() >= 1) {
			mRemoteControl.requestCleanDevice(ip, constructCleanJson(cleanData)
					.toString());
		}
	}

	@Override
	public void requestTvGameCurScenario(String ip) {
		mRemoteControl.requestTvGameCurScenario(ip);
	}

	@Override
	public void requestAppIcon(String ip, String packageName) {
		mRemoteControl.requestAppIcon(ip, packageName);		
	}

	@Override
	public void closeGame(String ip, String packageName) {
		Log.d("xgp","向中间件发送关闭游戏的命令"+packageName);
		mRemoteControl.closeGame(ip, packageName);
	}

	/**
	 * Removed when a reply or parse error ends the request; if it runs, the flag is cleared and
	 * each list listener is told of the timeout. It runs on the receiver handler's thread, the
	 * same one that handles replies, so the two never interleave.
	 */
	private Runnable getApplicationListRunnable = new Runnable() {
		@Override
		public void run() {
			TL.d("CalberioLevelOneControl",
					"[requestApplicationList] time out, is_getting_application_list:"
							+ is_getting_application_list);
			is_getting_application_list = false;
			if (0 == mGetApplicationListListeners.size()) {
				return;
			}
			for (OnGetApplicationListListener listener : mGetApplicationListListeners) {
				// 应用列表获取超时
				listener.onApplicationListGetTimeout();
			}
		}
	};

}
