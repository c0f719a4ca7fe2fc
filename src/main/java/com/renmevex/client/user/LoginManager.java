/*
 * Sends account, session, phone-binding and order requests to a remote service and hands each
 * parsed reply to a caller's listener on the main thread. Each public asyn method builds its
 * request on the calling thread and usually encrypts the JSON body through buildParams with a key
 * made from the current time. A worker from the shared cached pool then posts it, decrypts and
 * parses the reply into an entity, and marks local failures with the negative ERROR_STATE codes.
 * The worker packs listener, entity and an optional extra into a Message for the main-thread
 * handler, and handleMessage casts that array by message code and calls the matching listener
 * method. The single instance must first be obtained on the main thread.
 */
package com.renmevex.client.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared pool, handler and context serve every request, and every public request method
 * returns at once and reports only through its listener. A caller must therefore never expect the
 * result on the calling thread or before the method returns.
 */
public class LoginManager {

	/**
	 * Local failure codes written into an entity's status in place of the reply's own Status
	 * value. A reply that fails to decrypt gets -240, text that is not valid JSON gets -241, an
	 * empty reply gets -242, and a reply beginning with "-1#" gets -255.
	 */
	public final static int ERROR_STATE_DECRYPTION = -240;

	public final static int ERROR_STATE_PARSE_JSON = -241;

	public final static int ERROR_STATE_NETWORK = -242;
	
	public final static int ERROR_STATE_UNKNOWN = -255;
	
	public final static int ERROR_STATE_ACCOUNT_ALREADY_REGISTER = 108;
	
	public final static int SUCCESSED_STATE = 1;
	
	public static String PROXY_INFO = "";
	
	private static final String TAG = "LoginManager";
	
	/**
	 * The what values below route a worker's result array to one listener call in handleMessage.
	 * The pairing of code, listener type and entity type in each sender must match the casts in
	 * the corresponding case.
	 */
	private static final int MESSAGE_CREATE_SESSION = 0;

	private static final int MESSAGE_CONFIRM_SESSION = 1;

	private static final int MESSAGE_QUERY_SESSION = 2;
	
	private static final int MESSAGE_LOGIN = 3;

	private static final int MESSAGE_SIGNUP = 4;

	private static final int MESSAGE_GET_USERINFO = 5;

	private static final int MESSAGE_MODIFY_PASSWORD = 6;

	private static final int MESSAGE_MODIFY_USERINFO = 7;

	private static final int MESSAGE_LOGOUT = 8;

	private static final int MESSAGE_UPLOAD_HEAD_IMAGE = 9;

	private static final int MESSAGE_FAST_SIGNUP = 10;
	
	private static final int MESSAGE_GET_RANDOM_ACCOUNT = 11;
	
    private static final int MESSAGE_SMS_VERIFICATION_CODE = 12;
	
	private static final int MESSAGE_BINDING_PHONE = 13;
	
	private static final int MESSAGE_UPLOAD_CHANNEL_KEY = 14;
	
	private static final int MESSAGE_REFRESH_SESSION = 15;
	
	/**
	 * These codes need not continue the 0 to 15 run; they only have to differ from every other
	 * code, because a repeated value would not compile as a switch label.
	 */
	private static final int MESSAGE_CHECK_VERIFICATION_CODE = 204;
	
	private static final int MESSAGE_CANCLE_ORDER = 0xFF03;
	
	private static final int MESSAGE_SDK_AUTH = 0xFF00;
	
	private static final int MESSAGE_GET_APP_INFO = 0xFF01;
	
	/**
	 * Order list replies use their own code, but handleMessage delivers them through the same
	 * onFinishQueryOrderInfo call as single order queries, so one listener serves both.
	 */
	private static final int MESSAGE_GET_ORDERLIST = 0xFF;
	
	private static final int MESSAGE_GET_ORDER_INFO = 0xFF02;
	
	private static final int MESSAGE_REFER_ADVICE = 0xEE;

	/**
	 * volatile makes the double-checked locking in getInstance work: without it another thread
	 * could see a non-null reference before the constructor's field writes are visible.
	 */
	private static volatile LoginManager instance = null;

	/**
	 * A cached pool starts a new thread whenever none is idle, so requests run concurrently and
	 * their callbacks may arrive in a different order from the calls.
	 */
	private ExecutorService threadPool;

	/**
	 * Taken only from the first getInstance call and passed to every HttpsHelper and UploadUtil
	 * call, so it stays null if that first call passed null.
	 */
	private Context context;

	/**
	 * Bound to the main looper by the constructor; every worker delivers its result only by
	 * sending a Message here, which moves listener calls onto the main thread.
	 */
	private Handler handler;

	/**
	 * The null check runs twice so that the lock is taken only while no instance exists. The
	 * context argument is used only by the call that creates the instance and is ignored on every
	 * later call.
	 */
	public static LoginManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Must run on the main thread because the handler created below binds to the looper of the
	 * constructing thread. If the check throws, instance stays null and the next getInstance call
	 * tries again.
	 */
	private LoginManager(Context context) {
		threadPool = getDefaultThreadPool();
		// Comparing with the main looper also rejects threads that have no looper at all, where
		// myLooper returns null.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("GameManager must create in main thread!");
		}
		// notify callback in main thread
		handler = new ResponderHandler(this);
		// A null argument leaves the field null rather than replacing anything, since this
		// constructor runs only once per instance.
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * newCachedThreadPool has no upper limit on threads and reclaims idle ones after a timeout,
	 * which suits short network calls that mostly wait on I/O.
	 */
	private ExecutorService getDefaultThreadPool() {
		return Executors.newCachedThreadPool();
	}

	/**
	 * The Future returned by submit is dropped, so an exception thrown by the runnable is held in
	 * that Future and never reported. The same holds for every request task below: an unchecked
	 * exception inside run means the listener is never called.
	 */
	public void asynRunRunnable(Runnable runnable) {
		threadPool.submit(runnable);
	}

	/**
	 * Leaves the pool, handler and context all null; getInstance only ever calls the constructor
	 * that takes a context.
	 */
	private LoginManager() {

	}

	/**
	 * Static, so it holds no implicit outer reference; the manager is passed in explicitly and
	 * every message is forwarded to its handleMessage on the main thread.
	 */
	private static class ResponderHandler extends Handler {
		private final LoginManager mLoginManager;

		ResponderHandler(LoginManager mLoginManager) {
			this.mLoginManager = mLoginManager;
		}

		@Override
		public void handleMessage(Message msg) {
			mLoginManager.handleMessage(msg);
		}
	}

	/**
	 * Runs on the main thread. msg.obj is an Object array whose slot 0 is the listener, slot 1 the
	 * response entity and slot 2 an optional extra. A message without obj is skipped, and an array
	 * whose types do not match the case's casts throws ClassCastException on the main thread.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_CREATE_SESSION:
			if (msg.obj != null) {
				((OnCreateSessionListener) ((Object[]) msg.obj)[0]).onCreateSession((ResponseCreateSessionEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_CONFIRM_SESSION:
            // Slot 1 here is the boxed Status from asynConfirmSession, and the listener gets true
            // only when it equals 1; for example a "-1#" reply leaves it 0, so
            // onConfirmSession(false) is called.
            if (msg.obj != null) {
                ((OnConfirmSessionListener) ((Object[]) msg.obj)[0]).onConfirmSession(((Integer) ((Object[]) msg.obj)[1] == 1));
            }
			break;

		case MESSAGE_QUERY_SESSION:
			if (msg.obj != null) {
				((OnQuerySessionListener) ((Object[]) msg.obj)[0]).onQuerySession((ResponseQuerySessionEntity) ((Object[]) msg.obj)[1]);
			}
			break;

			
		case MESSAGE_LOGIN:
			if (msg.obj != null) {
				((OnLoginListener) ((Object[]) msg.obj)[0]).onLogin((ResponseLoginEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_SIGNUP:
			// Slot 2 may be null here: asynSignup fills its array through
			// handleResponseGeneralResult, which never sets the third slot.
			if (msg.obj != null) {
				((OnRegisterListener) ((Object[]) msg.obj)[0]).onRegister((ResponseGeneralEntity) ((Object[]) msg.obj)[1], (ResponseFastRegisterEntity) ((Object[]) msg.obj)[2]);
			}
			break;

		case MESSAGE_GET_USERINFO:
			if (msg.obj != null) {
				((OnGetUserinfoListener) ((Object[]) msg.obj)[0]).onGetUserinfo((ResponseGeneralEntity) ((Object[]) msg.obj)[1], (UserInfoEntity) ((Object[]) msg.obj)[2]);
			}
			break;

		case MESSAGE_MODIFY_PASSWORD:
			if (msg.obj != null) {
				((OnModifyPasswordListener) ((Object[]) msg.obj)[0]).onModifyPassword((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_MODIFY_USERINFO:
			if (msg.obj != null) {
				((OnModifyUserinfoListener) ((Object[]) msg.obj)[0]).onModifyUserinfo((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_LOGOUT:
			if (msg.obj != null) {
				((OnLogoutListener) ((Object[]) msg.obj)[0]).onLogout((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_UPLOAD_HEAD_IMAGE:
			if (msg.obj != null) {
				((OnUploadHeadImageListener) ((Object[]) msg.obj)[0]).onUploadHeadImage((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		// Fast signup replies reach the same onRegister call as normal signup, with slot 2 holding
		// the parsed fast-signup entity or null when that parse failed.
		case MESSAGE_FAST_SIGNUP:
			if (msg.obj != null) {
				((OnRegisterListener) ((Object[]) msg.obj)[0]).onRegister((ResponseGeneralEntity) ((Object[]) msg.obj)[1], (ResponseFastRegisterEntity) ((Object[]) msg.obj)[2]);
			}
			break;

		case MESSAGE_GET_RANDOM_ACCOUNT:
			if (msg.obj != null) {
				((OnGetRandomAccountListener) ((Object[]) msg.obj)[0])
						.onGetRandomAccount((ResponseRandomAccountEntity) ((Object[]) msg.obj)[1]);
			}
			break;

		case MESSAGE_SMS_VERIFICATION_CODE:
			if (msg.obj != null) {
				((OnRequestSMSVerificationCodeListener) ((Object[]) msg.obj)[0])
						.onRequestSMSVerificationCode((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;
		case MESSAGE_BINDING_PHONE:
			// Slot 2 is whatever userData the caller gave to one of the bind methods, returned
			// untouched so the caller can tell its requests apart.
			if (msg.obj != null) {
				((OnBindPhoneListener) ((Object[]) msg.obj)[0]).onBindingPhone((ResponseGeneralEntity) ((Object[]) msg.obj)[1],
						((Object[]) msg.obj)[2]);
			}
			break;
		case MESSAGE_UPLOAD_CHANNEL_KEY:
			if (msg.obj != null) {
				((OnUploadChannelKeyListener) ((Object[]) msg.obj)[0]).onUploadChannelKey((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;
		case MESSAGE_REFRESH_SESSION:
			// Slot 2 stays null unless decryption and both parses succeeded in asynRefreshSession,
			// so the listener must check it before use.
			if (msg.obj != null) {
				((OnRefreshSessionListener) ((Object[]) msg.obj)[0]).onRefreshSession((ResponseGeneralEntity) ((Object[]) msg.obj)[1],(UserInfoEntity)((Object[]) msg.obj)[2]);
			}
			break;
			//CHECK的是验证码相关
		case MESSAGE_CHECK_VERIFICATION_CODE:
			if (msg.obj != null) {
				((OnCheckVerifyCodeListener) ((Object[]) msg.obj)[0]).OnCheckVerifyCode((ResponseGeneralEntity) ((Object[]) msg.obj)[1]);
			}
			break;
			//SDK验证回调
		case MESSAGE_SDK_AUTH:
			if(msg.obj != null) {
				((OnSDKAuthListener)((Object[])msg.obj)[0]).onSDKAuthFinish((ResponseSDKAuthEntity)((Object[])msg.obj)[1]);
			}
			break;
		//SDK获取App信息回调
		case MESSAGE_GET_APP_INFO:
			if(msg.obj!=null){
				((OnQueryAppInfoListener)((Object[])msg.obj)[0]).onQueriedAppInfo((ResponseQueryAppInfoEntity)((Object[])msg.obj)[1]);
			}
			break;
		//Sdk获取订单信息回调
		case MESSAGE_GET_ORDER_INFO:
			if(msg.obj!=null){
				((OnQueryOrderInfoListener)((Object[])msg.obj)[0]).onFinishQueryOrderInfo((ResponseQueryOrderInfoEntity)((Object[])msg.obj)[1]);
			}
			break;
		//Sdk获取订单列表
		case MESSAGE_GET_ORDERLIST:
			if(msg.obj!=null){
				((OnQueryOrderInfoListener)((Object[])msg.obj)[0]).onFinishQueryOrderInfo((ResponseQueryOrderInfoEntity)((Object[])msg.obj)[1]);
			}
			break;
		//Sdk取消订单
		case MESSAGE_CANCLE_ORDER:
			if(msg.obj!=null){
				((OnCancelOrderListener)((Object[])msg.obj)[0]).onFinishCancelOrderInfo((ResponseCancelOrderEntity)((Object[])msg.obj)[1]);
			}
			break;
			
		//意见反馈回调
		case MESSAGE_REFER_ADVICE:
			if(msg.obj != null){
				((OnAdviceReferListener)((Object[])msg.obj)[0]).onAdviceRefer((ResponseGeneralEntity)((Object[])msg.obj)[1]);
			}
			break;
		// Unknown codes are dropped silently, so a new request type must add its own case here or
		// its listener will never be called.
		default:
			break;
		}
	}

	/**
	 * The key is derived from the same Date that supplies the time parameter, but it is not
	 * returned, so callers that use this form cannot decrypt the reply with it and read the reply
	 * as sent.
	 */
	private Map<String, String> buildParams(int type, String data) {
		Date date = new Date();
		Map<String, String> map = new HashMap<String, String>(3);
		String encodedData = Secret.DESEncrypt(data, Secret.createKey(date));
		// Every encrypted request carries exactly these three entries: response_type as a decimal
		// string, the encrypted JSON in data, and the Date's milliseconds since the epoch in time.
		map.put("response_type", String.valueOf(type));
		map.put("data", encodedData);
		long time = date.getTime();
		map.put("time", String.valueOf(time));
		TL.d(TAG, "[LoginManager.buildParams1] time:" + String.valueOf(time));
		return map;
	}

	/**
	 * Callers keep the key they pass in, which lets their worker decrypt the reply with it. A null
	 * date falls back to now, but then the time entry no longer comes from the Date the key was
	 * made from; every caller in this class passes a non-null date.
	 */
	private Map<String, String> buildParams(int type, String data, String key, Date date) {
		if (date == null) {
			date = new Date();
		}
		Map<String, String> map = new HashMap<String, String>(3);
		String encodedData = Secret.DESEncrypt(data, key);
		map.put("response_type", String.valueOf(type));
		map.put("data", encodedData);
		long time = date.getTime();
		map.put("time", String.valueOf(time));
		TL.d(TAG, "[LoginManager.buildParams2] time:" + String.valueOf(time));
		return map;
	}

	/**
	 * Turns a reply into a three-slot array for handleMessage, with slot 2 left null for the
	 * caller to fill. The prefix test runs first, so "-1#timeout" gives -255, an empty string
	 * gives -242, and any other text is parsed as JSON, falling back to -241 when that fails.
	 */
	private Object[] handleResponseGeneralResult(String result, Object listener) {
		Object[] objects = new Object[3];
		objects[0] = listener;
		ResponseGeneralEntity entity = new ResponseGeneralEntity();
		if (result.startsWith("-1#")) {
			entity.setStatus(ERROR_STATE_UNKNOWN);
			TL.d(TAG, "[handleResponseGeneralResult] unknown error:-1#");
		} else if ("".equals(result)) {
			entity.setStatus(ERROR_STATE_NETWORK);
		} else {
			try {
				entity = parseResponseGeneralJson(entity, result);
			} catch (JSONException e) {
				entity.setStatus(ERROR_STATE_PARSE_JSON);
				TL.d(TAG, "[handleResponseGeneralResult] JSONException:" + e.toString());
			}
		}
		objects[1] = entity;
		return objects;
	}

	/**
	 * Builds a fresh entity; optInt gives 0 and optString gives "" for missing keys, so a reply
	 * without Status reads as status 0.
	 */
	private ResponseGeneralEntity parseResponseGeneralJson(String result) throws JSONException {
		ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
		JSONObject object = new JSONObject(result);
		responseEntity.setStatus(object.optInt("Status"));
		responseEntity.setErrMsg(object.optString("errMess"));
		responseEntity.setErrCode(object.optInt("errCode"));
		return responseEntity;
	}

	/**
	 * Fills the given entity instead of a new one, so a status set before the call is overwritten
	 * by the reply's Status, or by 0 when the key is absent.
	 */
	private ResponseGeneralEntity parseResponseGeneralJson(ResponseGeneralEntity responseEntity, String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		responseEntity.setStatus(object.optInt("Status"));
		responseEntity.setErrMsg(object.optString("errMess"));
		responseEntity.setErrCode(object.optInt("errCode"));
		return responseEntity;
	}

	/**
	 * Reads only the identity and credential fields a session reply carries; absent strings become
	 * "" and an absent Sex becomes 0.
	 */
	private UserInfoEntity parseResponseUserInfo(String result) throws JSONException {
		UserInfoEntity userInfoEntity = new UserInfoEntity();
		JSONObject object = new JSONObject(result);
		userInfoEntity.setOpenId(object.optString("OpenID"));
		userInfoEntity.setHeadImgUrl(object.optString("Photo"));
		userInfoEntity.setSex(object.optInt("Sex"));
		userInfoEntity.setUserName(object.optString("Username"));
		userInfoEntity.setUserKey(object.optString("userKey"));
		userInfoEntity.setUserSecret(object.optString("userSecret"));
		return userInfoEntity;
	}

	/**
	 * Reads the same keys as parseResponseUserInfo but into the fast-signup entity type that
	 * onRegister expects in its second argument.
	 */
	private ResponseFastRegisterEntity parseFastSignupResponse(String result) throws JSONException {
		ResponseFastRegisterEntity responseEntity = new ResponseFastRegisterEntity();
		JSONObject object = new JSONObject(result);
		responseEntity.setOpenID(object.optString("OpenID"));
		responseEntity.setPhotoUrl(object.optString("Photo"));
		responseEntity.setSex(object.optInt("Sex"));
		responseEntity.setUserName(object.optString("Username"));
		responseEntity.setUserKey(object.optString("userKey"));
		responseEntity.setUserSecret(object.optString("userSecret"));
		return responseEntity;
	}

	/**
	 * Never throws: a JSONException can only come from the JSONObject constructor, so on invalid
	 * text no field is set and the entity keeps its defaults.
	 */
	private ResponseSDKAuthEntity parseSDKAuthEntityFromJson(String result) {
		ResponseSDKAuthEntity responseEntity = new ResponseSDKAuthEntity();
		try {
			JSONObject object = new JSONObject(result);
			responseEntity.setStatus(object.optInt("Status"));
			responseEntity.setAccessToken(object.optString("Accesstoken"));
			responseEntity.setExpiresIn(object.optInt("Expires_in"));
			responseEntity.setOpenId(object.optString("OpenID"));
			responseEntity.setErrCode(object.optInt("errCode"));
			responseEntity.setErrMessage(object.optString("errMess"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseEntity;
	}

	/**
	 * The session request sends the app id and secret as plain form fields rather than through
	 * buildParams, and the reply is parsed without decryption.
	 */
	public void asynCreateSession(final String uri, final String appId, final String appSecret,
			final String keyPath, final OnCreateSessionListener listener) {
		final Map<String, String> map = new HashMap<String, String>(3);
		map.put("response_type", "1");
		map.put("APPId", appId);
		map.put("AppSecret", appSecret);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynCreateSession] result:" + result);
				ResponseCreateSessionEntity responseCreateSessionEntity = new ResponseCreateSessionEntity();
				// There is no separate empty-reply branch here, so "" fails in the JSONObject
				// constructor and is reported as -241 rather than -242.
				if (result.startsWith("-1#")) {
					responseCreateSessionEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						responseCreateSessionEntity.setStatus(object.optInt("Status"));
						responseCreateSessionEntity.setSessionId(object.optString("Sessionid"));
						responseCreateSessionEntity.setAuthrizeCode(object.optString("Authrizecode"));
						responseCreateSessionEntity.setAppName(object.optString("Appname"));
						responseCreateSessionEntity.setAppOwner(object.optString("Appowner"));
						responseCreateSessionEntity.setAppIconUrl(object.optString("Appico"));
					} catch (JSONException e) {
						responseCreateSessionEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.d(TAG, "[asynCreateSession] JSONException:" + e.toString());
					}
				}
				// Two slots only, matching the MESSAGE_CREATE_SESSION case, which reads slots 0
				// and 1.
				Object[] objects = new Object[] { listener, responseCreateSessionEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_CREATE_SESSION, objects));
			}
		});
	}

	/**
	 * The status argument is put into the JSON as a number and the whole object is encrypted
	 * through the two-argument buildParams; the reply is read as plain JSON because that form
	 * keeps no key.
	 */
	public void asynConfirmSession(final String uri, final String sessionId, final String appId,
			final String userKey, final String userSecret, final int status,
			final String keyPath, final OnConfirmSessionListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "3");
			json.put("Sessionid", sessionId);
			json.put("APPId", appId);
			json.put("Status", status);
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Map<String, String> map = buildParams(3, data);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynClaimSession] result:" + result);
				// Starts at 0 and only a parsable reply replaces it, so a "-1#" reply, bad JSON or
				// a reply without Status all end as a false confirmation in handleMessage.
				int responseStatus = 0;
				if (result.startsWith("-1#")) {

				} else {
					try {
						JSONObject object = new JSONObject(result);
						responseStatus = object.optInt("Status");
					} catch (JSONException e) {
						TL.d(TAG, "[asynClaimSession] e:" + e);
					}
				}
				Object[] objects = new Object[] { listener, responseStatus };
				handler.sendMessage(Message.obtain(handler, MESSAGE_CONFIRM_SESSION, objects));
			}
		});
	}

	/**
	 * Session id and authorize code go as plain form fields, and the reply is read directly as
	 * JSON carrying the token, open id and expiry.
	 */
	public void asynQuerySessionState(final String uri, final String sessionId, final String authrizecode,
			final String keyPath, final OnQuerySessionListener listener) {
		final Map<String, String> map = new HashMap<String, String>(5);
		map.put("response_type", "2");
		map.put("Sessionid", sessionId);
		map.put("Authrizecode", authrizecode);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynQuerySessionState] result:" + result);
				ResponseQuerySessionEntity responseEntity = new ResponseQuerySessionEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						responseEntity.setStatus(object.optInt("Status"));
						responseEntity.setAccessToken(object.optString("Accesstoken"));
						responseEntity.setOpenId(object.optString("OpenID"));
						responseEntity.setExpiresSeconds(object.optInt("Expires_in"));
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.d(TAG, "[asynQuerySessionState] JSONException:" + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_QUERY_SESSION, objects));
			}
		});
	}

	/**
	 * Hashes the password with Secret.MD5 before handing it to login, which sends whatever it is
	 * given; calling login directly with a plain password would skip the hashing.
	 */
	public void asynLogin(final String uri, final String account, String password,
			final String deviceId, final String keyPath,
			final OnLoginListener listener) {
		String passMD5 = Secret.MD5(password);
		login(uri, account, passMD5, deviceId, keyPath, listener);
	}
	/**
	 * 异步刷新会话
	 */
	public void asynRefreshSession(final String uri, final String userKey, final String userSecret, 
			final String keyPath, final OnRefreshSessionListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "9");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TL.d(TAG, "[asynRefreshSession] data:" + data);
		// The key and the Date are kept as finals so the worker can decrypt the reply with the
		// same key that encrypted the request.
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(9, data, key, date);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRefreshSession] result:" + result);
				// Three slots because the MESSAGE_REFRESH_SESSION case reads slot 2; slot 1 is
				// filled after the branches so every outcome sends a status.
				Object[] objects = new Object[] { listener, null, null };
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else if ("".equals(result)) {
					responseEntity.setStatus(ERROR_STATE_NETWORK);
				} else {
					try {
						// A reply that is neither "-1#" nor empty is expected to be encrypted with
						// the request's key; an exception thrown here falls to the generic catch
						// and becomes -240.
						result = Secret.DESDecrypt(result, key);
						
						TL.d(TAG, "[asynRefreshSession] result:" + result);
						// Both entities are read from the same decrypted text, and slot 2 is set
						// only after both parses succeed, so a parse failure leaves it null.
						responseEntity = parseResponseGeneralJson(responseEntity, result);
						UserInfoEntity userInfoEntity = parseResponseUserInfo(result);
						objects[2] = userInfoEntity;
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						e.printStackTrace();
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						e.printStackTrace();
					}
				}
				objects[1] = responseEntity;
				handler.sendMessage(Message.obtain(handler, MESSAGE_REFRESH_SESSION, objects));
			}
		});
	}
	

	/**
	 * Expects the password already hashed; response_type goes into the JSON as the number 1, while
	 * buildParams sends it as the string "1".
	 */
	private void login(final String uri, final String account, String password, final String deviceId,
			final String keyPath, final OnLoginListener listener) {
		JSONObject json = new JSONObject();
		String data = "";
		try {
			json.put("response_type", 1);
			json.put("Account", account);
			json.put("PW", password);
			json.put("Device", deviceId);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// One Date yields both the encryption key and the time parameter, and the key is captured
		// for decrypting the reply in the worker.
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(1, data, key, date);
		Log.i("requestUserSecret", "secret data:" + map.toString());
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[login] result:" + result);
				ResponseLoginEntity responseEntity = new ResponseLoginEntity();
				// Same order as handleResponseGeneralResult: "-1#" gives -255, an empty string
				// -242, and anything else is decrypted and parsed.
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else if ("".equals(result)) {
					responseEntity.setStatus(ERROR_STATE_NETWORK);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[login] result:" + result);
						JSONObject object = new JSONObject(result);
						responseEntity.setStatus(object.optInt("Status"));
						responseEntity.setUserKey(object.optString("userKey"));
						responseEntity.setUserSecret(object.optString("userSecret"));
						responseEntity.setOpenId(object.optString("OpenID"));
						responseEntity.setHeadImgUrl(object.optString("Photo"));
						responseEntity.setSex(object.optInt("Sex"));
						responseEntity.setUserName(object.optString("Username"));
						// The account comes from the request arguments, not the reply, so the
						// listener always sees the account it logged in with after a successful
						// parse.
						responseEntity.setAccount(account);
						// errMess and errCode are set only when present, so a successful reply
						// without them leaves the entity's own defaults in place.
						if (object.has("errMess")) {
							responseEntity.setErrMess(object.optString("errMess"));
						}
						if (object.has("errCode")) {
							responseEntity.setErrCode(object.optInt("errCode"));
						}
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[login] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[login] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_LOGIN, objects));
				}
		});
	}
	
	
	/**
	 * Registers a user from an external login (open id plus access token) with response_type 11,
	 * and reports through MESSAGE_LOGIN, so the result arrives via OnLoginListener.onLogin as a
	 * login entity.
	 */
	public void asynRegisterNewUser(final String uri, int user_type,final String openId,final String access_token,
			 final String user_name,String user_photo,final String keyPath,
			final OnLoginListener listener) {
		JSONObject json = new JSONObject();
		String data = "";
		Log.d("xgp", "用户头像是==="+user_photo);
		try {
			json.put("response_type", "11");
			json.put("type", user_type);
			json.put("access_token", access_token);
			json.put("openID", openId);
			json.put("Username", user_name);
			json.put("userPhoto", user_photo);
			data = json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(11, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[login] result:" + result);
				// Unlike login, this path never sets the account on the entity, since the request
				// carries none.
				ResponseLoginEntity responseEntity = new ResponseLoginEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else if ("".equals(result)) {
					responseEntity.setStatus(ERROR_STATE_NETWORK);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[login] result:" + result);
						JSONObject object = new JSONObject(result);
						responseEntity.setStatus(object.optInt("Status"));
						responseEntity.setUserKey(object.optString("userKey"));
						responseEntity.setUserSecret(object.optString("userSecret"));
						responseEntity.setOpenId(object.optString("OpenID"));
						responseEntity.setHeadImgUrl(object.optString("Photo"));
						responseEntity.setSex(object.optInt("Sex"));
						responseEntity.setUserName(object.optString("Username"));
						if (object.has("errMess")) {
							responseEntity.setErrMess(object.optString("errMess"));
						}
						if (object.has("errCode")) {
							responseEntity.setErrCode(object.optInt("errCode"));
						}
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[login] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[login] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_LOGIN, objects));
				}
		});
	}
	
	/**
	 * 用户意见反馈
	 */
	public void asynReferAdvice(final String uri, String openID, String appFeedBackDescript, String manufacturer, final String descriptType,
			final String keyPath, final OnAdviceReferListener listener) {

		// Without a listener there is no one to notify, so no request is sent at all.
		if (listener == null) {
			return;
		}
		// The request bypasses buildParams: the map carries an action code and a dataList JSON
		// string, and nothing in it is encrypted.
		final Map<String, String> map = new HashMap<>(3);
		map.put("action", "2860");
	    // JSONObject.quote wraps and escapes each value as a JSON string; a null openID becomes
	    // "null" through String.valueOf and then the quoted string "\"null\"". descriptType is
	    // placed between literal quotes without escaping, so it must contain no quote or
	    // backslash.
	    String dataList = String.format(Locale.CHINA, "{\"argOpenID\":%s,\"argAppFeedBack_Descript\":%s,\"argManufacturer\":%s,\"argAppFeedBack_Type\":\"%s\"}",
			JSONObject.quote(String.valueOf(openID)), JSONObject.quote(String.valueOf(appFeedBackDescript)),
			JSONObject.quote(String.valueOf(manufacturer)), descriptType);
		map.put("dataList", dataList);
		Log.d("ddp","asynReferAdvice---dataList---" + dataList);
			
		final Date date = new Date();
		Secret.createKey(date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The reply is parsed as plain JSON without decryption, and any failure, including
				// invalid JSON, is reported with the -240 decryption code.
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				Log.d("ddp", "asynReferAdvice---result---" + result);
				Object[] objects = new Object[2];
				objects[0] = listener;
				try {
					TL.d(TAG, "[asynUploadHeadImage] result:" + result);
					objects[1] = parseResponseGeneralJson(result);
				} catch (Exception e) {
					e.printStackTrace();
					ResponseGeneralEntity entity = new ResponseGeneralEntity();
					entity.setStatus(ERROR_STATE_DECRYPTION);
					objects[1] = entity;
				}
				if (listener != null) {
					handler.sendMessage(Message.obtain(handler, MESSAGE_REFER_ADVICE, objects));
				}
			}
		});
	}
	
	/**
	 * Sends the photo file along with the encrypted form fields; PhotoMD5 is sent as an empty
	 * string.
	 */
	public void asynUploadHeadImage(final String uri, String userKey, String userSecret, final File file, 
			final String keyPath, final OnUploadHeadImageListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "10");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("PhotoMD5", "");
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TL.d(TAG, "[asynUploadHeadImage] data:" + data);
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(10, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;
				// A uri starting with "http:" uses the plain upload, while anything else,
				// including a null uri, takes the HTTPS upload that needs the key path and
				// context.
				if (uri != null && uri.startsWith("http:")) {
					result = UploadUtil.uploadFile(file, uri, map);
				} else {
					result = UploadUtil.uploadFileByHttps(file, uri, map, keyPath, context);
				}
				Object[] objects = new Object[2];
				objects[0] = listener;
				try {
					// Every failure after the upload, whether in decryption or in JSON parsing,
					// ends as status -240, because a single catch covers both.
					result = Secret.DESDecrypt(result, key);
					TL.d(TAG, "[asynUploadHeadImage] result:" + result);
					objects[1] = parseResponseGeneralJson(result);
				} catch (Exception e) {
					e.printStackTrace();
					ResponseGeneralEntity entity = new ResponseGeneralEntity();
					entity.setStatus(ERROR_STATE_DECRYPTION);
					objects[1] = entity;
				}
				// handleMessage would call a method on a null listener, so when there is no
				// listener no message is sent.
				if (listener != null) {
					handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_HEAD_IMAGE, objects));
				}
			}
		});
	}

	/**
	 * Picks one of the built-in images instead of uploading a file: iconFlag goes out as
	 * NativePhoto together with Type 3, under the same response_type 10 as a real upload.
	 */
	public void asynUploadDefaultHeadImage(final String uri, String userKey, String userSecret, int iconFlag,
			final String keyPath, final OnUploadHeadImageListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "10");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("PhotoMD5", "");
			json.put("NativePhoto", iconFlag);
			json.put("Type", 3);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TL.d(TAG, "[asynUploadDefaultHeadImage] data:" + data);
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(10, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				Object[] objects = new Object[2];
				objects[0] = listener;
				try {
					// The reply is always decrypted here with no "-1#" or empty check first, so
					// such replies end as -240 when decryption fails.
					result = Secret.DESDecrypt(result, key);
					TL.d(TAG, "[asynUploadDefaultHeadImage] result:" + result);
					objects[1] = parseResponseGeneralJson(result);
				} catch (Exception e) {
					e.printStackTrace();
					ResponseGeneralEntity entity = new ResponseGeneralEntity();
					entity.setStatus(ERROR_STATE_DECRYPTION);
					objects[1] = entity;
				}
				if (listener != null) {
					handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_HEAD_IMAGE, objects));
				}
			}
		});
	}

	/**
	 * Sends the user key and secret encrypted, but the reply is classified and parsed by
	 * handleResponseGeneralResult as it arrives, without decryption.
	 */
	public void asynLogout(final String uri, String userKey, String userSecret, final String keyPath,
			final OnLogoutListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "2");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(2, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynLogout] result:" + result);
				Object[] objects = handleResponseGeneralResult(result, listener);
				handler.sendMessage(Message.obtain(handler, MESSAGE_LOGOUT, objects));
			}
		});
	}

	/**
	 * The password is hashed before sending. The reply is read twice: once into the general status
	 * and once into the fast-signup entity for slot 2.
	 */
	public void asynFastSignup(final String uri, final String account, String password, String userName,
			final String keyPath, final OnRegisterListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "4");
			json.put("Account", account);
			json.put("Password", Secret.MD5(password));
			json.put("Username", userName);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(4, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map,keyPath);
				TL.d(TAG, "[asynFastSignup] result:" + result);
				Object[] objects = handleResponseGeneralResult(result, listener);
				// Stays null when the reply is not valid JSON, so onRegister can receive a general
				// status together with a null registration entity.
				ResponseFastRegisterEntity responseEntity = null;
				try {
					responseEntity = parseFastSignupResponse(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				objects[2] = responseEntity;
				handler.sendMessage(Message.obtain(handler, MESSAGE_FAST_SIGNUP, objects));
			}
		});
	}

	/**
	 * userInfo must be non-null because every field is read from it. The full profile goes through
	 * the two-argument buildParams, and the password is hashed first.
	 */
	public void asynSignup(final String uri, UserInfoEntity userInfo, final String keyPath,
			final OnRegisterListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "0");
			json.put("Account", userInfo.getAccount());
			json.put("Password", Secret.MD5(userInfo.getPassword()));
			json.put("Username", userInfo.getUserName());
			json.put("Sex", userInfo.getSex());
			json.put("Email", userInfo.getEmail());
			json.put("Birthday", userInfo.getBirthday());
			json.put("Address", userInfo.getAddress());
			json.put("Post", userInfo.getPost());
			json.put("Type", userInfo.getType());
			json.put("Phone", userInfo.getPhone());
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Map<String, String> map = buildParams(0, data);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynSignup] result:" + result);
				Object[] objects = handleResponseGeneralResult(result, listener);
				handler.sendMessage(Message.obtain(handler, MESSAGE_SIGNUP, objects));
			}
		});
	}

	/**
	 * Both response_type values are 0. The reply is decrypted with the kept key and then supplies
	 * both the profile and the general status.
	 */
	public void asynRequestUserInfo(final String uri, String userKey, String userSecret, final String keyPath,
			final OnGetUserinfoListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "0");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(0, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestUserInfo] result:" + result);
				// Created before any branch, so slot 2 is never null: on failure the listener
				// receives an entity with no fields filled in.
				UserInfoEntity userinfo = new UserInfoEntity();
				ResponseGeneralEntity generalEntity = new ResponseGeneralEntity();
				// No empty-reply branch here: "" goes on to decryption, and its failure shows up
				// as -240 or -241 rather than -242.
				if (result.startsWith("-1#")) {
					generalEntity.setStatus(ERROR_STATE_UNKNOWN);
					TL.d(TAG, "[asynRequestUserInfo] unknown error: -1#");
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestUserInfo] result:" + result);
						JSONObject object = new JSONObject(result);
						userinfo.setAccount(object.optString("Account"));
						userinfo.setUserName(object.optString("Username"));
						userinfo.setSex(object.optInt("Sex"));
						userinfo.setEmail(object.optString("Email"));
						userinfo.setBirthday(object.optString("Birthday"));
						userinfo.setAddress(object.optString("Address"));
						userinfo.setPost(object.optString("Post"));
						userinfo.setPhone(object.optString("Phone"));
						userinfo.setHeadImgUrl(object.optString("Photo"));
						userinfo.setFromKey(object.optString("FromKey"));
						userinfo.setIsDefaultPwd(object.optInt("IsDefaultPW"));

						userinfo.setAddName(object.optString("Add_Name"));
						userinfo.setAddPhone(object.optString("Add_Phone"));
						userinfo.setAddressProvince(object.optString("Add_Province"));
						userinfo.setAddressCity(object.optString("Add_City"));
						userinfo.setStreet(object.optString("Add_Street"));
						userinfo.setConstellation(object.optString("Constellation"));
						userinfo.setResume(object.optString("Resume"));

						// The status is read last from the same decrypted text, so a reply that
						// fills the profile but has no Status still reports status 0.
						generalEntity = parseResponseGeneralJson(generalEntity, result);
					} catch (JSONException e) {
						generalEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.d(TAG, "[asynRequestUserInfo] JSONException:" + e.toString());
					} catch (Exception e) {
						generalEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.d(TAG, "[asynRequestUserInfo] decryption error:" + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, generalEntity, userinfo };
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_USERINFO, objects));
			}
		});
	}

	/**
	 * Both the old and the new password are hashed before sending, so the server only ever
	 * receives the hashes.
	 */
	public void asynRequestModifyPassword(final String uri, String userKey, String userSecret, String password,
			String newPassword, final String keyPath, final OnModifyPasswordListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "1");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("PW", Secret.MD5(password));
			json.put("newPW", Secret.MD5(newPassword));
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(1, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestModifyPassword] result:" + result);
				try {
					// Decryption runs before handleResponseGeneralResult, so that method
					// classifies the decrypted text; an exception from the decryption skips it
					// entirely.
					result = Secret.DESDecrypt(result, key);
					TL.d(TAG, "[asynRequestModifyPassword] result:" + result);
					Object[] objects = handleResponseGeneralResult(result, listener);
					handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_PASSWORD, objects));
				} catch (Exception e) {
					e.printStackTrace();
					// A two-slot array is enough because the MESSAGE_MODIFY_PASSWORD case reads
					// only slots 0 and 1.
					Object[] objects = new Object[2];
					objects[0] = listener;
					ResponseGeneralEntity entity = new ResponseGeneralEntity();
					entity.setStatus(ERROR_STATE_DECRYPTION);
					objects[1] = entity;
					handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_PASSWORD, objects));
				}
			}
		});
	}

	/**
	 * Builds a partial update: only fields the caller set are sent, so the null fields of
	 * newUserInfo leave the stored values unchanged. newUserInfo itself must not be null.
	 */
	public void asynRequestModifyUserInfo(final String uri, String userKey, String userSecret,
			UserInfoEntity newUserInfo, final String keyPath, final OnModifyUserinfoListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", 50);
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);

			if (newUserInfo.getUserName() != null) {
				json.put("Username", newUserInfo.getUserName());
			}
			// Sex is an int, so -1 marks it as unchanged; for example a value of 0 is still sent.
			if (-1 != newUserInfo.getSex()) {
				json.put("Sex", newUserInfo.getSex());
			}
			if (newUserInfo.getEmail() != null) {
				json.put("Email", newUserInfo.getEmail());
			}
			if (newUserInfo.getBirthday() != null) {
				json.put("Birthday", newUserInfo.getBirthday());
			}
			if (newUserInfo.getAddress() != null) {
				json.put("Address", newUserInfo.getAddress());
			}

			if (newUserInfo.getAddressProvince() != null) {
				json.put("Add_Province", newUserInfo.getAddressProvince());
			}

			if (newUserInfo.getAddressCity() != null) {
				json.put("Add_City", newUserInfo.getAddressCity());
			}

			if (newUserInfo.getConstellation() != null) {
				json.put("Constellation", newUserInfo.getConstellation());
			}

			if (newUserInfo.getPost() != null) {
				json.put("Post", newUserInfo.getPost());
			}
			if (newUserInfo.getResume() != null) {
				json.put("Resume", newUserInfo.getResume());
			}

			if (newUserInfo.getStreet() != null) {
				json.put("Add_Street", newUserInfo.getStreet());
			}
			if (newUserInfo.getAddPhone() != null) {
				json.put("Add_Phone", newUserInfo.getAddPhone());
			}

			if (newUserInfo.getAddName() != null) {
				json.put("Add_Name", newUserInfo.getAddName());
			}

			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		// The outer response_type is 2, while the JSON inside carries 50; both are sent as
		// written.
		final Map<String, String> map = buildParams(2, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestModifyUserInfo] result:" + result);
				try {
					result = Secret.DESDecrypt(result, key);
					TL.d(TAG, "[asynRequestModifyUserInfo] result:" + result);
					Object[] objects = handleResponseGeneralResult(result, listener);
					handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_USERINFO, objects));
				} catch (Exception e) {
					e.printStackTrace();
					Object[] objects = new Object[2];
					objects[0] = listener;
					ResponseGeneralEntity entity = new ResponseGeneralEntity();
					entity.setStatus(ERROR_STATE_DECRYPTION);
					objects[1] = entity;
					handler.sendMessage(Message.obtain(handler, MESSAGE_MODIFY_USERINFO, objects));
				}
			}
		});
	}

	/**
	 * Asks for a generated account for this device; the reply's Account, Status and error fields
	 * are copied into the random-account entity.
	 */
	public void asynRequestRandomAccount(final String uri, String deviceId, final String keyPath,
			final OnGetRandomAccountListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "5");
			json.put("Device", deviceId);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(5, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestRandomAccount] result:" + result);
				ResponseRandomAccountEntity responseEntity = new ResponseRandomAccountEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestRandomAccount] result:" + result);
						JSONObject jsonObj = new JSONObject(result);
						responseEntity.setStatus(jsonObj.optInt("Status"));
						responseEntity.setErrMsg(jsonObj.optString("errMess"));
						responseEntity.setErrCode(jsonObj.optInt("errCode"));
						responseEntity.setAccount(jsonObj.optString("Account"));
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynRequestRandomAccount] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynRequestRandomAccount] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_RANDOM_ACCOUNT, objects));
			}
		});
	}

	/**
	 * This overload also sends channelKey_Phone; otherwise it matches the overload without it,
	 * with the same type, parsing and message code.
	 */
	public void asynUploadChannelKey(final String uri, String userKey, String userSecret, String channelkey,
			String channelkeyPhone, String deviceModel, final String keyPath,
			final OnUploadChannelKeyListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "16");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("channelKey", channelkey);
			json.put("channelKey_Phone", channelkeyPhone);
			json.put("deviceModel", deviceModel);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(16, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynUploadChannelKey] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynUploadChannelKey] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynUploadChannelKey] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynUploadChannelKey] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_CHANNEL_KEY, objects));
			}
		});
	}
	
	/**
	 * Same request as the overload above but without channelKey_Phone, so the JSON carries only
	 * the key, the credentials and the device model.
	 */
	public void asynUploadChannelKey(final String uri, String userKey, String userSecret, String channelkey,
			String deviceModel, final String keyPath,
			final OnUploadChannelKeyListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "16");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("channelKey", channelkey);
			json.put("deviceModel", deviceModel);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(16, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynUploadChannelKey] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynUploadChannelKey] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynUploadChannelKey] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynUploadChannelKey] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_UPLOAD_CHANNEL_KEY, objects));
			}
		});
	}

	/**
	 * The session variant names the user by key and secret; the reply is decrypted and only its
	 * general status is passed on.
	 */
	public void asynRequestSMSVerificationCodeBySession(final String uri, String userKey, String userSecret,
			String phoneNum, int type, final String keyPath, final OnRequestSMSVerificationCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "11");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("Phone", phoneNum);
			json.put("Type", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(11, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestSMSVerificationCodeBySession] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestSMSVerificationCodeBySession] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynRequestSMSVerificationCodeBySession] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynRequestSMSVerificationCodeBySession] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				// Every SMS code request, whether by session, account or phone number, reports
				// through this one code and so reaches the same onRequestSMSVerificationCode call.
				handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * CodeType is sent as an int here, and userData travels unchanged to slot 2 so the listener
	 * can match the reply to its request.
	 */
	public void asynOperateBindPhoneBySession(final String uri, String userKey, String userSecret, String phoneNum,
			String phoneCode, int type, final String keyPath, final OnBindPhoneListener listener, final Object userData) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "12");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("Phone", phoneNum);
			json.put("PhoneCode", phoneCode);
			json.put("CodeType", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(12, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynOperateBindPhoneBySession] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynOperateBindPhoneBySession] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynOperateBindPhoneBySession] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynOperateBindPhoneBySession] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity, userData };
				handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objects));
			}
		});
	}

	/**
	 * Identifies the user by account and hashed password instead of a session, under response_type
	 * 13.
	 */
	public void asynRequestSMSVerificationCodeByAccount(final String uri, String account, String password,
			String phoneNum, int type, final String keyPath, final OnRequestSMSVerificationCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "13");
			json.put("Account", account);
			json.put("Password", Secret.MD5(password));
			json.put("Phone", phoneNum);
			json.put("Type", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(13, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestSMSVerificationCodeByAccount] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestSMSVerificationCodeByAccount] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByAccount] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByAccount] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * Needs only the phone number; the JSON carries no Type field.
	 */
	public void asynRequestSMSVerificationCodeByPhoneNumber(final String uri, String phoneNum, final String keyPath,
			final OnRequestSMSVerificationCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "6");
			json.put("Phone", phoneNum);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(6, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * Same response_type 6 as the phone-number request, but with Type fixed at 2, which is what
	 * tells the two requests apart.
	 */
	public void asynRequestSMSVerificationCodeToFindPwd(final String uri, String phoneNum, final String keyPath,
			final OnRequestSMSVerificationCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "6");
			json.put("Phone", phoneNum);
			json.put("Type", 2);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(6, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynRequestSMSVerificationCodeByPhoneNumber] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_SMS_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * Only checks the code; the new password is sent separately by asynSetNewPwdByVerifycode.
	 */
	public void asynCheckVerifyCodeToFindPwd(final String uri, String phoneNum, String verifyCode,
			final String keyPath, final OnCheckVerifyCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "9");
			json.put("Phone", phoneNum);
			json.put("PhoneCode", verifyCode);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(9, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynCheckVerifyCodeToFindPwd] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynCheckVerifyCodeToFindPwd] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynCheckVerifyCodeToFindPwd] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynCheckVerifyCodeToFindPwd] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				// Both checking a code and setting a new password report here, so the listener's
				// OnCheckVerifyCode has to serve both steps.
				handler.sendMessage(Message.obtain(handler, MESSAGE_CHECK_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * Sends the code together with the hashed new password, under response_type 10.
	 */
	public void asynSetNewPwdByVerifycode(final String uri, String phoneNum, String verifyCode, String pwd, 
			final String keyPath, final OnCheckVerifyCodeListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "10");
			json.put("Phone", phoneNum);
			json.put("PhoneCode", verifyCode);
			json.put("newPW", Secret.MD5(pwd));
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(10, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map,keyPath);
				TL.d(TAG, "[asynSetNewPwdByVerifycode] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynSetNewPwdByVerifycode] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynSetNewPwdByVerifycode] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynSetNewPwdByVerifycode] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_CHECK_VERIFICATION_CODE, objects));
			}
		});
	}

	/**
	 * Unlike the other bind methods, type is a String and goes out under the key Type rather than
	 * CodeType.
	 */
	public void asynOperateBindPhoneByPhoneNumber(final String uri, String password, String phoneNum,
			String phoneCode, String type, final String keyPath, final OnBindPhoneListener listener, final Object userData) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "7");
			json.put("Password", Secret.MD5(password));
			json.put("Phone", phoneNum);
			json.put("PhoneCode", phoneCode);
			json.put("Type", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(7, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynOperateBindPhoneByPhoneNumber] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynOperateBindPhoneByPhoneNumber] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynOperateBindPhoneByPhoneNumber] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynOperateBindPhoneByPhoneNumber] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity, userData };
				handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objects));
			}
		});
	}

	/**
	 * Names the user by account and hashed password; CodeType is sent as an int, and userData is
	 * returned in slot 2.
	 */
	public void asynOperateBindPhoneByAccount(final String uri, String account, String password, String phoneNum,
			String phoneCode, int type, final String keyPath, final OnBindPhoneListener listener, final Object userData) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "14");
			json.put("Account", account);
			json.put("Password", Secret.MD5(password));
			json.put("Phone", phoneNum);
			json.put("PhoneCode", phoneCode);
			json.put("CodeType", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(14, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[asynOperateBindPhoneByAccount] result:" + result);
				ResponseGeneralEntity responseEntity = new ResponseGeneralEntity();
				if (result.startsWith("-1#")) {
					responseEntity.setStatus(ERROR_STATE_UNKNOWN);
				} else {
					try {
						result = Secret.DESDecrypt(result, key);
						TL.d(TAG, "[asynOperateBindPhoneByAccount] result:" + result);
						responseEntity = parseResponseGeneralJson(responseEntity, result);
					} catch (JSONException e) {
						responseEntity.setStatus(ERROR_STATE_PARSE_JSON);
						TL.e(TAG, "[asynOperateBindPhoneByAccount] JSONException error, " + e.toString());
					} catch (Exception e) {
						responseEntity.setStatus(ERROR_STATE_DECRYPTION);
						TL.e(TAG, "[asynOperateBindPhoneByAccount] DESDecrypt error, " + e.toString());
					}
				}
				Object[] objects = new Object[] { listener, responseEntity, userData };
				handler.sendMessage(Message.obtain(handler, MESSAGE_BINDING_PHONE, objects));
			}
		});
	}

	/**
	 * Requests an access token for an app on behalf of the signed-in user. The JSON carries
	 * response_type 53, while the form parameter is built with 5.
	 */
	public void asynSDKAuth(final String uri, String appId, String userKey, String userSecret, final String keyPath,
			final OnSDKAuthListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", 53);
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("APPId", appId);
			TL.d(TAG, "[asynSDKAuth] userKey:" + userKey);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(5, data, key, date);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				// A decryption failure is only logged, and the still-encrypted text is passed on
				// to parsing, which then leaves the entity at its defaults.
				try {
					result = Secret.DESDecrypt(result, key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TL.d(TAG, "[asynSDKAuth] result:" + result);
				Object[] objects = new Object[] { listener, parseSDKAuthEntityFromJson(result) };
				handler.sendMessage(Message.obtain(handler, MESSAGE_SDK_AUTH, objects));
			}
		});
	}
	
	/**
	 * The reply's app name, owner, icon and status are copied into the entity.
	 */
	public void asynQueryAppInfo(final String uri, String appId, String userKey, String userSecret, final String keyPath,
			final OnQueryAppInfoListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "6");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("APPId", appId);
			TL.d(TAG, "[asynQueryAppInfo] userKey:" + userKey);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(6, data, key, date);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				try {
					result = Secret.DESDecrypt(result, key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TL.d(TAG, "[asynQueryAppInfo] result:" + result);
				ResponseQueryAppInfoEntity entity = new ResponseQueryAppInfoEntity();
				try {
					JSONObject jsonObject = new JSONObject(result);
					entity.setAppName(jsonObject.optString("Appname"));
					entity.setAppOwner(jsonObject.optString("Appowner"));
					entity.setAppIcon(jsonObject.optString("Appico"));
					entity.setStatus(jsonObject.optInt("Status"));
					entity.setErrCode(jsonObject.optInt("errCode"));
					entity.setErrMessage(jsonObject.optString("errMess"));
				} catch (JSONException e) {
					// A parse failure sets status 0 here instead of a negative local code.
					entity.setStatus(0);
					e.printStackTrace();
				}
				Object[] objects = new Object[] { listener, entity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_APP_INFO, objects));
			}
		});
	}
	
	/**
	 * Both dates are optional filters; the SuppressLint annotation covers the default-locale
	 * SimpleDateFormat built below.
	 */
	@SuppressLint("SimpleDateFormat")
	public void asynQueryOrderInfo(final String uri, String orderNo, int payStatus, Date sTime, Date eTime, 
			String userKey, String userSecret, final String keyPath, final OnQueryOrderInfoListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			// Formats dates as year-month-day and 24-hour time, with the device's default time
			// zone applied.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			json.put("response_type", "7");
			json.put("orderNo", orderNo);
			json.put("payStatus", payStatus);
			// A null date leaves its key out of the JSON entirely rather than sending an empty
			// value.
			if(sTime != null){
				json.put("sTime", simpleDateFormat.format(sTime));
			}
			if(eTime != null){
				json.put("eTime", simpleDateFormat.format(eTime));
			}
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			TL.d(TAG, "[asynQueryOrderInfo] userKey:" + userKey);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(7, data, key, date);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				try {
					// As in asynSDKAuth, a decryption failure is only logged and the raw text is
					// parsed anyway.
					result = Secret.DESDecrypt(result, key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TL.d(TAG, "[asynQueryOrderInfo] result:" + result);
				ResponseQueryOrderInfoEntity entity = new ResponseQueryOrderInfoEntity();
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Status is read as a string and converted: a missing key gives "",
					// Integer.valueOf throws NumberFormatException, and the catch below sets
					// status 0.
					entity.setStatus(Integer.valueOf(jsonResult.optString("Status")));
					entity.setErrCode(jsonResult.optInt("errCode"));
					entity.setErrMess(jsonResult.optString("errMess"));
					// Orderlist arrives as a string holding a JSON array and is parsed a second
					// time; an empty string leaves the entity without an order list.
					String orderListJson = jsonResult.optString("Orderlist");
					if(orderListJson != null && !"".equals(orderListJson)){
						JSONArray orderListArray = new JSONArray(orderListJson);
						List<OrderInfoEntity> orderList = new ArrayList<>();
						for(int i = 0; i < orderListArray.length(); i++){
							// Each element must be a JSON object; any other element throws inside
							// the loop, so setOrderList is never reached and the entity ends with
							// status 0.
							JSONObject orderJson = (JSONObject)orderListArray.get(i);
							OrderInfoEntity orderInfoEntity = new OrderInfoEntity(orderJson);
							orderList.add(orderInfoEntity);
						}
						entity.setOrderList(orderList);
					}
				} catch (Exception e) {
					// A single catch for every failure, so a bad Status and a malformed order list
					// both end as status 0.
					entity.setStatus(0);
					e.printStackTrace();
				}
				Object[] objects = new Object[] { listener, entity };
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_ORDER_INFO, objects));
			}
		});
	}
	
	/**
	 * flag and message go out as Flags and Mess alongside the order number and the user
	 * credentials.
	 */
	public void asynCancelOrder(final String uri, String orderNo, int flag, String message, 
			String userKey, String userSecret, final String keyPath, final OnCancelOrderListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "8");
			json.put("OrderNo", orderNo);
			json.put("Flags", flag);
			json.put("Mess", message);
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			TL.d(TAG, "[asynCancelOrder] userKey:" + userKey);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(8, data, key, date);
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				try {
					result = Secret.DESDecrypt(result, key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TL.d(TAG, "[asynCancelOrder] result:" + result);
				try {
					JSONObject jsonResult = new JSONObject(result);
					ResponseCancelOrderEntity entity = new ResponseCancelOrderEntity();
					// A Status that is missing or not numeric makes Integer.valueOf throw, which
					// moves the result to the catch below.
					entity.setStatus(Integer.valueOf(jsonResult.optString("Status")));
					entity.setErrCode(jsonResult.optInt("errCode"));
					entity.setErrMessage(jsonResult.optString("errMess"));
					Object[] objects = new Object[] { listener, entity };
					handler.sendMessage(Message.obtain(handler, MESSAGE_CANCLE_ORDER, objects));
				} catch (Exception e) {
					e.printStackTrace();
					ResponseCancelOrderEntity entity = new ResponseCancelOrderEntity();
					entity.setStatus(ERROR_STATE_PARSE_JSON);
					Object[] objects = new Object[] { listener, entity };
					handler.sendMessage(Message.obtain(handler, MESSAGE_CANCLE_ORDER, objects));
				}
			}
		});
	}
	
	/**
	 * Pages through a user's orders using startIndex and orderCount, and the reply groups the
	 * orders by month.
	 */
	public void asynRequestOrderList(final String uri, String userKey, String userSecret, int startIndex, int orderCount,
			final String keyPath, final OnQueryOrderInfoListener listener) {
		String data = "";
		JSONObject json = new JSONObject();
		try {
			json.put("response_type", "18");
			json.put("userkey", userKey);
			json.put("userSecret", userSecret);
			json.put("startIndex", startIndex);
			json.put("oderCount", orderCount);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Date date = new Date();
		final String key = Secret.createKey(date);
		final Map<String, String> map = buildParams(18, data, key, date);

		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpsHelper.requestByHttpsPost(context, uri, map, keyPath);
				TL.d(TAG, "[aysnRequestOrderList] result:" + result);
				ResponseQueryOrderInfoEntity responseQueryOrderInfo = new ResponseQueryOrderInfoEntity();
				try {
					result = Secret.DESDecrypt(result, key);
					TL.d(TAG, "[aysnRequestOrderList] result:" + result);
					JSONObject jsonObj = new JSONObject(result);
					// parseInt behaves like the Integer.valueOf calls above: a missing Status
					// gives "", which throws and ends in the catch that records a decryption
					// error.
					responseQueryOrderInfo.setStatus(Integer.parseInt(jsonObj.optString("Status")));
					// Status 0 means failure and carries only the error fields; any other value is
					// expected to carry monthList.
					if (responseQueryOrderInfo.getStatus() == 0) {
						responseQueryOrderInfo.setErrCode(jsonObj.optInt("errCode"));
						responseQueryOrderInfo.setErrMess(jsonObj.optString("errMess"));
					} else {
						// optJSONArray returns null for a missing or non-array monthList, so such
						// a reply leaves the monthly list unset without failing.
						JSONArray monthList = jsonObj.optJSONArray("monthList");
						if (monthList != null && monthList.length() > 0) {
							List<MonthOrderEntity> monthlyOrderList = new ArrayList<MonthOrderEntity>();
							for (int i = 0; i < monthList.length(); i++) {
								List<OrderInfoEntity> orderList = new ArrayList<OrderInfoEntity>();
								JSONObject obj = monthList.getJSONObject(i);
								MonthOrderEntity monthlyOrder = new MonthOrderEntity();
								monthlyOrder.setOrderMonth(obj.optString("orderMonth"));
								monthlyOrder.setTotalPrice(obj.optInt("totalPrice"));
								JSONArray orderArray = obj.optJSONArray("orderList");
								// Each month object is expected to hold an orderList array; every
								// element is turned into an OrderInfoEntity from its JSON object.
								for (int j = 0; j < orderArray.length(); j++) {
									JSONObject obj1 = orderArray.getJSONObject(j);
									OrderInfoEntity orderInfo = new OrderInfoEntity(obj1);
									orderList.add(orderInfo);
								}
								monthlyOrder.setOrderList(orderList);
								monthlyOrderList.add(monthlyOrder);
							}
							responseQueryOrderInfo.setMonthlyOrderList(monthlyOrderList);
						}
					}
				} catch (JSONException e1) {
					responseQueryOrderInfo.setStatus(0);
					responseQueryOrderInfo.setErrCode(ERROR_STATE_PARSE_JSON);
					TL.e(TAG, "[aysnRequestOrderList] JSONException error, " + e1.toString());
				} catch (Exception e1) {
					responseQueryOrderInfo.setStatus(0);
					responseQueryOrderInfo.setErrCode(ERROR_STATE_DECRYPTION);
					TL.e(TAG, "[aysnRequestOrderList] error, " + e1.toString());
				}
				Object[] objects = new Object[] { listener, responseQueryOrderInfo };
				// Sent under MESSAGE_GET_ORDERLIST, which handleMessage delivers through the same
				// onFinishQueryOrderInfo call used by asynQueryOrderInfo.
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_ORDERLIST, objects));
			}
		});
	}

}
