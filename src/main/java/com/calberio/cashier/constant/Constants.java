/*
 * Shared constants: pay result codes 0 to 7, the WeChat app id that HttpCenter sends as "appid",
 * and the payment endpoint URL.
 */
package com.calberio.cashier.constant;

public class Constants {
	
	public static final int PAY_CODE_SUCCESS = 0;
    public static final int PAY_CODE_FAIL = 1;
    public static final int PAY_CODE_CANCEL = 2;
    public static final int PAY_CODE_FINISH = 3;
    public static final int PAY_CODE_INIT_FAILED = 4;
    public static final int PAY_CODE_WECHAT_NOT_EXIST = 5;
    public static final int PAY_CODE_ERROR_PARAM = 6;
    public static final int PAY_CODE_PROCESSING = 7;
    
    public static final String WXAPP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * This field is not final, so it can be reassigned at runtime; every HttpCenter request posts
     * to whatever value it holds.
     */
    public static String CALBERIO_BASE_PAY_URL = "http://pay.vendor.example/index/pay/index";
    
}
