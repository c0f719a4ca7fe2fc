/*
 * Stand-in for the old WeChat SDK (README, "Stand-ins"): a pay request, filled from the
 * pay server's pre-order.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
