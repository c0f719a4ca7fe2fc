/*
 * Wraps one private SharedPreferences file, named by TAG, behind a lazily created singleton with
 * typed get and put helpers and a few integer flags. Every write goes through one shared Editor
 * and calls commit, so it is written synchronously before the method returns. The flags are stored
 * as 0 or 1, and their defaults differ, which decides what a fresh install reports.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SavePreferencesData {
	private SharedPreferences sharePreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Built on the first call with whatever Context is passed; later Context arguments are
	 * ignored.
	 */
	private static SavePreferencesData savePreferencesData = null;
	private static final String TAG = "SavePreferencesData";
	public static SavePreferencesData getSavePreferencesData(Context argContext) {
		if (savePreferencesData == null) {
			savePreferencesData = new SavePreferencesData(argContext);
		}
		return savePreferencesData;
	}

	private SavePreferencesData(Context context) {
		sharePreferences = context.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		// One Editor is kept for the object's lifetime and reused by every put, remove and clear.
		editor = sharePreferences.edit();
	}

	private SavePreferencesData(Context context,String prefName) {
		sharePreferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		editor = sharePreferences.edit();
	}
	public void putStringData(String key, String value) {
		editor.putString(key, value);
		// commit blocks the calling thread until the change is on disk.
		editor.commit();
	}

	public void putIntegerData(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void putBooleanData(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	public boolean getBooleanData(String key, boolean defValue) {
		return sharePreferences.getBoolean(key, defValue);
	}
	public void putLongData(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public long getLongData(String key,long defValue) {
		return   sharePreferences.getLong(key,defValue);
	}

	public String getStringData(String key) {
		// A missing key yields "" rather than null.
		return sharePreferences.getString(key, "");
	}

	public int getIntegerData(String key, int argDefaultValue) {
		int returnValue = sharePreferences.getInt(key, argDefaultValue);
		return returnValue;
	}

	/**
	 * Does the same as remove.
	 */
	public void deleteKey(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Counts every key in the file, flag keys included.
	 */
	public int getSize() {
		Map<String, ?> map = sharePreferences.getAll();
		int size = map.size();
		return size;
	}

	public void clear() {
		editor.clear();
		editor.commit();
	}

	
	public boolean isFristRunAPP() {
		// The key holds 0 until setFristRunAPPTagFalse stores 1, so a new install reports true.
		if (getIntegerData("isFristRun", 0) == 0) {
			return true;
		}
		return false;
	}

	public void setFristRunAPPTagFalse() {
		putIntegerData("isFristRun", 1);
	}
	
	/**显示当前成绩的提示语*/
	public boolean isShowCurrentScoreIndicator(){
		// Defaults to 0, so the indicator shows until setShouldShowCurrentScoreIndicator(false)
		// stores 1.
		if (getIntegerData("isEnterScoreActivity", 0) == 0) {
			return true;
		}
		return false;
	}
	
	public void setShouldShowCurrentScoreIndicator(boolean should){
		if(should)
			putIntegerData("isEnterScoreActivity", 0);
		else
			putIntegerData("isEnterScoreActivity", 1);
	}
	
	/**显示乐云运营活动的提示语*/
	public boolean isShowCalberioEventIndicator(){
		// Unlike the two flags above, the default here is 1, so this indicator stays hidden until
		// setShouldShowCalberioEventIndicator(true) stores 0.
		if (getIntegerData("isCalberioEventShow", 1) == 0) {
			return true;
		}
		return false;
	}
	
	public void setShouldShowCalberioEventIndicator(boolean should){
		if(should)
			putIntegerData("isCalberioEventShow", 0);
		else
			putIntegerData("isCalberioEventShow", 1);
	}

    /**
     * getLastConnectedKey returns "" until this has been called.
     */
    public void putLastConnectedKey(String key) {
        putStringData("lastConnectKey", key);
    }

    public String getLastConnectedKey() {
        return getStringData("lastConnectKey");
    }
}
