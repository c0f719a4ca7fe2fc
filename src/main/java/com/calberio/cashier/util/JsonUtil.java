/*
 * Reads one field out of the text of a JSON object.
 */
package com.calberio.cashier.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 取JSON对象中的一个字段，对象或数组字段以JSON文本返回；字段不存在时返回空串
	 */
	public static String GetJsonFeild(String json, String field) throws JSONException {
		// Throws JSONException unless the text parses as a JSON object.
		return new JSONObject(json).optString(field);
	}
}
