/*
 * Stand-in for the Umeng social SDK's logger (com.umeng.socialize.utils.Log), which the app uses
 * as its general log: it writes to the Android log.
 */
package com.umeng.socialize.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
