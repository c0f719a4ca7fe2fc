/*
 * Builds a JSON button message holding type and value. The flag field is added only when value is
 * 0, so type 1, value 0, shot true gives {"type":1,"value":0,"flag":true}.
 */
package com.calberio.autoconfig.network;

import org.json.JSONException;
import org.json.JSONObject;

import com.calberio.autoconfig.utility.TL;

public class KeyMessageExt implements IMessage {
	
	private int type = -1;
	private int value = -1;
	private boolean isShot = false;

	public KeyMessageExt(int type, int value) {
		super();
		this.type = type;
		this.value = value;
	}

	public KeyMessageExt(int type, int value, boolean isShot) {
		super();
		this.type = type;
		this.value = value;
		this.isShot = isShot;
	}

	@Override
	public byte[] toBytes() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("value", value);
			// value为0时附带传递isShot
			if (value == 0) {
				jo.put("flag", isShot);
			}
		} catch (JSONException e) {
			// The exception is only printed, and whatever fields were already put are still sent.
			e.printStackTrace();
		}
		String s = jo.toString();
		TL.d("CalberioBaseControl", s);
		return s.getBytes();
	}

}
