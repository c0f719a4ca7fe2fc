/*
 * Runs key requests on a cached thread pool and hands each result to registered listeners on the
 * main thread. A task posts a Message whose what picks the listener list, recommend or login, and
 * whose obj is the result string; ResponderHandler receives it on the main looper and calls
 * notifyListeners. The singleton must first be obtained on the main thread, because the
 * constructor throws elsewhere and the handler binds to the creating thread's looper.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerKeyManager {
	
	/**
	 * Message.what codes; each selects which listener list notifyListeners calls.
	 */
	private static final int MESSAGE_GET_RECOMMEND_CER = 1;
	private static final int MESSAGE_GET_LOGIN_CER = 2;
	
	private List<OnGetRecommendCertificationListener> recommendCertificationListenerList = new ArrayList<OnGetRecommendCertificationListener>();
	private List<OnGetLoginCertificationListener> loginCertificationListenerList = new ArrayList<OnGetLoginCertificationListener>();
	private ExecutorService threadPool = getDefaultThreadPool();
	private ResponderHandler handler;
	/**
	 * volatile so the double-checked lazy init in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile ServerKeyManager instance;
	
    public interface OnGetRecommendCertificationListener{
    	void onGetRecommendCertificationResult(String recommendKey);
    }
	
    public interface OnGetLoginCertificationListener{
    	void onGetLoginCertificationResult(String loginKey);
    }
    
	private ServerKeyManager(){
		// The handler's implicit no-argument Handler constructor binds to the current thread's
		// looper, so creating it on the main thread is what brings results back to the main
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("ServerKeyManager must create in main thread!");
		}
		
		handler = new ResponderHandler(this);
	}
	
	/**
	 * If the first call comes from a background thread, the constructor throws and instance stays
	 * null, so a later call tries again.
	 */
	public static ServerKeyManager getInstance () {
		if (instance == null) {
			synchronized (ServerKeyManager.class) {
				if (instance == null) {
					instance = new ServerKeyManager();
				}
			}
		}
		
		return instance;
	}
	
	
	private void handleMessage(Message message){
		notifyListeners(message);
	}
	
	/**
	 * Runs on the main thread; each listener of the chosen list gets the same string, in
	 * registration order.
	 */
	private void notifyListeners(Message message){
		int what = message.what;
		switch (what) {
		case MESSAGE_GET_RECOMMEND_CER:
			if (recommendCertificationListenerList != null && 
				recommendCertificationListenerList.size() > 0) {
				// A listener must not add or remove listeners inside its callback, since the
				// for-each iterator would then throw ConcurrentModificationException.
				for (OnGetRecommendCertificationListener listener : recommendCertificationListenerList) {
					listener.onGetRecommendCertificationResult((String)message.obj);
				}
			}
				
			break;
		case MESSAGE_GET_LOGIN_CER:
			if (loginCertificationListenerList != null && 
				loginCertificationListenerList.size() > 0) {
				for (OnGetLoginCertificationListener listener : loginCertificationListenerList) {
					listener.onGetLoginCertificationResult((String)message.obj);
				}
			}
			break;

		default:
			break;
		}
	}
	
	private ExecutorService getDefaultThreadPool(){
		// A cached pool reuses idle threads and creates new ones with no upper bound, so each
		// request starts at once instead of queuing.
		return Executors.newCachedThreadPool();
	}
	
	public void addRecommendCertificationListener(OnGetRecommendCertificationListener listener){
		// contains uses equals, so adding the same listener twice has no effect.
		if (recommendCertificationListenerList != null &&
			!recommendCertificationListenerList.contains(listener)) {
			recommendCertificationListenerList.add(listener);
		}
	}
	
	public void addLoginCertificationListener(OnGetLoginCertificationListener listener){
		if (loginCertificationListenerList != null &&
			!loginCertificationListenerList.contains(listener)) {
			loginCertificationListenerList.add(listener);
		}
	}
	
	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeRecommendCertificationListner(OnGetRecommendCertificationListener listner){
		if (recommendCertificationListenerList != null &&
			recommendCertificationListenerList.contains(listner)) {
			recommendCertificationListenerList.remove(listner);
		}
	}
	
	public void removeLoginCertificationListener(OnGetLoginCertificationListener listener){
		if (loginCertificationListenerList != null &&
			loginCertificationListenerList.contains(listener)) {
			loginCertificationListenerList.remove(listener);
		}
	}
	
	public void requestRecommendKey(Context context, 
									final String url, 
									final Map<String, String>param, 
									final String keyName){
		// The task runs on a pool thread and hands its result back through the handler, so
		// listeners never run on the pool thread.
		threadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String result = "";
				// Message.obtain reuses pooled Message objects; the what value routes the result
				// to the recommend listeners.
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_RECOMMEND_CER, result));
			}
		});
	}
	
	public void requestLoginKey(Context context, 
			final String url, 
			final Map<String, String>param, 
			final String keyName){
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = "";
				handler.sendMessage(Message.obtain(handler, MESSAGE_GET_LOGIN_CER, result));
			}
		});
	}
	
	private static class ResponderHandler extends Handler
	{
		/**
		 * A static nested class holds no implicit outer reference, so the manager is passed in
		 * explicitly.
		 */
		private final ServerKeyManager mServerKeyManager;
		
		ResponderHandler(ServerKeyManager mServerKeyManager)
	    {
	      this.mServerKeyManager = mServerKeyManager;
	    }
		
		@Override
	    public void handleMessage(Message msg)
	    {
	        mServerKeyManager.handleMessage(msg);
	    }
	}
}
