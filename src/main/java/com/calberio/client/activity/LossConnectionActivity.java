/*
 * Shows a lost-connection prompt with two buttons. Reconnect asks DeviceManager to check the last
 * connected device's state when Wi-Fi is available, then closes. Cancel broadcasts a finish action
 * and closes a moment later. The screen registers as a DeviceConnectListener in onResume and
 * removes itself in onDestroy, and every close goes through finish so it plays this screen's own
 * exit animation.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.calberio.client.utils.DeviceHelper;
import com.calberio.client.utils.WifiHelper;

public class LossConnectionActivity extends Activity implements View.OnClickListener,DeviceConnectListener {

	private Button btnConnect ;
	private Button btnCancel;

	private DeviceManager mDeviceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_loss_connection);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDeviceManager.addDeviceConnectListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDeviceManager.removeDeviceConnectListener(this);
	}

	private void initView() {
		btnConnect = (Button) findViewById(R.id.alert_ok_btn);
		btnCancel = (Button) findViewById(R.id.alert_cancel_btn);

		btnConnect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Set in initView, so onResume and onDestroy, which run after onCreate, can use it.
		mDeviceManager = DeviceManager.getInstance(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.alert_ok_btn:
			// Cancel is disabled first, and the screen closes right away whether or not Wi-Fi
			// allowed the state check to start.
			btnCancel.setClickable(false);
			if(WifiHelper.isWifiAvailable(this))
				mDeviceManager.checkDeviceState(DeviceHelper.getLastConnectedDevice(LossConnectionActivity.this));
			finish();
			break;
		case R.id.alert_cancel_btn:
			sendBroadcast(new Intent("com.renmevex.finishautoconfig.action"));

			// The broadcast goes out first and finish runs 250 ms later on a Handler bound to the
			// main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 250);

			break;
		}
	}
	@Override
	public void finish() {
		// Overridden so both buttons' exits use the loss_connect animations instead of the default
		// transition.
		super.finish();
		overridePendingTransition(R.anim.loss_connect_activity_in,R.anim.loss_connect_activity_out);
	}

	@Override
	public void disconnectSucceed(DeviceEntity device) {

	}

	@Override
	public void startConnection(DeviceEntity device) {

	}

	@Override
	public void connectionsucceed(DeviceEntity device) {

	}

	@Override
	public void lossConnection(DeviceEntity device, int state) {
	}

	@Override
	public void connectingTimeout(DeviceEntity deviceEntity, Object customObj) {
	}

	@Override
	public void checkDeviceStateResult(DeviceEntity device) {

	}

}
