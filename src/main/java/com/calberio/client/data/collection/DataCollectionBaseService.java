/*
 * Base of the data-collection services. Every request goes to one fixed log endpoint through the
 * shared HttpHelper, with the "Action" parameter choosing the operation. It also holds the custom
 * event upload, the JSON encoding used for app lists, and a server-time query whose callback
 * reports either a parsed Date or a failure.
 */
package com.calberio.client.data.collection;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataCollectionBaseService {

	private final static String ServerURL = "http://log.example/log.ashx";
	
	
	public static void upload(Map<String, String> params, HttpRequestListener listener) {
		HttpHelper httpHelper = HttpHelper.getInstance();
		httpHelper.sendHttpRequest(ServerURL, params, listener);
	}
	
	/**
	 * Uses Action 50. Extra params are flattened into one string of key~value| pairs, for example
	 * {level=3} gives "level~3|", and the pair order follows the map's key iteration. With null
	 * params the Event_Params field is omitted.
	 */
	public static void uploadEvent(String eventName, String eventLabel, String deviceUUID, String sessionID, Map<String, String> params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("Action", String.valueOf(50));
		requestParams.put("Event_Name", eventName);
		requestParams.put("Event_GUID", deviceUUID);
		requestParams.put("Event_Label", eventLabel);
		requestParams.put("Event_SessionID", sessionID);
		if (params != null) {
			StringBuffer sb = new StringBuffer();
			Set<String> set = params.keySet();
			
			for (String key : set) {
				Object obbj = params.get(key);
				String val = obbj.toString();
				sb.append(String.format("%s~%s|", key, val));
			}
			requestParams.put("Event_Params", sb.toString());
		}
		
		upload(requestParams, new HttpRequestListener() {

			@Override
			public void onSuccess(String content) {
				LogUtil.d("上传自定义事件成功:" + content);
			}

			@Override
			public void onError(int reason, String message) {
				LogUtil.d("上传自定义事件失败:" + reason + message);
			}
			
		});
	}
	/**
	 * Turns a list of flat string maps into a JSON array of objects with string values, e.g.
	 * [{"k":"v"}]. An empty list gives "[]". Commas go only between entries, found by comparing
	 * the index with size - 1. Backslashes and double quotes in values are escaped.
	 */
	public static String array2Json(List<Map<String, String>> appInfos) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int appIndex = 0;
		for (Map<String, String> appInfo : appInfos) {
			Set<String> keys = appInfo.keySet();
			sb.append("{");
			int keyIndex = 0;
			for (String key : keys) {
				String val = appInfo.get(key);
				sb.append(String.format("\"%s\":\"%s\"", key, escapeJson(val)));
				if (keyIndex != keys.size() - 1) {
					sb.append(",");
				}
				++keyIndex;
			}
			
			sb.append("}");
			if (appIndex != appInfos.size() - 1) {
				sb.append(",");
			}
			
			++appIndex;
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Backslashes are escaped before quotes so the backslash added in front of a quote is not
	 * doubled; for example, a"b becomes a\"b. A null value stays null, and String.format writes it
	 * as the text null between the quotes.
	 */
	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	public static void getCurrentServerTime(final OnGetServerTimeListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Action", String.valueOf(100));
		HttpHelper.getInstance().sendHttpRequest(ServerURL, params, new HttpRequestListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(String content) {
				// Expected response: "1#yyyy-MM-dd-HH-mm-ss"
				String[] results = content.split("#");
				// The reply must split into exactly two parts with "1" first. Any other reply, a
				// date that does not parse, or a network error ends in onGetTimeFailed instead of
				// onGetTimeSuccess.
				if (results.length == 2 && results[0].equals("1")) {
					// The pattern has no zone, so the text is read in the device's default time
					// zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					try {
						Date date = sdf.parse(results[1]);
						listener.onGetTimeSuccess(date);
					} catch (ParseException e) {
						listener.onGetTimeFailed();
					}
				} else {
					listener.onGetTimeFailed();
				}
			}

			@Override
			public void onError(int reason, String message) {
				listener.onGetTimeFailed();
			}
			
		});
	}
}
