/*
 * Stand-in for the lajoindata usage-statistics SDK (README, "Stand-ins"): one payment event,
 * recorded by LDataCenter.addPayEventData.
 */
package com.lajoindata.sdk.entity;

public class PayEventEntity {
	public final String eventName;
	public String goodsId;
	public String currency;
	public String count;
	public String price;
	public String time;
	public String orderId;
	public int payResult;

	public PayEventEntity(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String toString() {
		return "PayEventEntity [eventName=" + eventName + ", goodsId=" + goodsId + ", currency=" + currency
				+ ", count=" + count + ", price=" + price + ", time=" + time + ", orderId=" + orderId
				+ ", payResult=" + payResult + "]";
	}
}
