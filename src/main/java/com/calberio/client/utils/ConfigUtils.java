/*
 * Reads channel configuration packed inside the app's own APK. getConfigToApk opens the APK at
 * sourceDir as a zip and takes the first entry whose name starts with META-INF/ plus the target.
 * It reads that entry as UTF-8 and passes the text through Secret.DESDecrypt with a key from
 * Secret.createKey(). getConfigInfo parses the result as JSON and copies the known keys into a
 * ConfigInfo. It returns null when no entry is found, the text is empty, or the JSON is invalid.
 */
package com.calberio.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calberio.client.entity.ConfigInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

	/**
	 * Keys absent from the JSON leave the matching ConfigInfo field untouched, except isGoogle,
	 * which is set to false explicitly.
	 */
	public static ConfigInfo getConfigInfo(Context context) {
		ConfigInfo configInfo = new ConfigInfo();
		String configJson = getConfigToApk(context, "config");
		if (!TextUtils.isEmpty(configJson)) {
			try {
				JSONObject configJsonObject = new JSONObject(configJson);
				if (configJsonObject.has("channelName")) {
					configInfo.setChannelName(configJsonObject
							.optString("channelName"));
				}
				if (configJsonObject.has("channelNameEN")) {
					configInfo.setChannelNameEN(configJsonObject
							.optString("channelNameEN"));
				}
				if (configJsonObject.has("channelId")) {
					configInfo.setChannelId(configJsonObject
							.optString("channelId"));
				}
				if (configJsonObject.has("channelIdEn")) {
					configInfo.setChannelIdEn(configJsonObject
							.optString("channelIdEn"));
				}
				if (configJsonObject.has("umengChannel")) {
					configInfo.setUmengChannel(configJsonObject
							.optString("umengChannel"));
				}
				if (configJsonObject.has("updateUrl")) {
					configInfo.setUpdateUrl(configJsonObject
							.optString("updateUrl"));
				}
				if (configJsonObject.has("isGoogle")) {
					configInfo.setGoogle(configJsonObject.optBoolean("isGoogle"));
				} else {
					configInfo.setGoogle(false);
				}
				return configInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached on empty text or a JSONException, so callers must handle null.
		return null;
	}

	private static String getConfigToApk(Context context, String target) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String configJson = null;
		InputStream ins = null;
		ZipFile zipfile = null;

		// Matching is by prefix, so for target "config" both META-INF/config and
		// META-INF/config.json match, and the first such entry in zip order wins.
		String mTargetName = "META-INF/" + target;

		try {
			zipfile = new ZipFile(sourceDir);
			for (Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				if (entryName.startsWith(mTargetName)) {
					ins = zipfile.getInputStream(entry);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// ins stays null when no entry matched or when opening or reading the zip threw, so null
		// is returned.
		if (ins == null) {
			closeZip(zipfile);
			return null;
		}

		configJson = readInputStream(ins);
		// readInputStream has already closed the entry stream before the zip itself is closed
		// here.
		closeZip(zipfile);
		try {
			String configKey = Secret.createKey();
			configJson = Secret.DESDecrypt(configJson, configKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return configJson;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	private static int getAppVersionCode(Context context) {
		PackageManager manager = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private static String readInputStream(InputStream ins) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader read = new InputStreamReader(ins,"utf-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			// readLine strips line terminators, so lines are joined without separators; for
			// example, lines "ab" and "cd" give "abcd".
			while ((lineTxt = bufferedReader.readLine()) != null) {
				sb.append(lineTxt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the given stream on every path, even after a read error.
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private static void closeZip(ZipFile zipfile) {
		// zipfile is null when the ZipFile constructor threw.
		if (zipfile == null) {
			return;
		}
		try {
			zipfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
