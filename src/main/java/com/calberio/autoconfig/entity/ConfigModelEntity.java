/*
 * Holds one mode entry read from rootconfig.json as plain fields without logic. All four strings
 * start as "", so none is null unless a setter passes null. toString joins them with four-space
 * gaps for logging.
 */
package com.calberio.autoconfig.entity;

/**
 * One mode entry of rootconfig.json: where its JSON lies under the config root and its version.
 */
public class ConfigModelEntity {
	private String modelId = "";
	private String relativePath = "";
	private String version = "";
	private String desc = "";

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "modelId: " + modelId + "    relativePath: " + relativePath + "    version: " + version
				+ "    desc: " + desc;
	}
}
