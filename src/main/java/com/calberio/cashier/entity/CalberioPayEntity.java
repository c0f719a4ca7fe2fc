/*
 * Holds one order as public fields: app and goods ids, goods name, order ids, unit and total
 * prices as strings, count, open id, search id and discount amounts. Defaults are count 1,
 * currency "RMB" and "0" for both discount fields.
 */
package com.calberio.cashier.entity;

public class CalberioPayEntity {
	public String strAppId;
	public String strCalberioGoodsId;
	public String strGoodsName;
	public String strCPOrderId;
	public String strPerPrice;
	public String strTotalPrice;
	public int iCount = 1;
	public String strOpenId;
	public String strSearchId;
	public String strCurrency = "RMB";
	public String strDiscountPrice = "0";
	public String strDiscountTotalPrice = "0";

	/**
	 * Prints every field except strCalberioGoodsId.
	 */
	@Override
	public String toString() {
		return "CalberioPayEntity [strAppId=" + strAppId + ", strGoodsName="
				+ strGoodsName + ", strCPOrderId=" + strCPOrderId
				+ ", strPerPrice=" + strPerPrice + ", strTotalPrice="
				+ strTotalPrice + ", iCount=" + iCount + ", strOpenId="
				+ strOpenId + ", strSearchId=" + strSearchId + ", strCurrency="
				+ strCurrency + ", strDiscountPrice=" + strDiscountPrice
				+ ", strDiscountToTalPrice=" + strDiscountTotalPrice + "]";
	}

}
