package com.calberio.client.data.collection;

import java.util.Date;

/**
 * One run of an app (or of a game with a handle) on the TV, as the app and handle logs upload it.
 */
public class AppInfo {
	private String appName, appPackage, appVersion, handleID;
	private Date startTime, endTime;

	public AppInfo(String appName, String appPackage, String appVersion, String handleID, Date startTime, Date endTime) {
		this.appName = appName;
		this.appPackage = appPackage;
		this.appVersion = appVersion;
		this.handleID = handleID;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	public String getAppName() {
		return appName;
	}
	public String getAppPackage() {
		return appPackage;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getHandleID() {
		return handleID;
	}
	public Date getStartTime() {
		return startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
}
