/*
 * Holds one game mode's settings: app and mode identifiers, source and target screen sizes, URLs,
 * a toggle value, a key-switch map and an optional voice command table. Scenarios are lists of
 * MapEntity stored under string keys, with sensor configs kept under the same keys.
 * currentScenarioKey is a cursor that getNextScenarioKey moves around the scenario keys in a
 * cycle. Adding a scenario or sensor config never overwrites an existing key.
 */
package com.calberio.autoconfig.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameModeEntity {
	public static final String SCENARIO_KEY_DEFAULT = "scenario_default";
	
	private String appId = "";
	private String appDescription = "";
	private String modeId = "";
	private String modeDescription = "";
	private int sourceScreenWidth = 0;
	private int sourceScreenHeight = 0;
	private int targetScreenWidth = 0;
	private int targetScreenHeight = 0;
	private String thumbnailUrl = "";
	private String helpUrl = "";
	private String baseUrl = "";
	private int toggle = 0;
	private Map<String, List<MapEntity>> scenarioMap = new HashMap<String, List<MapEntity>>(5);
	private Map<String, SensorConfigEntity> scenarioSensorConfigMap = new HashMap<String, SensorConfigEntity>(5);//key与 scenarioMap 的 key一致
	private List<MapEntity> mapEntityList = null;
	private SwitchMapEntity mSwitchMapEntity = null;
	
	/**
	 * Starts as "0", and resetScenarioKey restores that value; getNextScenarioKey overwrites it on
	 * every call that finds a key.
	 */
	private String currentScenarioKey = "0";//当前sence的id
	/**
	 * Null until setSpeechCmd is called; it is the same map type that SpeechManager.setSpeechCmd
	 * accepts.
	 */
	private Map<String, SpeechCommandEntity> speechCmd = null;
	
	public Map<String, SpeechCommandEntity> getSpeechCmd() {
		return speechCmd;
	}

	public void setSpeechCmd(Map<String, SpeechCommandEntity> speechCmd) {
		this.speechCmd = speechCmd;
	}

	public void resetScenarioKey() {
		currentScenarioKey = "0";
	}
	
	public String getCurrentScenarioKey() {
		return currentScenarioKey;
	}
	
	public void setCurrentScenarioKey(String currentScenarioKey) {
		this.currentScenarioKey = currentScenarioKey;
	}

	/**
	 * 获取切换模式时按键处理map对象
	 */
	public SwitchMapEntity getSwitchMapEntity() {
		return mSwitchMapEntity;
	}

	/**
	 * 设置切换模式时按键处理map对象
	 * @param switchMapEntity
	 */
	public void setSwitchMapEntity(SwitchMapEntity switchMapEntity) {
		this.mSwitchMapEntity = switchMapEntity;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppDescription() {
		return appDescription;
	}
	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}
	public String getModeId() {
		return modeId;
	}
	public void setModeId(String modeId) {
		this.modeId = modeId;
	}
	public String getModeDescription() {
		return modeDescription;
	}
	public void setModeDescription(String modeDescription) {
		this.modeDescription = modeDescription;
	}
	public int getSourceScreenWidth() {
		return sourceScreenWidth;
	}
	public void setSourceScreenWidth(int sourceScreenWidth) {
		this.sourceScreenWidth = sourceScreenWidth;
	}
	public int getSourceScreenHeight() {
		return sourceScreenHeight;
	}
	public void setSourceScreenHeight(int sourceScreenHeight) {
		this.sourceScreenHeight = sourceScreenHeight;
	}
	public int getTargetScreenWidth() {
		return targetScreenWidth;
	}
	public void setTargetScreenWidth(int targetScreenWidth) {
		this.targetScreenWidth = targetScreenWidth;
	}
	public int getTargetScreenHeight() {
		return targetScreenHeight;
	}
	public void setTargetScreenHeight(int targetScreenHeight) {
		this.targetScreenHeight = targetScreenHeight;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getHelpUrl() {
		return helpUrl;
	}
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public int getToggle() {
		return toggle;
	}
	public void setToggle(int toggle) {
		this.toggle = toggle;
	}
	public List<MapEntity> getMapEntityList() {
		return mapEntityList;
	}
	public void setMapEntityList(List<MapEntity> mapEntityList) {
		this.mapEntityList = mapEntityList;
	}
	
	
	/**
	 * 获取当前场景未修改时的原始数据
	 * @return 返回原始数据mapEntityListByScenarioKey
	 */
	public List<MapEntity> getMapEntityListByScenarioKey(String currentScenarioKey) {
		// A null key returns null without touching the map; an unknown key also gives null.
		return  null == currentScenarioKey ? null : scenarioMap.get(currentScenarioKey);
	}
	
	/**
	 * Walks the keys in HashMap order and both stores and returns the key after the argument. If
	 * keys iterate as A, B, C, then B gives C, C wraps to A, and an unknown X also gives A. Adding
	 * or removing scenarios can change this order.
	 */
	public String getNextScenarioKey(String currentScenarioKey) {
		String firstKey = null;
		if (scenarioMap.size() > 0 && null != currentScenarioKey) {
			Iterator<String> iterator = scenarioMap.keySet().iterator();
			while (iterator.hasNext()) {
				String tempKey = iterator.next();
				if (null == firstKey) {//保存第一个sence的key
					firstKey = tempKey;
				}
				
				if (tempKey.equals(currentScenarioKey)) {
					//如果迭代器中还有key，说明这个key不是最后的一个
					if (iterator.hasNext()) {
						setCurrentScenarioKey(iterator.next());
						firstKey = getCurrentScenarioKey();
						return firstKey;
					}
					break;
				}
			}
			// 当前key是最后一个或不存在时，回到第一个sence
			setCurrentScenarioKey(firstKey);
		}
		// When the map is empty or the argument is null, this is null and the stored key is left
		// unchanged.
		return firstKey;
	}
	
	/**
	 * Null arguments are ignored, and an existing key keeps its list; to replace a list, remove
	 * the key first.
	 */
	public void addMapEntityListToScenario(String senarioKey, List<MapEntity> mapEntityList) {
		if (null == senarioKey || null == mapEntityList) {
			return;
		}
		
		if (!scenarioMap.containsKey(senarioKey)) {
			scenarioMap.put(senarioKey, mapEntityList);
		}
	}
	
	public void removeMapEntityListFromScenario(String senarioKey) {
		List<MapEntity> tempMapEntityList = scenarioMap.get(senarioKey);
		if (null != tempMapEntityList) {
			scenarioMap.remove(senarioKey);
		}
	}
	
	/**
	 * Follows the same first-write-wins rule as the scenario lists: nulls are ignored and an
	 * existing key is not overwritten.
	 */
	public void addSensorConfigEntity(String senarioKey, SensorConfigEntity sensorConfigEntity) {
		if (null == senarioKey || null == sensorConfigEntity) {
			return;
		}
		
		if (!scenarioSensorConfigMap.containsKey(senarioKey)) {
			scenarioSensorConfigMap.put(senarioKey, sensorConfigEntity);
		}
	}
	
	public SensorConfigEntity getSensorConfigEntity(String senarioKey) {
		return scenarioSensorConfigMap.get(senarioKey);
	}
	
	public void removeSensorConfigEntity(String senarioKey) {
		scenarioSensorConfigMap.remove(senarioKey);
	}
	
	/**
	 * Leaves out the source screen size, helpUrl, toggle and the scenario maps; the list is
	 * printed only when it is non-null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("appId: ");
		sb.append(appId);
		sb.append("    ");
		
		sb.append("appDescription: ");
		sb.append(appDescription);
		sb.append("    ");
		
		sb.append("modeId: ");
		sb.append(modeId);
		sb.append("    ");
		
		sb.append("modeDescription: ");
		sb.append(modeDescription);
		sb.append("    ");
		
		sb.append("targetScreenWidth: ");
		sb.append(targetScreenWidth);
		sb.append("    ");
		
		sb.append("targetScreenHeight: ");
		sb.append(targetScreenHeight);
		sb.append("    ");
		
		sb.append("thumbnailUrl: ");
		sb.append(thumbnailUrl);
		sb.append("    ");
		
		sb.append("baseUrl: ");
		sb.append(baseUrl);
		sb.append("    ");
		
		sb.append("\nmapEntityList----------------");
		if (mapEntityList != null) {
			sb.append("mapEntityList: ");
			sb.append(mapEntityList);
		}
		
		return sb.toString();
	}
}
