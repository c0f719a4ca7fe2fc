/*
 * Stores game package names in the private preferences file "_gamePackageName", as a string set
 * under one key and as a JSON string under another. Each method opens the file again, so an
 * instance holds only its Context.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;

public class SharedPreferencesForGamePackageName {

	private Context context;

	public SharedPreferencesForGamePackageName(Context context) {
		this.context = context;
	}

	/**
	 * Replaces any set saved earlier under the same key rather than merging; commit writes
	 * synchronously.
	 */
	public void save(HashSet<String> packNameSet) {
		// 步骤1：创建一个SharedPreferences对象
		SharedPreferences preferences = context.getSharedPreferences(
				"_gamePackageName", Context.MODE_PRIVATE);
		// 步骤2： 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = preferences.edit();
		// 步骤3：将获取过来的值放入文件

		editor.putStringSet("_packageName", packNameSet);

		Log.d("xgp", "保存中的set" + packNameSet);

		// 步骤4：提交
		editor.commit();

	}

	public HashSet<String> getPackNameSet() {

		SharedPreferences preferences = context.getSharedPreferences(
				"_gamePackageName", Context.MODE_PRIVATE);

		// When the key is absent the new empty default set is returned. Per the SharedPreferences
		// contract a returned set must not be modified, so copy it before changing it.
		HashSet<String> packNameSet = (HashSet<String>) preferences
				.getStringSet("_packageName", new HashSet<String>());

		return packNameSet;

	}

	/**
	 * Overwrites any earlier JSON string; the content is stored as given, without parsing.
	 */
	public void saveString(String json) {
		// 步骤1：创建一个SharedPreferences对象
		SharedPreferences preferences = context.getSharedPreferences(
				"_gamePackageName", Context.MODE_PRIVATE);
		// 步骤2： 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = preferences.edit();
		// 步骤3：将获取过来的值放入文件

		editor.putString("_packageNameJson", json);

		Log.d("xgp", "保存中的JSON" + json);

		// 步骤4：提交
		editor.commit();

	}

	public String getPackNameJson() {

		SharedPreferences preferences = context.getSharedPreferences(
				"_gamePackageName", Context.MODE_PRIVATE);

		// A missing key yields "{}", an empty JSON object, so a parser gets valid input on first
		// run.
		String json = preferences.getString("_packageNameJson", "{}");

		return json;

	}

}
