/*
 * Builds the cashier's two 3DES keys from a fixed prefix, a timestamp formatted to the second in
 * GMT+8, and a suffix that tells the order key from the server key. Decryption is passed to
 * DESedeCoder.
 */
package com.calberio.cashier.util;

import android.annotation.SuppressLint;

import com.renmevex.client.user.DESedeCoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 收银台密钥相关方法：密钥由时间(GMT+8)生成，3DES规则与应用其他部分相同
 */
public class Secret {

	/**
	 * 解密TV端传来的订单数据(transData)的密钥
	 */
	public static String createPayKey(Date date) {
		return "lajoinpay" + formatTime(date) + "key";
	}

	/**
	 * 解密支付服务器返回数据的密钥，时间为服务器返回的time
	 */
	public static String createServerKey(Date date) {
		return "lajoinpay" + formatTime(date) + "server";
	}

	public static String DESDecrypt(String term, String key) throws Exception {
		return DESedeCoder.decrypt(term, key);
	}

	@SuppressLint("SimpleDateFormat")
	private static String formatTime(Date date) {
		// A null date stands for the current time.
		if (null == date) {
			date = new Date();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return dateFormat.format(date);
	}
}
