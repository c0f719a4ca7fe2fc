package com.renmevex.client.user;

import org.json.JSONObject;

/**
 * One paid order, read from an order of the service's order lists (keys gameName, createTime,
 * serialNumber and totalPrice, the price in fen).
 */
public class OrderInfoEntity {
	private String gameName;
	private String createTime;
	private String serialNumber;
	private int totalPrice;

	public OrderInfoEntity(JSONObject json) {
		gameName = json.optString("gameName");
		createTime = json.optString("createTime");
		serialNumber = json.optString("serialNumber");
		totalPrice = json.optInt("totalPrice");
	}

	public String getGameName() {
		return gameName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getTotalPrice() {
		return totalPrice;
	}
}
