package com.calberio.autoconfig.network;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.calberio.autoconfig.utility.TL;

class PointMessage implements IMessage {
	private float dx = 0;
	private float dy = 0;

	public PointMessage(float dx, float dy) {
		super();
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public byte[] toBytes() {
		JSONObject jo = new JSONObject();
		try {
			// type is always 2. x and y go out as strings with two decimals, so 3.14159 becomes
			// "3.14". Digits and separator always use a dot, whatever the default locale.
			jo.put("type", 2);
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			df.applyPattern("0.00");
			jo.put("x", df.format(dx));
			jo.put("y", df.format(dy));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = jo.toString();
		TL.d("CalberioBaseControl", s);
		return s.getBytes();
	}
}
