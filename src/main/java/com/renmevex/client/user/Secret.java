/*
 * Builds a key string from a time, uppercases MD5Util.Md5 output, and wraps DESedeCoder encryption
 * and decryption.
 */
package com.renmevex.client.user;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Secret {
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String createKey(Date date) {
		// A null date means the current time is used.
		if (date == null) {
			date = new Date();
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
		// Fixing the zone to GMT+08 makes the same instant give the same key on any device time
		// zone.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		
		String key = "calberio" + formatter.format(date);
		return key;
	}

	@SuppressLint("DefaultLocale")
	public static String MD5(String sourceString) {
		return MD5Util.Md5(sourceString).toUpperCase();
	}

	/**
	 * Any exception is printed and "" is returned, while DESDecrypt passes exceptions on to its
	 * caller.
	 */
	public static String DESEncrypt(String sourceString, String key) {
		String desStr = "";
		try {
			desStr = DESedeCoder.encrypt(sourceString, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return desStr;
	}

	public static String DESDecrypt(String encryptedSourceString, String key)
			throws Exception {
		return DESedeCoder.decrypt(encryptedSourceString, key);
	}

}
