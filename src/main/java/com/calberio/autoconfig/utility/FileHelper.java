package com.calberio.autoconfig.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local cache of the gamepad configs: rootConfig.json in configRootPath, and the mode files
 * in generalModelPath and specialModelPath below it. init names the folders inside the app's
 * files folder; ConfigFileManager falls back to these files when the server does not answer.
 */
public class FileHelper {
	public enum ConfigFileType {
		ROOT_CONFIG, GENERAL_MODEL, SPECIAL_MODEL
	}

	public static String configRootPath;
	public static String generalModelPath;
	public static String specialModelPath;
	/** The app's files folder, where the store's lists are cached (set by init). */
	private static File filesDir;

	public static void init(Context context) {
		filesDir = context.getFilesDir();
		File root = new File(context.getFilesDir(), "autoconfig");
		configRootPath = root.getAbsolutePath();
		generalModelPath = new File(root, "general").getAbsolutePath();
		specialModelPath = new File(root, "special").getAbsolutePath();
	}

	/** The file name at the end of a mode's relative path ("models/a/mode_1.json" gives "mode_1.json"), or null. */
	public static String getModeFileName(String relativePath) {
		if (StringUtil.isEmpty(relativePath)) {
			return null;
		}
		String name = relativePath.substring(relativePath.lastIndexOf('/') + 1);
		return name.length() == 0 ? null : name;
	}

	/** The file's text, or "" when it is missing or unreadable. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			return readInputStream(new FileInputStream(file));
		} catch (IOException e) {
			TL.e("autoconfig debug", "[FileHelper] read error! " + path + " " + e);
			return "";
		}
	}

	/** Writes content to fileName in the folder of its type; null content writes nothing. */
	public static void writeFile(String fileName, String content, ConfigFileType type) {
		if (content == null || fileName == null) {
			return;
		}
		String folder = type == ConfigFileType.GENERAL_MODEL ? generalModelPath
				: type == ConfigFileType.SPECIAL_MODEL ? specialModelPath : configRootPath;
		if (folder == null) {
			return;
		}
		File dir = new File(folder);
		dir.mkdirs();
		writeText(new File(dir, fileName), content);
	}

	private static void writeText(File file, String content) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			TL.e("autoconfig debug", "[FileHelper] write error! " + file + " " + e);
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readInputStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Writes content to fileName in the app's files folder; nothing before init. */
	public static void writeFileToFilesDir(String content, String fileName) {
		if (content != null && filesDir != null) {
			writeText(new File(filesDir, fileName), content);
		}
	}

	/** The text of fileName in the app's files folder, or "" when it is missing or before init. */
	public static String readFileFromFilesDir(String fileName) {
		return filesDir == null ? "" : readFile(new File(filesDir, fileName).getPath());
	}

	/** The store's details of the games on the connected box (the raw ListData). */
	public static void saveRemoteGamesJsonToFile(String json) {
		writeFileToFilesDir(json, "remote_games.json");
	}

	public static String getRemoteGamesJsonFromFile() {
		return readFileFromFilesDir("remote_games.json");
	}

	/** The box's list of all its apps. */
	public static void saveRemoteAllAppsJsonToFile(String json) {
		writeFileToFilesDir(json, "remote_all_apps.json");
	}

	/** The store's details of the games installed on the phone. */
	public static void saveLocalMyAppJsonToFile(String json) {
		writeFileToFilesDir(json, "local_my_app.json");
	}

	public static String getLocalMyAppJsonFromFile() {
		return readFileFromFilesDir("local_my_app.json");
	}
}
