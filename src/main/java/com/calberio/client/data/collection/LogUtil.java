/*
 * Holds a log tag and a d method whose empty body drops each message.
 */
package com.calberio.client.data.collection;

public class LogUtil {
	public static final String DEBUG_TAG = "RenmevexData";

	public static void d(String str) {
	}
}
