/*
 * Stand-in for the lajoindata usage-statistics SDK (README, "Stand-ins"). Nothing is sent
 * anywhere: each event is kept on the phone, one JSON object a line, in the app's file
 * "lajoindata_events" (payment events and the pages' visits with their start and end times).
 */
package com.lajoindata.sdk;

import android.content.Context;

import com.lajoindata.sdk.entity.PayEventEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LDataCenter {
	public static final String EVENTS_FILE = "lajoindata_events";

	private static LDataCenter instance;
	private final Context context;
	private String pageName;
	private String pageClass;
	private long pageStart;

	private LDataCenter(Context context) {
		this.context = context;
	}

	public static synchronized LDataCenter getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new LDataCenter(app);
		}
		return instance;
	}

	/** The time an event is stamped with, in milliseconds. */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	public void addPayEventData(PayEventEntity event) {
		try {
			record(new JSONObject().put("event", event.eventName).put("goodsId", event.goodsId)
					.put("currency", event.currency).put("count", event.count).put("price", event.price)
					.put("time", event.time).put("orderId", event.orderId).put("payResult", event.payResult));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void pageResume(String pageName, String pageClass) {
		this.pageName = pageName;
		this.pageClass = pageClass;
		this.pageStart = System.currentTimeMillis();
	}

	public void pagePause() {
		if (pageName == null) {
			return;
		}
		try {
			record(new JSONObject().put("event", "page").put("page", pageName).put("class", pageClass)
					.put("start", pageStart).put("end", System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		pageName = null;
	}

	private synchronized void record(JSONObject event) {
		try (FileOutputStream out = context.openFileOutput(EVENTS_FILE, Context.MODE_APPEND)) {
			out.write((event.toString() + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
