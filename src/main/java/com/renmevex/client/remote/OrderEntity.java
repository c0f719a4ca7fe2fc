/*
 * Mutable holder for one payment order: app and product identifiers, merchant order id, price,
 * user id, private info, notify address and pass-through data. Strings start as null, waresId as
 * -1 and price as 0. Setters store values as given with no length or precision checks, so the
 * limits noted beside the fields are not enforced here. Instances are passed to
 * OnPayMessageListener.onPay.
 */
package com.renmevex.client.remote;

public class OrderEntity {
	// 开发者名称
	private String appName = null;
	// 开发者应用id 平台分配
	private String appId = null;

	// 计费点
	private int waresId = -1;

	// 商品名称
	private String waresName = null;

	// 商户订单号，最大长度64
	private String cpOrderId = null;

	// 交易金额，保留两位小数
	private float price = 0.0f;

	// 开发者应用用户id
	private String appUserId = null;

	// 开发者私有信息
	private String cpPrivateInfo = null;

	// 通知地址，最大长度256
	private String notifyUrl = null;

	// 透传信息
	private String transData = null;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getWaresId() {
		return waresId;
	}

	public void setWaresId(int waresId) {
		this.waresId = waresId;
	}

	public String getWaresName() {
		return waresName;
	}

	public void setWaresName(String waresName) {
		this.waresName = waresName;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	/**
	 * price is a float, so a value such as 0.1 is held as the nearest float rather than as an
	 * exact two-decimal amount.
	 */
	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getCpPrivateInfo() {
		return cpPrivateInfo;
	}

	public void setCpPrivateInfo(String cpPrivateInfo) {
		this.cpPrivateInfo = cpPrivateInfo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getTransData() {
		return transData;
	}

	public void setTransData(String transData) {
		this.transData = transData;
	}

	/**
	 * Lists every field, including the private info and notify address, so any log of this string
	 * carries all of them.
	 */
	@Override
	public String toString() {
		return "OrderEntity [appName=" + appName + ", appId=" + appId
				+ ", waresId=" + waresId + ", waresName=" + waresName
				+ ", cpOrderId=" + cpOrderId + ", price=" + price
				+ ", appUserId=" + appUserId + ", cpPrivateInfo="
				+ cpPrivateInfo + ", notifyUrl=" + notifyUrl + ", transData="
				+ transData + "]";
	}

}
