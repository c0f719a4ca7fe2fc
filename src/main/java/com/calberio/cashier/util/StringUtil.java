/*
 * The same null-or-zero-length test as the autoconfig StringUtil, plus a check of the UI language.
 */
package com.calberio.cashier.util;

import android.content.Context;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 当前界面语言是否为中文
	 */
	public static boolean isZh(Context context) {
		// Any language code starting with "zh" matches.
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}
}
