/*
 * Builds, on first use, one process-wide snapshot of device and app details for the logging
 * requests. The first getInstance call reads or creates a persistent UUID and MAC in the
 * "device_info" preferences and generates a new session id. It also reads the model, brand, OS
 * release, Wi-Fi IP and app version. Later calls return that same object and ignore their Context.
 * The TV session id is not filled here and changes only through its setter.
 */
package com.calberio.client.data.collection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {
	private String tvSessionID;

	private String uuid;
	private String sessionID;
	private String deviceModel;
	private String sysVersion;
	private String brand;
	private String macAddress;
	private String localIP;
	
	private String appVersion;
	
	private static DeviceInfo uniqueInstance = null;
	
	/**
	 * Returns a new map of the current field values on each call, with null for anything never
	 * set, such as the TV session id before setTvSessionID.
	 */
	public Map<String, Object> getDeviceInfoMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		map.put("tvSessionID", tvSessionID);
		map.put("sessionID", sessionID);
		map.put("deviceModel", deviceModel);
		map.put("brand", brand);
		map.put("systemVersion", sysVersion);
		map.put("macAddress", macAddress);
		map.put("localIP", localIP);
		map.put("appVersion", appVersion);
		return map;
	}
	
	public String getTvSessionID() {
		return tvSessionID;
	}
	public void setTvSessionID(String tvSessionID) {
		this.tvSessionID = tvSessionID;
	}
	/**
	 * Synchronized so two threads calling at the same time on first use cannot build two instances
	 * with different session ids.
	 */
	public static synchronized DeviceInfo getInstance(Context context){
		if(null == uniqueInstance) {
			uniqueInstance = new DeviceInfo();
			
			SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
			String uuid = sp.getString("uuid", "");
			// The UUID survives restarts because it is written back once. The session id below is
			// new each time the process builds the instance.
			if (uuid.isEmpty()) {
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("uuid", uuid);
				editor.commit();
			}
			uniqueInstance.setUuid(uuid);
			uniqueInstance.setSessionID( UUID.randomUUID().toString());
			uniqueInstance.setDeviceModel(Build.MODEL);
			uniqueInstance.setBrand(Build.BRAND);
			uniqueInstance.setSysVersion(String.valueOf(Build.VERSION.RELEASE));
			
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = sp.getString("macAddress", "");
			if (macAddress.isEmpty()) {
				macAddress = SystemUtils.getMacAddress();
				// 17 characters is the length of a colon-separated six-byte MAC such as
				// 00:11:22:33:44:55, so longer text is cut to that form. If every source gives an
				// empty string, that empty string is saved and the lookup runs again on the next
				// first access.
				if (macAddress.length() > 17) {
					macAddress = SystemUtils.getMacAddress().substring(0, 17);
				}
				if (macAddress.isEmpty() && info != null) {
					macAddress = info.getMacAddress();
				}
				
				SharedPreferences.Editor editor = sp.edit();
		        editor.putString("macAddress", macAddress);
		        editor.commit();
			}
			
			uniqueInstance.setMacAddress(macAddress);
			
			// The IPv4 address is packed with the first octet in the lowest byte
			int ipInt = info != null ? info.getIpAddress() : 0;
			// For example, ipInt 0x0100A8C0 gives 192.168.0.1. Without Wi-Fi info the value is 0
			// and the text is 0.0.0.0.
			String ip = new StringBuilder().append(ipInt & 0xFF).append(".")
		            .append((ipInt >> 8) & 0xFF).append(".")
		            .append((ipInt >> 16) & 0xFF).append(".")
		            .append((ipInt >> 24) & 0xFF).toString();
			uniqueInstance.setLocalIP(ip);
			
			// If the package lookup fails, appVersion stays null and the instance is still
			// returned.
			try {
				uniqueInstance.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return uniqueInstance;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getSysVersion() {
		return sysVersion;
	}
	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getLocalIP() {
		return localIP;
	}
	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
