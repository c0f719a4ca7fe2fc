package com.renmevex.client.remote;

/**
 * A game from the box's history list (the fourth element of its application list reply).
 */
public class GameInfo {
	private String gameName;
	private String packageName;
	private String versionCode;
	private String versionName;
	private String openDate;
	private int state;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}

	public int getState() {
		return state;
	}
}
