/*
 * Demo screen that starts a test payment when its pay button is clicked and shows the result code
 * that comes back. The order is a JSON object of string fields, passed to
 * PayCashierEngine.startPay with a callback that writes the code into the TextView.
 */
package com.calberio.cashier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmevex.cashier.R;
import com.calberio.cashier.PayCashierEngine;
import com.calberio.cashier.callback.CalberioCashierCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	
	public TextView tvPayCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		tvPayCallBack = (TextView) findViewById(R.id.tv_pay_callback);
		
		((Button)findViewById(R.id.btn_pay)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the previous result so an old code isn't taken for this attempt's.
				tvPayCallBack.setText("");
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("AppId", "AppId");
					jsonObject.put("GoodName", "辣椒支付收银台测试");
					// The current time in milliseconds gives each click its own order id, as long
					// as clicks are at least a millisecond apart.
					jsonObject.put("CPOrderId", System.currentTimeMillis() + "");
					// Prices are passed as strings, not numbers: a total of 2 and a per-unit price
					// of 1.
					jsonObject.put("TotalPrice", "2");
					jsonObject.put("PerPrice", "1");
					jsonObject.put("OpenId", "OpenId");
					jsonObject.put("SearchId", "121");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                PayCashierEngine.startPay(MainActivity.this, jsonObject.toString(), new CalberioCashierCallBack() {
                    @Override
                    public void onPayResult(int resultCode) {
                        // Runs after the payment event has been recorded, just before the payment
                        // screen is destroyed.
                        tvPayCallBack.setText("resultCode = " + resultCode);
                    }
                });
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back ends the whole process rather than only this activity, so the static payment
			// state is lost with it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
