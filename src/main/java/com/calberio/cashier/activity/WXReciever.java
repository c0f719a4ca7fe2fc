/*
 * On every broadcast it receives, creates a WeChat API object with no preset app id and registers
 * the given app id string through it.
 */
package com.calberio.cashier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.cashier.util.LogUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 LogUtil.i("WXReciever onReceive..........");
		// 将该app注册到微信
		WXAPIFactory.createWXAPI(context,null).registerApp("YOUR_WECHAT_APP_ID");
	}

}
