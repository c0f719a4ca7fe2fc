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

	public static void init(Context context) {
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
		try {
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			TL.e("autoconfig debug", "[FileHelper] write error! " + fileName + " " + e);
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
}
