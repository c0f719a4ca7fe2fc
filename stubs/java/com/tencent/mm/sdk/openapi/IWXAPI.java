/*
 * Stand-in for the old WeChat SDK (README, "Stand-ins"): the WeChat app's handle, with the
 * members the cashier calls. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean sendReq(PayReq req);
}
