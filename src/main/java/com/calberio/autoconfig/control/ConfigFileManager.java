/*
 * Loads a root JSON config and, from it, the per-mode model files that become GameModeEntity
 * objects. Each one is handed to GameModeViewManager and announced to registered listeners.
 * Creating the single instance starts a thread running configRunnable: it fills lastConfigEntity
 * from the cached root file, fills configEntity from the network (falling back to that cache),
 * then loads every general model. Special models are loaded per appId on their own thread by
 * UpdateSpecialModelRunnable, which reads the same two ConfigEntity objects, so it sees only what
 * configRunnable has parsed by then. Comparing old and new versions decides whether a model file
 * is fetched or read from local storage.
 */
package com.calberio.autoconfig.control;

import com.calberio.autoconfig.entity.ConfigEntity;
import com.calberio.autoconfig.entity.ConfigModelEntity;
import com.calberio.autoconfig.entity.ConfigModelMapEntity;
import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.NetworkHelper;
import com.calberio.autoconfig.utility.StringUtil;
import com.calberio.autoconfig.utility.TL;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件管理类
 */
public class ConfigFileManager {
    /**
     * configEntity holds the root config in use now, from the network or from the cache when the
     * request fails. lastConfigEntity holds what the cached root file held before this run and is
     * the baseline for version comparisons.
     */
    private ConfigEntity configEntity = new ConfigEntity();
    private ConfigEntity lastConfigEntity = new ConfigEntity();
    /**
     * Read and changed only in synchronized methods, so notification never sees a list being
     * edited.
     */
    private List<OnModelLoadListener> listenerList = new LinkedList<OnModelLoadListener>();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile ConfigFileManager instance = null;

    private GameModeViewManager gameModeViewManager = GameModeViewManager.getInstance();
    /**
     * Run both by the constructor's thread and by asynGetGeneralModel. The cached root file is
     * read before the request because a successful request writes new content back under the same
     * name, which would erase the old versions needed for comparison.
     */
    private Runnable configRunnable = new Runnable() {
		@Override
		public void run() {
			TL.d("autoconfig debug", "[ConfigFileManager] Enter run function.");
			String lastFileContent = FileHelper.readFile(FileHelper.configRootPath + File.separator + "rootConfig.json");
			TL.d("autoconfig debug", "Local config file content:" + lastFileContent);
			parseRootConfigFile(lastFileContent, lastConfigEntity);

			String currentFileContent = null;
			try {
			   String fileName = Constants.ROOT_CONFIG_NAME;
			   // The default of -1 matches the release value. Any value above 0, such as the debug
			   // value 1, switches to the debug root file.
			   int mode = AutoconfigSavePreferencesData.getIntegerData(Constants.AUTOCONFIG_MODE_PREFERENCE_KEY, -1);
			   if(mode > 0) {
				   fileName = Constants.DEBUG_ROOT_CONFIG_NAME;
			   }
			   TL.d("autoconfig debug", "AutoConfig fileName:" + fileName);
			   String url  = Constants.REMOTE_CONFIG_ROOT_PATH + fileName;
			   currentFileContent = NetworkHelper.getHttpContent(url, 5000);
			} catch (Exception e) {
			   // Any exception here leaves currentFileContent null, so it takes the same fallback
			   // path as a failed request.
			   TL.e("autoconfig debug", "[ConfigFileManager] http request file error!" + e);
			}

			TL.d("autoconfig debug", "network config file content:"+currentFileContent);
			// With no network content the cached root becomes the current config as well, so every
			// general model then compares equal in version and is read locally.
			if(currentFileContent == null) {
				TL.d("autoconfig debug", "waring: rootconfig.json request error, using last request file." 
			      + (lastFileContent==null) + "," +("".equals(lastFileContent)));
				if(lastFileContent != null && !"".equals(lastFileContent)) {
					parseRootConfigFile(lastFileContent, configEntity);
				}else {
				   TL.d("autoconfig debug", "waring: rootconfig.json request error and this request is firstly, no rootconfig.json file cached.");
				   // Only drops the singleton reference so the next getInstance builds a new
				   // manager and retries; this run still goes on to updateGeneralModel below.
				   destroyInstance();
				}
			}else {
				   parseRootConfigFile(currentFileContent, configEntity);
				   FileHelper.writeFile("rootConfig.json", currentFileContent, FileHelper.ConfigFileType.ROOT_CONFIG);
			}

			TL.d("autoconfig debug", "start update general model.");
			try {
			  // Exceptions are caught so a failure while loading models ends this thread without
			  // reaching the caller.
			  updateGeneralModel(configEntity.getGeneralModelMap(),lastConfigEntity.getGeneralModelMap());
			}catch(Exception e) {
				TL.e("autoconfig debug", "[ConfigFileManager] updateGeneralModel error!"+e);
			}
			TL.d("autoconfig debug", "End update general model.");
		}
    };
    /**
     * Every instance starts its own load thread, so a root config fetch happens each time a new
     * instance is created.
     */
    private ConfigFileManager() {
    	TL.d("autoconfig debug", "[ConfigFileManager] start thread ...");
    	new Thread(configRunnable,"ConfigFileManagerThread").start();
    }

    public synchronized void addListener(OnModelLoadListener listener) {
    	if(!listenerList.contains(listener))
    	   this.listenerList.add(listener);
    }

    public synchronized void removeListener(OnModelLoadListener listener) {
    	this.listenerList.remove(listener);
    }

    /**
     * Clears only the static reference; an old instance's running thread and its listeners stay
     * with that old object, and the next getInstance starts a fresh load.
     */
    public void clear() {
    	instance = null;
    }
	/**
	 * The check is repeated inside the lock so two threads arriving together create only one
	 * manager and start only one load thread.
	 */
	public static ConfigFileManager getInstance() {
		if (instance == null) {
			synchronized (ConfigFileManager.class) {
				if (instance == null) {
					instance = new ConfigFileManager();
					TL.d("autoconfig debug", "[ConfigFileManager] create ConfigFileManager.");
				}
			}
		}
		return instance;
	}

	/**
	 * 异步获取通用游戏模型
	 */
	public void asynGetGeneralModel() {
		// Parses into the same ConfigEntity maps again; entries are put by key, so existing keys
		// are replaced and none are removed.
		TL.d("autoconfig debug", "[asynGetGeneralModel] start thread ...");
		new Thread(configRunnable,"asynGetGeneralModel").start();
	}

	/**
	 * 异步获取指定游戏模型
	 */
	public void asynGetSpecialModel(String appId) {
		TL.d("autoconfig debug", "[asynGetSpecialModel] enter.");
		// A null or empty appId starts no thread. Otherwise the thread is named after the appId.
		if(appId != null && !appId.equals("")) {
			new Thread(new UpdateSpecialModelRunnable(appId), appId).start();
		} else {
			TL.e("autoconfig debug", "[asynGetSpecialModel] appId is empty.");
		}
	}
	
	/**
	 * Returns configEntity's own map, which stays empty until the load thread has parsed a root
	 * config.
	 */
	public Map<String, ConfigModelEntity> getGeneralModelMap() {
		return configEntity.getGeneralModelMap();
	}
	
	/**
	 * modelMap keys are appPackageName plus modelId, so key.contains(appId) matches an appId found
	 * anywhere in either part. The first match with tag 0 wins; otherwise the first general model
	 * in the map's iteration order is used; otherwise "" is returned. Example: appId "game" and
	 * key "com.gamem7" with tag 0 yields that entry's modelId "m7".
	 */
	public String getDefaultModelId(String appId) {
		String modelId = "";
		Map<String, ConfigModelMapEntity> modelMapMap = configEntity.getModelMapMap();
		Iterator<String> keys = modelMapMap.keySet().iterator();
		ConfigModelMapEntity modelMap = null;
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.contains(appId) && (modelMapMap.get(key).getTag() == 0)) {
				modelMap = modelMapMap.get(key);
				break;
			}
		}
		if (modelMap != null) 
			modelId = modelMap.getModelId();
		else {
			Map<String, ConfigModelEntity> generalModelMap = configEntity.getGeneralModelMap();
			if (generalModelMap.size() > 0) {
				Iterator<String> generalModelKeys = generalModelMap.keySet()
						.iterator();
				if (generalModelKeys.hasNext()) {
					modelId = generalModelMap.get(generalModelKeys.next())
							.getModelId();
				}
			}
		}
		TL.d("autoconfig debug", "[getDefaultModelId] AppId:"+appId + " , default modelId:"+modelId);
		return modelId;
	}
	
	private void destroyInstance() {
		instance = null;
		TL.d("autoconfig debug", "destroyInstance"+(instance==null));
	}

	/**
	 * For each current general model, matched by modelId with the previous one: a new or newer
	 * model is fetched from the network, falling back to the old cached file; otherwise the cached
	 * file is read and refetched only if empty. Each loaded model is added with appId "general"
	 * and announced with cause 0. The version test is String.compareTo, which is lexicographic, so
	 * "1.2" counts as newer than "1.10" here, unlike shouldUpdate.
	 */
	private void updateGeneralModel(Map<String, ConfigModelEntity> currentConfigModeMap, Map<String, ConfigModelEntity> lastConfigModelMap) throws Exception  {
		TL.i("test", "app started, begain to update generalModel");
		Iterator<String> currentConfigModelEntityKeyIterator = currentConfigModeMap.keySet().iterator();
		while (currentConfigModelEntityKeyIterator.hasNext()) {
    		String key = currentConfigModelEntityKeyIterator.next();
    		ConfigModelEntity currentConfigModelEntity = currentConfigModeMap.get(key);
    		ConfigModelEntity lastConfigModelEntity = lastConfigModelMap.get(key);

    		//某一个game mode的文件需要更新内容,或者配置文件中第一次加入这款game mode的配置项目
    		if(lastConfigModelEntity == null || currentConfigModelEntity.getVersion().compareTo(lastConfigModelEntity.getVersion()) > 0) {
    			String content = NetworkHelper.getHttpContent(Constants.REMOTE_CONFIG_ROOT_PATH + currentConfigModelEntity.getRelativePath(), 5000);
    			TL.d("autoconfig debug", "ModeId:"+currentConfigModelEntity.getModelId() +"\nDesc:"+currentConfigModelEntity.getDesc()+"\ncontent:" + content);
    			// Marks content that came from the local cache so it is not written back over
    			// itself.
    			boolean isLastFileContent = false;
				if(content == null) {
					String modeFileName = FileHelper.getModeFileName(lastConfigModelEntity.getRelativePath());
	    			if(modeFileName != null) {
	    				String filePath = FileHelper.generalModelPath + File.separator + modeFileName;
	    				TL.d("autoconfig debug", "From networt get model file error, using local file. GeneralModel filepath:" + filePath);
	    				content = FileHelper.readFile(filePath);
	    				isLastFileContent = true;
	    			}
				}
    			// The file name comes from the current relativePath, so fresh content is stored
    			// under the newest name.
    			String modeFileName = FileHelper.getModeFileName(currentConfigModelEntity.getRelativePath());
    			if(modeFileName != null) {
    				TL.d("autoconfig debug", "Network, GeneralModel fileName:" + modeFileName);
    				if(!isLastFileContent) {
    					FileHelper.writeFile(modeFileName, content, FileHelper.ConfigFileType.GENERAL_MODEL);
    				}
    				GameModeEntity gameModeEntity = gameModeViewManager.getGameModeEntity(content);
    				gameModeEntity.setAppId("general");
    				gameModeEntity.setModeId(currentConfigModelEntity.getModelId());

    				gameModeViewManager.addToGameModeList(gameModeEntity);
    				callListenersWhenModelLoaded(gameModeEntity, "general",0);

    			} else {
    			    TL.e("autoconfig debug", "Network, GeneralModel fileName got error!!");
    			}

    		} else {
    			String fileName = FileHelper.getModeFileName(lastConfigModelEntity.getRelativePath());
    			if(fileName != null) {
    				String filePath = FileHelper.generalModelPath + File.separator + fileName;
    				TL.d("autoconfig debug", "Local, GeneralModel filepath:"+filePath);
    				String fileContent = FileHelper.readFile(filePath);
    				// An empty read means there is no usable local copy, so the file is fetched
    				// and stored for next time.
    				if(fileContent.equals("")) {
    				    fileContent = NetworkHelper.getHttpContent(Constants.REMOTE_CONFIG_ROOT_PATH+currentConfigModelEntity.getRelativePath(), 5000);
    				    FileHelper.writeFile(fileName, fileContent, FileHelper.ConfigFileType.GENERAL_MODEL);
    				}
    				GameModeEntity gameModeEntity = gameModeViewManager.getGameModeEntity(fileContent);
    				gameModeEntity.setAppId("general");
    				gameModeEntity.setModeId(currentConfigModelEntity.getModelId());

    				gameModeViewManager.addToGameModeList(gameModeEntity);
    				callListenersWhenModelLoaded(gameModeEntity, "general",0);

    			} else {
    			    TL.e("autoconfig debug", "Local, GeneralModel fileName got error!!");
    			}
    		}
    	}
	}

	// 解析rootconfig文件
	private boolean parseRootConfigFile(String rootConfigContentString, ConfigEntity conifg) {
		// The arrays are parsed in a fixed order: generalModel, modelMap, specialModel. A missing
		// array returns false and leaves earlier maps filled. Entries are added to the given
		// entity's maps without clearing them first.
		JSONObject rootConfigJSON;
		try {
			rootConfigJSON = new JSONObject(rootConfigContentString);
		} catch (JSONException e) {
			TL.e("autoconfig debug", "rootConfigJSON error! \n" + e.toString());
			return false;
		}

		try {
			parseConfigModel(rootConfigJSON.getJSONArray("generalModel"),conifg.getGeneralModelMap());
		} catch (JSONException e) {
			TL.e("autoconfig debug", "generalModel error! \n" + e.toString());
			return false;
		}

		try {
			parseConfigModelMap(rootConfigJSON.getJSONArray("modelMap"),conifg.getModelMapMap());
		} catch (JSONException e) {
			TL.e("autoconfig debug", "modelMap error! \n" + e.toString());
			return false;
		}

		try {
			parseConfigModel(rootConfigJSON.getJSONArray("specialModel"),conifg.getSpecialModelMap());
		} catch (JSONException e) {
			TL.e("autoconfig debug", "specialModel error! \n" + e.toString());
			return false;
		}
		TL.d("autoconfig debug", "[parseRootConfigFile]");
		return true;
	}

	// config mode
	private void parseConfigModel(JSONArray configModelJA, Map<String, ConfigModelEntity> map) {
		try {
			int length = configModelJA.length();
			for (int i = 0; i < length; i++) {
				JSONObject configModelJO = configModelJA.getJSONObject(i);
				ConfigModelEntity configModelEntity = new ConfigModelEntity();
				configModelEntity.setModelId(configModelJO.getString("modelId"));
				configModelEntity.setRelativePath(configModelJO.getString("relativePath"));
				configModelEntity.setVersion(configModelJO.getString("version"));
				configModelEntity.setDesc(configModelJO.getString("desc"));

				TL.d("autoconfig debug", "i:" + i + "  ConfigModelEntity:" + configModelEntity);
				map.put(configModelEntity.getModelId(), configModelEntity);
			}
		} catch (JSONException e) {
			TL.e("autoconfig debug", "parseConfigModel error! \n" + e.toString());
		}
	}

	// modelMap
	private void parseConfigModelMap(JSONArray modelMapJA, Map<String, ConfigModelMapEntity> map) {
		try {
			int length = modelMapJA.length();
			for (int i = 0; i < length; i++) {
				JSONObject modelMapJO = modelMapJA.getJSONObject(i);
				ConfigModelMapEntity configModelMapEntity = new ConfigModelMapEntity();
				configModelMapEntity.setAppId(modelMapJO.getString("appId"));
				configModelMapEntity.setAppPackageName(modelMapJO.getString("appPackageName"));
				configModelMapEntity.setModelId(modelMapJO.getString("modelId"));
				configModelMapEntity.setTag(modelMapJO.getInt("tag"));

				TL.d("autoconfig debug", "i:" + i + "  ConfigModelMapEntity:" + configModelMapEntity);
				map.put(configModelMapEntity.getAppPackageName()+configModelMapEntity.getModelId(), configModelMapEntity);
			}
		} catch (JSONException e) {
			TL.e("autoconfig debug", "parseConfigModelMap error! \n" + e.toString());
		}
	}
    
	/**
	 * Listeners are called on the loading thread while the manager's lock is held. type is
	 * "general" or the appId, and cause is 0 on success and -1 when a special model's content
	 * could not be obtained.
	 */
	private synchronized void callListenersWhenModelLoaded (GameModeEntity gameModeEntity, String type, int cause) {
		int length = this.listenerList.size();
		TL.d("autoconfig debug", "calling listenerList length:" + length + " type:" + type);
		if(length > 0) {
			for(int i=0;i < length; i++){
			   this.listenerList.get(i).onModelLoaded(gameModeEntity, type, cause);
			}
		}
	}
	
	// 更新指定的游戏模型
	protected class UpdateSpecialModelRunnable implements Runnable {
		private String appId;
		public UpdateSpecialModelRunnable(String appId) {
			this.appId = appId;		
		}
		@Override
		public void run() {
			TL.i("test", "thread started for special model");
            TL.i("test", "appId: "+(appId==null?"null":appId));
			if (appId != null) {
				TL.d("autoconfig debug", "[UpdateSpecialModelRunnable] Enter run function.");
				Map<String, ConfigModelMapEntity> currentConfigModelMapMap = configEntity.getModelMapMap();
				Map<String, ConfigModelEntity> currentConfigModeMap = configEntity.getSpecialModelMap();
				Map<String, ConfigModelEntity> lastConfigModelMap = lastConfigEntity.getSpecialModelMap();
				Map<String, ConfigModelMapEntity> lastConfigModelMapMap = lastConfigEntity.getModelMapMap();
				Iterator<String> currentConfigModelMapMapKeyIterator = currentConfigModelMapMap.keySet().iterator();
				// Declared outside the loop and set only when a previous mapping exists. The local
				// branch is reached only when both the previous mapping and the previous model
				// exist.
				ConfigModelEntity lastConfigModelEntity = null;
				while (currentConfigModelMapMapKeyIterator.hasNext()) {
					String key = currentConfigModelMapMapKeyIterator.next();
                    TL.i("test", "appId and modelId from rootconfig file:"+key);
					if (key.contains(appId)) {
						ConfigModelMapEntity currentConfigModelMapEntity = currentConfigModelMapMap
								.get(key);
						ConfigModelMapEntity lastConfigModelMapEntity = lastConfigModelMapMap
								.get(key);
						// Returns rather than continuing, so an already loaded mode stops any
						// further matching entries for this appId.
						if(gameModeViewManager.isGameModeLoaded(currentConfigModelMapEntity.getModelId())) {
							TL.d("autoconfig debug", "{UpdateSpecialModelRunnable} [run]: gameMode already load. modeId:"+currentConfigModelMapEntity);
							return;
						}
						ConfigModelEntity currentConfigModelEntity = currentConfigModeMap
								.get(currentConfigModelMapEntity.getModelId());
						if (currentConfigModelEntity == null) {
							TL.d("autoconfig debug", "This mode info is not exist in special model list, then return dirctly. mode id:" + currentConfigModelMapEntity.getModelId());
							return;
						}
						if (lastConfigModelMapEntity != null) {
							lastConfigModelEntity = lastConfigModelMap
									.get(lastConfigModelMapEntity.getModelId());
						}

						// Goes to the network when there is no previous mapping, no previous
						// model, or shouldUpdate finds the current version higher.
						if (lastConfigModelMapEntity == null
								|| lastConfigModelEntity == null
								|| shouldUpdate(lastConfigModelEntity.getVersion(),currentConfigModelEntity.getVersion())) {
				    		try {
				    			String urlPath = Constants.REMOTE_CONFIG_ROOT_PATH + currentConfigModelEntity.getRelativePath();
				    		    TL.d("autoconfig debug", "Remote path:" + urlPath);
				    		    String content = NetworkHelper.getHttpContent(urlPath, 5000);
				    		    TL.d("autoconfig debug", "ModeId:"+currentConfigModelEntity.getModelId() +"\nDesc:"+currentConfigModelEntity.getDesc()+"\n network model file content:" + content);
				    		    boolean isLastFileContent = false;

			    			    if(content == null) {
									String modeFileName = FileHelper.getModeFileName(lastConfigModelEntity.getRelativePath());
					    			if(modeFileName != null) {
					    				String filePath = FileHelper.specialModelPath + File.separator + modeFileName;
					    				TL.d("autoconfig debug", "Local, SpecialModel filepath:"+filePath);
					    				content = FileHelper.readFile(filePath);
					    				isLastFileContent = true;
					    			}
								}

				    			// Empty content, from the network and from the cache, is reported
				    			// to listeners as a null entity with cause -1.
				    			if(StringUtil.isEmpty(content)) {
				    				TL.d("autoconfig debug", "Can not got SpecialModel content from network case!");
				    				callListenersWhenModelLoaded(null, appId, -1);
				    				return;
				    			}
					    		String modeFileName = FileHelper.getModeFileName(currentConfigModelEntity.getRelativePath());
					    		if(modeFileName != null) {
					    			TL.d("autoconfig debug", "Network, SpecialModel fileName:"+modeFileName + " isLastFileContent:" +isLastFileContent);
					    			if(!isLastFileContent) {
			    			           FileHelper.writeFile(modeFileName, content, FileHelper.ConfigFileType.SPECIAL_MODEL);
					    			}
				    			    GameModeEntity gameModeEntity = gameModeViewManager.getGameModeEntity(content);
				    			    
				    			    TL.d("autoconfig debug", "before add to game mode list, gameModeEntity:" + gameModeEntity);
				    			    
				    			    // An entity without a thumbnail URL is neither added nor
				    			    // announced, and no listener is called.
				    			    if(StringUtil.isEmpty(gameModeEntity.getThumbnailUrl())) {
				    			    	TL.w("autoconfig debug", "[tiny] gameModeEntity got fail!!");
				    			    	return;
				    			    }
				    				gameModeEntity.setAppId(appId);
				    				gameModeEntity.setModeId(currentConfigModelEntity.getModelId());

				    				gameModeViewManager.addToGameModeList(gameModeEntity);
				    				callListenersWhenModelLoaded(gameModeEntity, appId, 0);
					    			
					    		} else {
					    		    TL.e("autoconfig debug", "Network, SpecialModel fileName got error!!");
					    		}
				    		}catch(Exception e) {
				    			e.printStackTrace();
				    		}
				    		
						} else { // 加载本地
							// Reached when the version has not risen, so the previous model's
							// cached file is used.
							String modeFileName = FileHelper
									.getModeFileName(lastConfigModelEntity
											.getRelativePath());
							if (modeFileName != null) {
								String filePath = FileHelper.specialModelPath
										+ File.separator + modeFileName;
								TL.d("autoconfig debug", "Local, SpecialModel filepath:"+ filePath);
								String fileContent = FileHelper
										.readFile(filePath);
								
								
								// An empty cache triggers a fetch. A fetch error is caught here
								// and then reported through the emptiness check below.
								if (fileContent.equals("")) {
									try {
										fileContent = NetworkHelper.getHttpContent(Constants.REMOTE_CONFIG_ROOT_PATH + currentConfigModelEntity.getRelativePath(), 5000);
										FileHelper.writeFile(modeFileName,fileContent, FileHelper.ConfigFileType.SPECIAL_MODEL);
									}catch(Exception e) {
										e.printStackTrace();
									}

								}
								
	
								TL.d("autoconfig debug", "Local, SpecialModel fileContent:"	+ fileContent);
								
								if(StringUtil.isEmpty(fileContent)) {
									TL.d("autoconfig debug", "Can not got SpecialModel content from the local case!");
									callListenersWhenModelLoaded(null, appId, -1);
									return;
								}

								GameModeEntity gameModeEntity = gameModeViewManager.getGameModeEntity(fileContent);
								gameModeEntity.setAppId(appId);
								gameModeEntity.setModeId(currentConfigModelEntity.getModelId());

								gameModeViewManager.addToGameModeList(gameModeEntity);
								callListenersWhenModelLoaded(gameModeEntity, appId, 0);

							} else {
								TL.e("autoconfig debug", "Local, SpecialModel fileName got error!!");
							}

						}
					} // key contains appId
				} // loop ConfigModelMapEntity
			} // appId != null
		} // run
	}
	
	/**
	 * Compares dot-separated parts as numbers from left to right, treating missing parts as 0. The
	 * first unequal part decides. Example: old "1.9", current "1.10" gives 1 = 1, then 10 > 9, so
	 * true. "1.0" against "1" is equal, so false. An empty version or a non-numeric part such as
	 * "1.a" leaves the result false.
	 */
	private boolean shouldUpdate(String oldVersion, String currentVersion)
    {
       boolean shouldUpdate = false;
       if(StringUtil.isNotEmpty(oldVersion) && StringUtil.isNotEmpty(currentVersion)) {

           String[] tempOldVersion = oldVersion.split("\\.");
           String[] tempCurrentVersion = currentVersion.split("\\.");

           try
           {
              for (int i = 0; i < Math.max(tempOldVersion.length, tempCurrentVersion.length); i++) {
                  long oldVersionLong = i < tempOldVersion.length ? Long.valueOf(tempOldVersion[i]) : 0;
                  long currentVersionLong = i < tempCurrentVersion.length ? Long.valueOf(tempCurrentVersion[i]) : 0;
                  if(currentVersionLong != oldVersionLong) {
                      shouldUpdate = currentVersionLong > oldVersionLong;
                      break;
                  }
               } 
	       }catch(NumberFormatException e)
	       {
	          e.printStackTrace();
	       }
       }

       return shouldUpdate;
    }
}
