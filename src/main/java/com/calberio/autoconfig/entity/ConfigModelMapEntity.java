/*
 * Links a game, given by package name and app id, to a modelId. tag starts at 0, so an entry
 * counts as the game's default mode unless setTag changes it. appId has no getter and is read only
 * by toString.
 */
package com.calberio.autoconfig.entity;

/**
 * One modelMap entry of rootconfig.json: which mode a game uses. Tag 0 marks its default mode.
 */
public class ConfigModelMapEntity {
	private String appId = "";
	private String appPackageName = "";
	private String modelId = "";
	private int tag = 0;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "appId: " + appId + "    appPackageName: " + appPackageName + "    modelId: " + modelId
				+ "    tag: " + tag;
	}
}
