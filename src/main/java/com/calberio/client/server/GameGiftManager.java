/*
 * Runs package-update requests on a background pool and delivers the results on the main thread.
 * requestPackageUpdate queues an HTTP call with packageName and os parameters and parses the JSON
 * reply into an update entity. It then posts the listener, the state and the entity together as
 * one Object[] message, which ResponderHandler forwards to handleMessage to unpack and pass to the
 * listener. The first getInstance call must happen on the main thread, because the constructor
 * rejects other threads and the handler binds to the creating thread's looper.
 */
package com.calberio.client.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.utils.HttpHelper;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGiftManager {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so that other threads see
	 * a fully constructed instance.
	 */
	private static volatile GameGiftManager instance = null;
	private Handler handler;
	private ExecutorService threadPool;
	/**
	 * Zero means success, and every failure code is negative; -1 to -3 are what turnErrorCode maps
	 * server codes to.
	 */
	public static final int SERVER_RESPONSE_SUCCESSED = 0, SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN = -16,
			SERVER_RESPONSE_ERROR_UNKNOWN = -17,
	// server response code
			SERVER_RESPONSE_ERROR_SQL = -1,
			SERVER_RESPONSE_ERROR_LOG = -2,
			SERVER_RESPONSE_ERROR_VALIDATE_FAILURE = -3,
			// GameManager local code
			SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE = -4,
			SERVER_RESPONSE_ERROR_LOCAL_NUMBER_FORMAT = -5;
	/**
	 * Called on the main thread through the handler. The entity is never null but may have unset
	 * fields when state is not SERVER_RESPONSE_SUCCESSED.
	 */
	public interface PackageUpdateListener {
		void onPackageUpdate(int state, RenmeVexUpdateEntity result);
	}
	
	private static final int MESSAGE_GIFT = 11;
	private static final int MESSAGE_USER_GIFTS = 12;
	private static final int MESSAGE_PACKAGE_UPDATE = 17;
	
	/**
	 * Static nested class that delegates every message to the manager instead of handling it
	 * itself.
	 */
	private static class ResponderHandler extends Handler {
		final private GameGiftManager mGameGiftManager;
		ResponderHandler(GameGiftManager renmeVexManager) {
			this.mGameGiftManager = renmeVexManager;
		}
		@Override
		public void handleMessage(Message msg){
			mGameGiftManager.handleMessage(msg);
		}
	}
	
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// msg.obj is the array built in requestPackageUpdate: index 0 is the listener, index 1 the
		// boxed state and index 2 the entity.
		case MESSAGE_PACKAGE_UPDATE : {
			if(msg.obj != null) {
				PackageUpdateListener listener = (PackageUpdateListener) ((Object[]) msg.obj)[0];
				listener.onPackageUpdate((Integer)((Object[]) msg.obj)[1],(RenmeVexUpdateEntity)((Object[]) msg.obj)[2]);
			}
			break;
		}
		}
	}
	
	private GameGiftManager() {
		// Handler's no-argument constructor binds to the current thread's looper, so this check
		// keeps listener callbacks on the UI thread.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("GameManager must create in main thread!");
		}
		threadPool = Executors.newCachedThreadPool();
		handler = new ResponderHandler(this);
	}
	public static GameGiftManager getInstance() {
		// The first check skips locking once the instance exists; the second check, inside the
		// lock, stops two threads that both saw null from creating two instances.
		if(instance == null) {
			synchronized (GameGiftManager.class) {
				if(instance == null) {
					instance = new GameGiftManager();
				}
			}
		}
		return instance;
	}
	
	 public void requestPackageUpdate(final String uri, final String packageName,
             final String os, final PackageUpdateListener listener) {
         final Map<String, String> params = new HashMap<String, String>(3);
         params.put("packageName", packageName);
         params.put("os", os);
         threadPool.submit(new Runnable() {
        	 @Override
             public void run() {
                 // A blocking network call, which is why this runs on the pool rather than on the
                 // caller's thread.
                 String result = HttpHelper.getHttpContent(uri, params);
                 Log.d("ddp", "----requestPackageUpdate----"+result);
                 // If an exception other than JSONException escapes the try, the finally block
                 // still posts this initial value.
                 int state = SERVER_RESPONSE_ERROR_LOCAL_UNKNOWN;
                 RenmeVexUpdateEntity entity = new RenmeVexUpdateEntity();
                 try {
                     JSONObject rootJO = new JSONObject(result);
                     // getString throws JSONException when downloadUrl or description is absent,
                     // which gives the parse-error state. The version is optional and is read from
                     // lastVersion or, failing that, from "lastVersion:" with a trailing colon.
                     entity.setApkUrl(rootJO.getString("downloadUrl"));
                     entity.setApkDesc(rootJO.getString("description"));
                     if (rootJO.has("lastVersion")) {
                         entity.setApkVersion(rootJO.getString("lastVersion"));
                     } else if (rootJO.has("lastVersion:")){
                         entity.setApkVersion(rootJO.getString("lastVersion:"));
                     }
                     state = SERVER_RESPONSE_SUCCESSED;
                 } catch (JSONException e) {
                     e.printStackTrace();
                     state = SERVER_RESPONSE_ERROR_LOCAL_JSON_PARSE;
                 } finally {
                     // The finally block posts on every exit from the try, so the listener always
                     // receives a state, along with whatever fields were set before any failure.
                     Object[] data = {listener, state, entity};
                     handler.sendMessage(Message.obtain(handler, MESSAGE_PACKAGE_UPDATE, data));
                 }
             }
         });
     }
	
	 /**
	  * Example: -102 becomes SERVER_RESPONSE_ERROR_LOG (-2); any unlisted code, such as -200,
	  * becomes SERVER_RESPONSE_ERROR_UNKNOWN (-17).
	  */
	 private int turnErrorCode(int serverErrorCode) {
	        int state;
	        switch (serverErrorCode) {
	        case -101 :
	            state = SERVER_RESPONSE_ERROR_SQL;
	            break;
	        case -102 :
	            state = SERVER_RESPONSE_ERROR_LOG;
	            break;
	        case -103 :
	            state = SERVER_RESPONSE_ERROR_VALIDATE_FAILURE;
	            break;
	        default :
	            state = SERVER_RESPONSE_ERROR_UNKNOWN;
	            break;
	        }
	        return state;
	    }

}
