/*
 * Turns a game-mode JSON document into a GameModeEntity holding layout entities, per-scenario
 * layouts, sensor configs and speech commands. getGameModeEntityFromJson parses the root and hands
 * each "scenario" element to parseScenario. Every displayView, ereaMap, pointMap and keyMap array
 * goes through getMapEntityListFromJSONArray, which builds one typed MapEntity per element and
 * uses the two small array helpers for background URLs and point offsets. Each layout list is
 * sorted by draw priority with ComparatorMapEntityList before it is stored. Most parse errors are
 * caught and logged, so callers usually get a possibly partial entity rather than an exception.
 */
package com.calberio.autoconfig.control;

import com.calberio.autoconfig.entity.EreaMapEntity;
import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.entity.JoystickEntity;
import com.calberio.autoconfig.entity.KeyMapEntity;
import com.calberio.autoconfig.entity.MapEntity;
import com.calberio.autoconfig.entity.PointMapEntity;
import com.calberio.autoconfig.entity.ScenarioChangeKeyMapEntity;
import com.calberio.autoconfig.entity.SensorConfigEntity;
import com.calberio.autoconfig.entity.SpeechCommandEntity;
import com.calberio.autoconfig.entity.SwitchMapEntity;
import com.calberio.autoconfig.utility.TL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameModeDataManager {
	
	/**
	 * Category tags stamped on parsed entities; getMapEntityListFromJSONArray uses them to choose
	 * which entity type to build, and CATEGORY_DISPLAYONLY matches the "displayView" JSON key.
	 */
	public static final String CATEGORY_EREAMAP = "ereaMap";
	public static final String CATEGORY_KEYMAP = "keyMap";
	public static final String CATEGORY_POINTMAP = "pointMap";
	public static final String CATEGORY_DISPLAYONLY = "displayView";
	public static final String CATEGORY_SENSOR = "sensor";

	

	/**
	 * Orders entities by ascending drawPriority, so lower priorities come first. Equal priorities
	 * compare as 0, and since Collections.sort is stable they keep the order in which they were
	 * added (displayView, then ereaMap, pointMap, keyMap). For example, priorities 3, 1, 3 become
	 * 1, 3, 3, with the two 3s in their original order.
	 */
	private static class ComparatorMapEntityList implements Comparator<MapEntity> {

		@Override
		public int compare(MapEntity lhs, MapEntity rhs) {
			MapEntity lMapEntity = lhs;
			MapEntity rMapEntity = rhs;
			int flag;
			if (lMapEntity.getDrawPriority() > rMapEntity.getDrawPriority()) {
				flag = 1;
			} else if (lMapEntity.getDrawPriority() < rMapEntity.getDrawPriority()) {
				flag = -1;
			} else {
				flag = 0;
			}
			return flag;
		}
	}
	
	

	/**
	 * 从json字符串获得GameModeEntity实体类
	 * 
	 * @param json
	 *            : json字符串
	 * @param parseType
	 *            : 解析json字符串的类型
	 * @return 游戏模板实体类
	 */
	public static GameModeEntity getGameModeEntityFromJson(String json,
			int parseType) {
	
		
		// 初始化游戏模板实体类
		GameModeEntity gameMode = new GameModeEntity();
		
		// 初始化地图信息链表
		List<MapEntity> mapEntityList = new ArrayList<MapEntity>();
		
		//stick节点
		JSONObject stickJson = null;
		
		//根节点
		JSONObject gameModeJson;


		TL.d("autoconfig debug", "enter parse function ...");
	
		TL.d("autoconfig debug", "Start get root json object ...");
		// Unparseable JSON returns an empty entity at once, and nothing below runs.
		try {
			gameModeJson = new JSONObject(json);
		} catch (JSONException e) {
			TL.e("autoconfig debug", "gameModeJson error! \n" + e.toString());
			return gameMode;
		}

		TL.d("autoconfig debug", "Start get game mode parameter ...");
		
		//读取语音输入
		if (gameModeJson.has("speechCommand")) {
			// Speech commands are optional; any failure, including a malformed number, is printed
			// and leaves the speech map unset while parsing continues.
			try {
				gameMode.setSpeechCmd(parseSpeechCommandFromJSON(gameModeJson.getString("speechCommand")));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		 
		// Scenarios are parsed before the required fields, so they stay on the entity even if a
		// required field below is missing and the method returns early. An error in one scenario
		// stops the later ones but keeps those already added.
		if (gameModeJson.has("scenario")) {
			try {
				parseScenario(gameMode, gameModeJson.getJSONArray("scenario"));
			} catch (JSONException e) {
				e.printStackTrace();
				TL.e("autoconfig debug",
						"game mode scenario parse error! \n" + e.toString());
			}
		}

		// Every field read here with getString or getInt is required; only helpUrl and stick are
		// optional. The first missing or mistyped field returns the entity with whatever was set
		// so far and no map lists at all.
		try {
			gameMode.setAppId(gameModeJson.getString("appId"));
			gameMode.setAppDescription(gameModeJson
					.getString("appDescription"));
			gameMode.setModeId(gameModeJson.getString("modeId"));
			gameMode.setModeDescription(gameModeJson
					.getString("modeDescription"));
			gameMode.setSourceScreenWidth(gameModeJson
					.getInt("sourceScreenWidth"));
			gameMode.setSourceScreenHeight(gameModeJson
					.getInt("sourceScreenHeight"));
			gameMode.setTargetScreenWidth(gameModeJson
					.getInt("targetScreenWidth"));
			gameMode.setTargetScreenHeight(gameModeJson
					.getInt("targetScreenHeight"));
			gameMode.setThumbnailUrl(gameModeJson.getString("thumbnailUrl"));
			if (gameModeJson.has("helpUrl")) {
				gameMode.setHelpUrl(gameModeJson.getString("helpUrl"));
			}
			gameMode.setBaseUrl(gameModeJson.getString("baseUrl"));
			gameMode.setToggle(gameModeJson.getInt("toggle"));
			if (gameModeJson.has("stick")) {
				stickJson = gameModeJson.getJSONObject("stick");
			}
		} catch (JSONException e) {
			TL.e("autoconfig debug",
					"game mode parameter parse error! \n" + e.toString());
			return gameMode;
		}

		TL.d("autoconfig debug", "Start parse only display view ...");
		// 解析displayView节点
		if (gameModeJson.has("displayView")) {
			// A JSONException from any single element discards the whole displayView array,
			// because addAll never runs; the stick arrays are still parsed.
			try {
			
				mapEntityList
						.addAll(getMapEntityListFromJSONArray(
								gameModeJson.getJSONArray("displayView"),
								GameModeDataManager.CATEGORY_DISPLAYONLY));
			} catch (JSONException e) {
				TL.e("autoconfig debug",
						"displayView is null or parse error!  " + "\n"
								+ e.toString());
			}
		} else {
			TL.d("autoconfig debug", "displayView field not define!");
		}

		
		// 解析stick节点
		if (stickJson != null) {

			TL.d("autoconfig debug", "Start parse ereaMap ...");
			// 解析stick节点的ereaMap字段
			try {

				// Each stick array is tried on its own, so a missing or bad ereaMap, pointMap or
				// keyMap drops only that array.
				mapEntityList.addAll(getMapEntityListFromJSONArray(
						stickJson.getJSONArray("ereaMap"),
						GameModeDataManager.CATEGORY_EREAMAP));
			} catch (JSONException e) {
				TL.e("autoconfig debug", "ereaMap is null or parse error!  "
						+ "\n" + e.toString());
			}

			TL.d("autoconfig debug", "Start parse pointMap ...");
			// 解析stick节点的pointMap字段
			try {

				mapEntityList.addAll(getMapEntityListFromJSONArray(
						stickJson.getJSONArray("pointMap"),
						GameModeDataManager.CATEGORY_POINTMAP));
			} catch (JSONException e) {
				TL.e("autoconfig debug", "pointMap is null or parse error! "
						+ "\n" + e.toString());
			}

			TL.d("autoconfig debug", "Start parse keyMap ...");
			// 解析stick节点的keyMap字段
			try {

				mapEntityList.addAll(getMapEntityListFromJSONArray(
						stickJson.getJSONArray("keyMap"),
						GameModeDataManager.CATEGORY_KEYMAP));
			} catch (JSONException e) {

				TL.e("autoconfig debug", "keyMap is null or parse error!  "
						+ "\n" + e.toString());
			}
		} else {
			TL.d("autoconfig debug", "stick field not define!");
		}

		// When the root has its own layout, the sorted list becomes both the active list and the
		// "scenario_default" scenario. Otherwise the active list is taken from the scenario stored
		// under key "0".
		if (gameModeJson.has("displayView") || stickJson != null) {

			/*
			 *  由于布局的DrawPriority字段决定了布局的上下关系，所以对链表进行排序
			 */
			Collections.sort(mapEntityList, new ComparatorMapEntityList());	
			gameMode.setMapEntityList(mapEntityList);
			
			gameMode.addMapEntityListToScenario("scenario_default", mapEntityList);
		} else {
			gameMode.setMapEntityList(gameMode.getMapEntityListByScenarioKey("0"));
		}
		
		TL.d("autoconfig debug", "Parse end.");
		return gameMode;
	}

	/**
	 * Each scenario element must have "key" and "stick"; displayView, sensor and the three stick
	 * arrays are optional. Each element's entities are merged, sorted by draw priority and stored
	 * under its key, and its sensor config, if present, is stored under the same key. Any
	 * JSONException propagates, leaving earlier scenarios stored and skipping the rest.
	 */
	public static void parseScenario(GameModeEntity gameMode,JSONArray scenarioJA)
			throws JSONException {
		int length = scenarioJA.length();
		
		for (int i = 0; i < length; i++) {
			List<MapEntity> tempMapEntityList = new ArrayList<MapEntity>();
			JSONObject tempJO = scenarioJA.getJSONObject(i);
			String scenarioKey = tempJO.getString("key");
			
			JSONObject stickJson = tempJO.getJSONObject("stick");
			
			if (tempJO.has("displayView")) {
				tempMapEntityList.addAll(getMapEntityListFromJSONArray(
						tempJO.getJSONArray("displayView"),
						GameModeDataManager.CATEGORY_DISPLAYONLY));
			}
			
			if (tempJO.has("sensor")) {
				gameMode.addSensorConfigEntity(scenarioKey, 
						getSensorConfigEntity(tempJO.getJSONObject("sensor")));
			}

			if (stickJson.has("ereaMap")) {
				tempMapEntityList.addAll(getMapEntityListFromJSONArray(stickJson
						.getJSONArray("ereaMap"),
						GameModeDataManager.CATEGORY_EREAMAP));
			}
			
			if(stickJson.has("pointMap")){
				tempMapEntityList.addAll(getMapEntityListFromJSONArray(stickJson
						.getJSONArray("pointMap"),
						GameModeDataManager.CATEGORY_POINTMAP));
			}
			
			if(stickJson.has("keyMap")){
				tempMapEntityList.addAll(getMapEntityListFromJSONArray(stickJson
					.getJSONArray("keyMap"), GameModeDataManager.CATEGORY_KEYMAP));
			}

			Collections.sort(tempMapEntityList, new ComparatorMapEntityList());
			
			gameMode.addMapEntityListToScenario(scenarioKey, tempMapEntityList);
		}
	}
	
	/**
	 * Splits the string on semicolons, then each command on commas, trimming surrounding spaces:
	 * "jump, 0.5, 0.3; fire,1,2" yields jump→(0.5, 0.3) and fire→(1.0, 2.0). Commands with fewer
	 * than three parts are skipped and extra parts are ignored. A repeated name keeps its last
	 * values, and a non-numeric value throws and abandons the whole map.
	 */
	public static Map<String,SpeechCommandEntity> parseSpeechCommandFromJSON(String s) throws Exception{
		Map<String,SpeechCommandEntity> speechCmdMap = new HashMap<String,SpeechCommandEntity>();
		String[] cmds = s.split(" *; *");
		if(cmds != null ){
			TL.d("autoconfig debug", "SpeechCommand count: " + cmds.length);
			for(int i = 0 ; i < cmds.length ; i++){
				String[] subCmd = cmds[i].split(" *, *");
				if( subCmd != null && subCmd.length >= 3){
					TL.d("autoconfig debug", "SpeechCommand: " + subCmd[0] + "," + subCmd[1] + "," + subCmd[2]);
					speechCmdMap.put(subCmd[0], new SpeechCommandEntity( 
							Float.valueOf(subCmd[1]), Float.valueOf(subCmd[2]) ));
				}
			}
		}
		return speechCmdMap;
	}

	/**
	 * moveType and the event array are required. Events with a negative key are dropped. Type 1
	 * needs x and y (read as doubles, stored as floats) and type 2 needs an integer action; either
	 * is silently dropped if those are missing. Any other type is kept with just its key and type.
	 * Example: {eventType:1,key:3,x:0.5,y:0.2} adds SensorEvent(3, 0.5f, 0.2f, 1) under key 3.
	 */
	private static SensorConfigEntity getSensorConfigEntity(JSONObject sensorConfigJO) 
			throws JSONException {
		SensorConfigEntity sensorConfigEntity  = new SensorConfigEntity();
		sensorConfigEntity.setMoveType(sensorConfigJO.getInt("moveType"));
		JSONArray eventSonsorJA = sensorConfigJO.getJSONArray("event");
		int length = eventSonsorJA.length();
		for(int i = 0 ; i < length ; i++) {
			JSONObject tempJO = eventSonsorJA.getJSONObject(i);
			int eventType = tempJO.getInt("eventType");
			int key = tempJO.getInt("key");
			if(key >= 0){
				// 事件类型1带坐标，类型2带动作
				if(1 == eventType) {
					if(tempJO.has("x") && tempJO.has("y")){		
						sensorConfigEntity.addSensorEvent(key, 
								new SensorConfigEntity.SensorEvent(key,
								(float) tempJO.getDouble("x"), (float) tempJO.getDouble("y"), eventType) );
					}
				}else if(2 == eventType) {
					if(tempJO.has("action")){		
						sensorConfigEntity.addSensorEvent(key, 
								new SensorConfigEntity.SensorEvent(key,
										tempJO.getInt("action"),eventType) );
					}
				}else {
					sensorConfigEntity.addSensorEvent(key, 
							new SensorConfigEntity.SensorEvent(key, eventType));
				}
			}
		}
		return sensorConfigEntity;
	}
	
	// 辅助方法
	private static List<MapEntity> getMapEntityListFromJSONArray(
			JSONArray mapEntityJsonArray, String category) throws JSONException {
		// 获取地图信息(ereaMap, keyMap)的长度。
		int mapJsonArrayLength = mapEntityJsonArray.length();
		// 初始化存储地图信息的地图链表
		List<MapEntity> mapEntityList = new ArrayList<MapEntity>(
				mapJsonArrayLength);

		// Builds one entity per element, choosing its subclass from the category and the element's
		// fields; compareTo(...) == 0 is plain string equality here. A JSONException from any
		// element ends the loop and discards every entity built so far for this array.
		for (int j = 0; j < mapJsonArrayLength; j++) {
			// 获取地图对象
			JSONObject tempMapObject = mapEntityJsonArray.getJSONObject(j);
			MapEntity tempMapEntity;
			if (category.compareTo(GameModeDataManager.CATEGORY_EREAMAP) == 0) {

				EreaMapEntity tempeEreaMapEntity;
				// 摇杆
				if (tempMapObject.getString("type").equalsIgnoreCase(
						"joystickWidget")) {
					// A "joystickWidget" type, matched ignoring case, becomes a JoystickEntity.
					// Its four size fields are read inside their own catch, so a missing one is
					// only logged, whereas the target size and offset fields below are required.
					JoystickEntity tempJoystickEntity = new JoystickEntity();
					tempeEreaMapEntity = tempJoystickEntity;
					tempMapEntity = tempJoystickEntity;
					try {
						tempJoystickEntity.setResponseDistance(tempMapObject
								.getInt("responseDistance"));
						tempJoystickEntity.setBollLimitDistance(tempMapObject
								.getInt("bollLimitDistance"));
						tempJoystickEntity.setBollWidth(tempMapObject
								.getInt("bollWidth"));
						tempJoystickEntity.setBollHeight(tempMapObject
								.getInt("bollHeight"));
					} catch (Exception e) {
						TL.e("autoconfig debug", "解析Joystick字段时出错," + e);
					}
				} else {
					tempeEreaMapEntity = new EreaMapEntity();
					tempMapEntity = tempeEreaMapEntity;
				}
				// 设置Target Width
				tempeEreaMapEntity.setTargetWidth(tempMapObject
						.getInt("targetWidth"));
				// 设置Target Height
				tempeEreaMapEntity.setTargetHeight(tempMapObject
						.getInt("targetHeight"));
				// 设置Target Left Offset
				tempeEreaMapEntity.setTargetOffsetX(tempMapObject
						.getInt("targetOffsetX"));
				// 设置Target Top Offset
				tempeEreaMapEntity.setTargetOffsetY(tempMapObject
						.getInt("targetOffsetY"));
				tempeEreaMapEntity
						.setCategory(GameModeDataManager.CATEGORY_EREAMAP);
			} else if (category.compareTo(GameModeDataManager.CATEGORY_POINTMAP) == 0) {

				// targetOffsetX and targetOffsetY are arrays of {value} objects, so
				// [{value:10},{value:20}] becomes {10, 20}. isBelongJoystick is optional and keeps
				// the entity's default when absent.
				PointMapEntity tempPointMapEntity = new PointMapEntity();

				tempMapEntity = tempPointMapEntity;
				
				tempPointMapEntity
						.setTargetOffsetXArray(getTargetPointValueArray(tempMapObject
								.getJSONArray("targetOffsetX")));
				tempPointMapEntity
						.setTargetOffsetYArray(getTargetPointValueArray(tempMapObject
								.getJSONArray("targetOffsetY")));
				TL.d("autoconfig debug", "enter isBelongJoystick");
				if (tempMapObject.has("isBelongJoystick")) {
					TL.d("autoconfig debug", "isBelongJoystick:" + tempMapObject.getBoolean("isBelongJoystick"));
					tempPointMapEntity.setBelongJoystick(tempMapObject
							.getBoolean("isBelongJoystick"));
				}
				tempPointMapEntity
						.setCategory(GameModeDataManager.CATEGORY_POINTMAP);
			} else if (category.compareTo(GameModeDataManager.CATEGORY_KEYMAP) == 0) {

				KeyMapEntity tempKeyMapEntity;
				// flag的第4位表示切换按键
				if ((tempMapObject.getInt("flag") & 8) > 0) {
					// Bit value 8 of flag marks a switch key, and it is checked before
					// nextScenarioKey, so flag 12 makes a switch even if nextScenarioKey is
					// present. "switch" is a comma list whose first number is the default group
					// and the rest are the groups: "1,1,2" gives default 1, groups {1, 2} and
					// current display group 1. With fewer than three numbers the groups stay
					// unset.
					SwitchMapEntity tempSwitchMapEntity = new SwitchMapEntity();
					tempKeyMapEntity = tempSwitchMapEntity;
					tempMapEntity = tempSwitchMapEntity;
					TL.d("autoconfig debug", "switch:" + tempMapObject.getString("switch"));
					String[] groups = tempMapObject.getString("switch").split(",");
					if(groups != null && groups.length >= 3) {
						tempSwitchMapEntity.setDefaultDiaplayGroup(Integer.valueOf(groups[0]));
						int[] tempGroups = new int[groups.length - 1];
						for(int i = 1 ; i < groups.length ; i++){
							tempGroups[i - 1] = Integer.valueOf(groups[i]);
						}
						tempSwitchMapEntity.setGroups(tempGroups);
						tempSwitchMapEntity.setCurrentDisplayGroup(tempSwitchMapEntity.getDefaultDisplayGroup());
					}
					TL.d("autoconfig debug", "SwitchMapEntity:" + tempSwitchMapEntity.toString() );
				} else if(tempMapObject.has("nextScenarioKey")) {
					// Without the switch bit, an element carrying nextScenarioKey becomes a
					// ScenarioChangeKeyMapEntity holding that key.
					ScenarioChangeKeyMapEntity tempScenarioChangeKeyMapEntity = 
							new ScenarioChangeKeyMapEntity();
					tempKeyMapEntity = tempScenarioChangeKeyMapEntity;
					tempMapEntity = tempScenarioChangeKeyMapEntity;
					if(tempMapObject.has("nextScenarioKey")){
						tempScenarioChangeKeyMapEntity.
							setNextScenarioKey(tempMapObject.getString("nextScenarioKey"));
					}
				} else {
					tempKeyMapEntity = new KeyMapEntity();
					tempMapEntity = tempKeyMapEntity;
				}

				// keyValue is required for all three key kinds.
				tempKeyMapEntity.setKeyValue(tempMapObject.getInt("keyValue"));
				tempKeyMapEntity
						.setCategory(GameModeDataManager.CATEGORY_KEYMAP);
			} else if (category
					.compareTo(GameModeDataManager.CATEGORY_DISPLAYONLY) == 0) {
				tempMapEntity = new MapEntity();

				tempMapEntity
						.setCategory(GameModeDataManager.CATEGORY_DISPLAYONLY);
			} else {
				// Unknown categories yield a plain MapEntity with no category set.
				tempMapEntity = new MapEntity();
			}

			// text, textSize, textColor and group are optional. Every field from id onward is
			// required, and its absence throws.
			if (tempMapObject.has("text")) {
				tempMapEntity.setText(tempMapObject.getString("text"));
			}
			if (tempMapObject.has("textSize")) {
				tempMapEntity.setTextSize(tempMapObject.getInt("textSize"));
			}
			if (tempMapObject.has("textColor")) {
				tempMapEntity.setTextColor(tempMapObject.getString("textColor"));
			}
			if (tempMapObject.has("group")) {
				tempMapEntity.setGroup(tempMapObject.getInt("group"));
			}

			tempMapEntity.setId(tempMapObject.getString("id"));
			// 设置Name
			tempMapEntity.setName(tempMapObject.getString("name"));
			// 设置Type
			tempMapEntity.setType(tempMapObject.getString("type"));
			// 设置Draw Priority,请参阅MapEntity的说明
			tempMapEntity.setDrawPriority(tempMapObject
					.getInt("drawPriority"));
			// 设置Flag
			tempMapEntity.setFlag(tempMapObject.getInt("flag"));
			// 设置Effect Type
			tempMapEntity.setEffectType(tempMapObject.getString("effectType"));
			// 设置Effect Description
			tempMapEntity.setEffectDescription(tempMapObject
					.getString("effectDescription"));

			// 获取背景图片的URL
			tempMapEntity.setBackgroundUrlArray(getBackgroundUrlArray(tempMapObject
					.getJSONArray("backgroundUrl")));
			// 设置Source Width
			tempMapEntity.setSourceWidth(tempMapObject.getInt("sourceWidth"));
			// 设置Source Height
			tempMapEntity.setSourceHeight(tempMapObject.getInt("sourceHeight"));
			// 设置Source Left Offset
			tempMapEntity.setSourceLeft(tempMapObject.getInt("sourceLeft"));
			// 设置Source Top Offset
			tempMapEntity.setSourceTop(tempMapObject.getInt("sourceTop"));

			mapEntityList.add(tempMapEntity);
		}
		return mapEntityList;
	}

	// 辅助方法
	private static String[] getBackgroundUrlArray(
			JSONArray backgroundUrlJsonArray) throws JSONException {
		// Reads the "url" of each object in order; an empty array yields an empty String array,
		// and a missing url throws.
		int backgroundImageCount = backgroundUrlJsonArray.length();
		String[] urlStringArray = new String[backgroundImageCount];
		for (int index = 0; index < backgroundImageCount; index++) {
			urlStringArray[index] = backgroundUrlJsonArray.getJSONObject(index)
					.getString("url");
		}
		return urlStringArray;
	}

	private static int[] getTargetPointValueArray(JSONArray valueJsonArray)
			throws JSONException {
		// Same pattern for integer "value" fields, keeping the JSON array's order.
		int valueCount = valueJsonArray.length();
		int[] valueArray = new int[valueCount];
		for (int index = 0; index < valueCount; index++) {
			valueArray[index] = valueJsonArray.getJSONObject(index).getInt(
					"value");
		}
		return valueArray;
	}

}
