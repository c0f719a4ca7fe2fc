/*
 * Stand-in for the Umeng WeChat callback screen (com.umeng.weixin.callback), the base of the
 * app's wxapi.WXEntryActivity. WeChat starts it with a reply; there is no WeChat here, so it
 * has nothing to hand on and closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
