package com.calberio.autoconfig.utility;

import android.util.Log;

/**
 * The program's one logger. A call with a single argument logs under the default tag; further
 * arguments are joined after the tag's message. Logging can be switched off for the process.
 */
public class TL {
	private static final String TAG = "TL";
	private static boolean enabled = true;

	public static void enableLogging() {
		enabled = true;
	}

	public static void disableLogging() {
		enabled = false;
	}

	public static void d(String tag, Object... msg) {
		if (enabled) Log.d(tagOf(tag, msg), text(tag, msg));
	}

	public static void i(String tag, Object... msg) {
		if (enabled) Log.i(tagOf(tag, msg), text(tag, msg));
	}

	public static void w(String tag, Object... msg) {
		if (enabled) Log.w(tagOf(tag, msg), text(tag, msg));
	}

	public static void e(String tag, Object... msg) {
		if (enabled) Log.e(tagOf(tag, msg), text(tag, msg));
	}

	public static void e(Throwable t) {
		if (enabled) Log.e(TAG, String.valueOf(t), t);
	}

	private static String tagOf(String tag, Object[] msg) {
		return msg.length == 0 ? TAG : tag;
	}

	private static String text(String tag, Object[] msg) {
		if (msg.length == 0) return String.valueOf(tag);
		StringBuilder sb = new StringBuilder();
		for (Object m : msg) sb.append(m);
		return sb.toString();
	}
}
