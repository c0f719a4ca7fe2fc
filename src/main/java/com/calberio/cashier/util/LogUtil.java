/*
 * Logs one message at debug, info or error level under a fixed cashier tag; logging cannot be
 * switched off.
 */
package com.calberio.cashier.util;

import android.util.Log;

/**
 * 收银台日志工具类
 */
public class LogUtil {
	private static final String TAG = "CalberioCashier";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
