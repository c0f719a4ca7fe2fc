/*
 * Groups three string-keyed maps of config models. The constructor creates each one empty, so the
 * getters return a usable map unless a setter has since been given null. The setters replace the
 * whole map reference rather than merging entries, and the constructor's capacities are only
 * sizing hints.
 */
package com.calberio.autoconfig.entity;

import java.util.HashMap;
import java.util.Map;

public class ConfigEntity {
	private Map<String, ConfigModelEntity> generalModelMap;//通用map
	private Map<String, ConfigModelMapEntity> modelMapMap;
	private Map<String, ConfigModelEntity> specialModelMap;//特殊map
	
	public ConfigEntity() {
		generalModelMap = new HashMap<String, ConfigModelEntity>(5);
		modelMapMap = new HashMap<String, ConfigModelMapEntity>(10);
		specialModelMap = new HashMap<String, ConfigModelEntity>(10);
	}

	public Map<String, ConfigModelEntity> getGeneralModelMap() {
		return generalModelMap;
	}

	public void setGeneralModelMap(Map<String, ConfigModelEntity> generalModelMap) {
		this.generalModelMap = generalModelMap;
	}

	public Map<String, ConfigModelMapEntity> getModelMapMap() {
		return modelMapMap;
	}

	public void setModelMapMap(Map<String, ConfigModelMapEntity> modelMapMap) {
		this.modelMapMap = modelMapMap;
	}

	public Map<String, ConfigModelEntity> getSpecialModelMap() {
		return specialModelMap;
	}

	public void setSpecialModelMap(
			Map<String, ConfigModelEntity> specialModelMap) {
		this.specialModelMap = specialModelMap;
	}
}
