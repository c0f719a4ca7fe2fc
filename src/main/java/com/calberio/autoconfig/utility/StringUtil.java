/*
 * Null-tolerant emptiness checks; a string of only spaces counts as non-empty.
 */
package com.calberio.autoconfig.utility;

public class StringUtil {
	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
