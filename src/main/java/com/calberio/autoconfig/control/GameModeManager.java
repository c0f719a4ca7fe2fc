/*
 * Public entry point that initialises the module's helpers and forwards model-loading requests and
 * listeners to a shared ConfigFileManager. It also holds the log switch and a persisted download
 * mode. init must run first: until it sets configFileManager, every forwarding method does nothing
 * or returns its default ("" or 0).
 */
package com.calberio.autoconfig.control;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;

/**
 * 模板管理器,供外部使用，用于调用autoconfig的功能
 */
public class GameModeManager {

	/**
	 * 每次从服务器加载文件
	 */
	public static final int AUTO_CONFIG_FILE_DEBUG_MODE = 1;
	
	/**
	 * 正常使用本地，有更新才下载 
	 */
	public static final int AUTO_CONFIG_FILE_NORMAL_MODE = -1;
	
	/**
	 * 默认情况下第一次使用从服务器下载文件
	 */
	public static final int AUTO_CONFIG_FILE_DEFUALT_MODE = -2;

	
	/**
	 * Static and set only by init, so it is null before then, which is why each instance method
	 * checks it.
	 */
	private static ConfigFileManager configFileManager ;
	private static GameModeManager instance = new GameModeManager();
	/**
	 * 语音识别标记
	 */
	public static boolean OPEN_MSC = false;
	

	private GameModeManager() {

	}

	/**
	 * Returns the single eagerly created instance; its methods still need init to have run.
	 */
	public static GameModeManager getInstance() {
		return instance;
	}

	/**
	 * 初始化模块
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// File and preference helpers are set up first, before the config, view and sensor
		// managers are used. The view manager's loaded modes and cache are cleared before its
		// image loader is initialised.
		FileHelper.init(context);
		AutoconfigSavePreferencesData.init(context);
		configFileManager = ConfigFileManager.getInstance();		
		GameModeViewManager gameModeViewManager = GameModeViewManager
				.getInstance();
		gameModeViewManager.removeAllGameMode();
		gameModeViewManager.clearCache();
		gameModeViewManager.initImageLoader(context);
		//初始化TG体感功能
		TgSensorManager.getInstance().init(context);
		
		//如果开启语音识别，一定要在语音识别之前初始化
		if(OPEN_MSC){
			// OPEN_MSC is read only here, so it must be true before init is called for the speech
			// SDK utility to be created.
			SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");//初始化讯飞的SDK
		}
	}

	/**
	 * 添加模板加载的监听
	 * 
	 * @param listener
	 *            :监听实体
	 */
	public void addModeLoadListener(OnModelLoadListener listener) {
		if(configFileManager != null){
			configFileManager.addListener(listener);
		}
	}

	/**
	 * 移除模板加载的监听
	 * 
	 * @param listener
	 *            :监听实体
	 */
	public void removeModeLoadListener(OnModelLoadListener listener) {
		if(configFileManager != null){
			configFileManager.removeListener(listener);
		}
		
	}

	/**
	 * 获取通用模板
	 */
	public void asynGetGeneralModel() {
		if(configFileManager != null){
			configFileManager.asynGetGeneralModel();
		}
	}

	/**
	 * 获取指定模板
	 * 
	 * @param packageName
	 *            :游戏包名
	 */
	public void asynGetSpecialModel(String packageName) {
		if(configFileManager != null){
			configFileManager.asynGetSpecialModel(packageName);
		}
	}
	
	/**
	 * 获取某个游戏加载的默认模板
	 * @param packageName
	 * @return
	 */
	public String getDefaultModelId(String packageName){
		String modeId = "";
		if(configFileManager != null){
			modeId = configFileManager.getDefaultModelId(packageName);
		}
		return modeId;
	}
	
	/**
	 * 获取需要加载的通用模板数量
	 * @return
	 */
	public int getShouldLoadGeneralModeSize(){
		int generalModeSize = 0;
		if(configFileManager != null){
			generalModeSize = configFileManager.getGeneralModelMap().size();
		}
		return generalModeSize;
	}

	/**
	 * 是否开启输出到Log
	 * 
	 * @param isOpen
	 */
	public static void openLog(boolean isOpen) {
		if (isOpen) {
			TL.enableLogging();
		} else {
			TL.disableLogging();
		}
	}

	/**
	 * 获取配置文件控制标志。主要控制了是强制下载配置文件，还是如果有更新文件就下载。
	 * @return 
	 * 	<br> {@link #AUTO_CONFIG_FILE_NORMAL_MODE}:检测服务器上的文件有无更新，如果有更新下载更新文件替换本地;
	 * 	<br> {@link #AUTO_CONFIG_FILE_DEBUG_MODE}:每次都更新更新文件到服务器;
	 *  <br> {@link #AUTO_CONFIG_FILE_DEFUALT_MODE}:(默认状态)第一次从服务器下载，以后如果服务器有最新文件下载服务器上的文件
	 */
	public int getAutoConfigFileMode() {
		// Persisted under "autoconifg_mode_key"; until setAutoConfigFileMode stores a value,
		// AUTO_CONFIG_FILE_DEFUALT_MODE (-2) is returned.
		return AutoconfigSavePreferencesData.getIntegerData("autoconifg_mode_key", GameModeManager.AUTO_CONFIG_FILE_DEFUALT_MODE);
	}
	
	/**
	 * 配置配置文件控制标志。主要控制了是强制下载配置文件，还是如果有更新文件就下载。，一般情况下请使用默认设置
	 * @param mode 配置模式
	 * 	<br> {@link #AUTO_CONFIG_FILE_NORMAL_MODE}:检测服务器上的文件有无更新，如果有更新下载更新文件替换本地;
	 * 	<br> {@link #AUTO_CONFIG_FILE_DEBUG_MODE}:每次都更新更新文件到服务器;
	 *  <br> {@link #AUTO_CONFIG_FILE_DEFUALT_MODE}:(默认状态)第一次从服务器下载，以后如果服务器有最新文件下载服务器上的文件
	 */
	public void setAutoConfigFileMode(int mode) {
		// Any int is stored as given, without checking it against the three mode constants.
		AutoconfigSavePreferencesData.putIntegerData("autoconifg_mode_key", mode);
	}
}
