/*
 * Activity that adds no members; all behavior comes from WXCallbackActivity.
 */
package com.renmevex.client.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
