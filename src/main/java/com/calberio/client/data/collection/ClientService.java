/*
 * Builds parameter maps for the logging server and sends them through the inherited upload call,
 * one method per log kind picked by the "Action" value. The kinds are client info (30), app log
 * (33), TV connection (31) and handle log (32). The app and handle logs accept either a single
 * AppInfo, which is turned into a one-entry list, or a ready list that array2Json encodes into the
 * "AppInfo" field. Results only reach the debug log; nothing is retried or returned to the caller.
 */
package com.calberio.client.data.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientService extends DataCollectionBaseService {
	
	public static void uploadClientInfo(String sessionID, String guid, String model, String sysVersion, String brand,
			String appVersion, String macAddress, String ip, String channelId, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", String.valueOf(30));
		params.put("C_SessionID", sessionID);
		params.put("C_GUID", guid);
		params.put("C_Version", appVersion);
		
		// Optional fields are left out of the request entirely when null or empty, rather than
		// sent as empty values. The session id, GUID and version are always put, even if null.
		if (model != null && !model.isEmpty()) {
			params.put("C_Model", model);
		}
		if (sysVersion != null && !sysVersion.isEmpty()) {
			params.put("C_SYSVersion", sysVersion);
		}
		if (brand != null && !brand.isEmpty()) {
			params.put("C_Brand", brand);
		}
		if (macAddress != null && !macAddress.isEmpty()) {
			params.put("C_MAC", macAddress);
		}
		if (ip != null && !ip.isEmpty()) {
			params.put("C_IP", ip);
		}
		if (channelId != null && !channelId.isEmpty()) {
			params.put("ChannelExtension", channelId);
		}
		params.put("C_Type", String.valueOf(type));
		upload(params, new HttpRequestListener() {

			@Override
			public void onSuccess(String response) {
				LogUtil.d("手机端上传启动日志成功:" + response);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				LogUtil.d("手机端上传启动日志失败:" + errorCode + ":" + errorMessage);
			}
			
		});
	}
	
	/**
	 * APP_STime is the start in epoch milliseconds and APP_DTime is the duration. For example,
	 * start 1000 and end 4000 give "1000" and "3000". Both times must be set on the AppInfo.
	 */
	public static void uploadAppLog(String uuid, String sessionID, AppInfo appInfo) {
		Map<String, String> app = new HashMap<String, String>();
		app.put("APPName", appInfo.getAppName());
		app.put("APPPackage", appInfo.getAppPackage());
		app.put("APPVersion", appInfo.getAppVersion());
		app.put("APP_STime", String.valueOf(appInfo.getStartTime().getTime()));
		app.put("APP_DTime", String.valueOf(appInfo.getEndTime().getTime() - (appInfo.getStartTime().getTime())));
		ArrayList<Map<String, String>> appInfos = new ArrayList<Map<String, String>>();
		appInfos.add(app);
		uploadAppLog(uuid, sessionID, appInfos);
	}
	/**
	 * Wraps the encoded list with the device GUID and session id; an empty list is sent as "[]".
	 */
	public static void uploadAppLog(String uuid, String sessionID, List<Map<String, String>> appInfos) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", String.valueOf(33));
		params.put("C_GUID", uuid);
		params.put("C_SessionID", sessionID);
		params.put("AppInfo", array2Json(appInfos));
		LogUtil.d("上传日志信息" + params.toString() );
		upload(params, new HttpRequestListener() {

			@Override
			public void onSuccess(String response) {
				LogUtil.d("手机端上传启动App日志成功:" + response);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				LogUtil.d("手机端上传启动App日志失败:" + errorCode + ":" + errorMessage);
			}
			
		});
	}
	
	public static void uploadConnectTVLog(ConnectTVLog connectTVLog) {
		long interval = 0;
		// A missing start or end time leaves the interval at 0, which then becomes 1, so a zero
		// duration is never sent. For example, start and end both at 5000 give H_DTime "1".
		if (connectTVLog.getEndTime() != null && connectTVLog.getStartTime() != null) {
			interval = connectTVLog.getEndTime().getTime() - connectTVLog.getStartTime().getTime();
		}
		if (interval == 0) {
			interval = 1;
		}
		
		uploadConnectTVLog(connectTVLog.getTvSessionID(), 
				connectTVLog.getClientSessionID(), connectTVLog.getConnectSessionID(),
				connectTVLog.getTvIP(),
    			connectTVLog.getClientIP(),
    			connectTVLog.getStartTime().getTime(),
    			interval);
	}
	public static void uploadConnectTVLog(String tvSessionID, 
			String clientSessionID, String connectSessionID, 
			String tvIP, String localIP, long hStime, long hDtime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", String.valueOf(31));
		
		params.put("T_SessionID", tvSessionID);
		params.put("C_Connect_SessionID", connectSessionID);
		params.put("C_SessionID", clientSessionID);
		// Follows the same optional-field rule as client info: a null or empty IP is omitted.
		if (tvIP != null && !tvIP.isEmpty()) {
			params.put("T_IP", tvIP);
		}
		if (localIP != null && !localIP.isEmpty()) {
			params.put("C_IP", localIP);
		}
		params.put("H_STime", String.valueOf(hStime));
		params.put("H_DTime", String.valueOf(hDtime));
		LogUtil.d("上传连接TV日志：" + params.toString());
		upload(params, new HttpRequestListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.d("手机端上传连接TV日志成功:" + response);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				LogUtil.d("手机端上传连接TV日志失败:" + errorCode + ":" + errorMessage);
			}
		});
	}
	
	/**
	 * Does the same conversion as the single-AppInfo uploadAppLog, adds the handle id under
	 * Handle_Type, and sends the result as a one-item list.
	 */
	public static void uploadHandleLog(String tvSessionID, String connectSessionID, String guid, AppInfo appInfo) {
		Map<String, String> app = new HashMap<String, String>();
		app.put("APPName", appInfo.getAppName());
		app.put("APPPackage", appInfo.getAppPackage());
		app.put("APPVersion", appInfo.getAppVersion());
		app.put("APP_STime", String.valueOf(appInfo.getStartTime().getTime()));
		app.put("APP_DTime", String.valueOf(appInfo.getEndTime().getTime() - (appInfo.getStartTime().getTime())));
		app.put("Handle_Type", appInfo.getHandleID());
		ArrayList<Map<String, String>> appInfos = new ArrayList<Map<String, String>>();
		appInfos.add(app);
		uploadHandleLog(tvSessionID, connectSessionID, guid, appInfos);
	}
	public static void uploadHandleLog(String tvSessionID, String connectSessionID, String guid, List<Map<String, String>> appInfos) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", String.valueOf(32));
		
		params.put("T_SessionID", tvSessionID);
		params.put("C_Connect_SessionID", connectSessionID);
		params.put("C_GUID", guid);
		params.put("AppInfo", array2Json(appInfos));
		LogUtil.d("上传模拟手柄日志:" + params.toString());
		
		upload(params, new HttpRequestListener() {

			@Override
			public void onSuccess(String response) {
				LogUtil.d("手机端启动模拟手柄日志成功:" + response);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				LogUtil.d("手机端启动模拟手柄日志失败:" + errorCode + ":" + errorMessage);
			}
			
		});
	}
}
