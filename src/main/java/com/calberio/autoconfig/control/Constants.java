/*
 * Holds the remote base path, root config file names and the preference key and values that
 * ConfigFileManager uses to choose which root config to fetch.
 */
package com.calberio.autoconfig.control;

public class Constants {
	public static final String ROOT_CONFIG_NAME = "rootconfig.json";
	public static final String DEBUG_ROOT_CONFIG_NAME = "rootconfig_debug.json";
	public static final String AUTOCONFIG_MODE_PREFERENCE_KEY = "autoconifg_mode_key";
	/**
	 * ConfigFileManager reads -1 as its default; any value above 0 selects the debug file.
	 */
	public static final int AUTOCONFIG_RELEASE_MODE_PREFERENCE_VALUE = -1;
	public static final int AUTOCONFIG_DEBUG_MODE_PREFERENCE_VALUE = 1;
	
	/**
	 * Root config names and each model's relativePath are appended to this.
	 */
	public static final String REMOTE_CONFIG_ROOT_PATH = "http://autoconfig.example/models/config/";
	
	public static String PROXY_INFO = "";

	public static int TYPE_KEY = 1;
	public static int TYPE_ACTION = 2;
	public static int TYPE_INPUT = 3;
}
