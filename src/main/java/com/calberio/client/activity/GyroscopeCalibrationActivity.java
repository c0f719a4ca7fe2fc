/*
 * Runs a ten-second gyroscope calibration. A button click resets the countdown, starts correction
 * in GyroscopeSensorManager and, if a device is connected, sends calibration message 1 to its IP.
 * mHandler ticks once a second and calls stopCorrect when the count reaches 0. During correction
 * the CorrectListener moves a dot inside a round view, and on a result it sends 0 for a pass or -1
 * for a failure and shows a toast. Sensor registration starts one second after onCreate, is undone
 * in onPause and is redone in onResume only after a pause.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.autoconfig.tg.GyroscopeSensorManager;
import com.calberio.autoconfig.tg.IGravitySensorCallBack;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class GyroscopeCalibrationActivity extends GDActivity {
	/**
	 * Seconds left in the countdown; it is reset to 10 on each click.
	 */
	private int Times = 10;
	private TextView mTimingV;
	private ViewGroup mRoundV;
	private ImageView mHotDotV;

	private GyroscopeSensorManager mGravitySensorListener;
	private GyroscopeSensorManager.CorrectListener mCorrectListener;
	private boolean mPaused;

	private int roundW;
	private int roundH;
	private int dotW;
	private int dotH;
	private RelativeLayout.LayoutParams dotLP;

	/**
	 * Each message decrements the count and then displays it. Starting from 10, the tenth message
	 * shows 0 and calls stopCorrect, about ten seconds after the click.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Times--;
			mTimingV.setText(String.valueOf(Times));

			if (Times > 0) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mGravitySensorListener.stopCorrect();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.activity_gyroscope_calibration);

		mTimingV = (TextView) findViewById(R.id.calibration_timing);
		mRoundV = (ViewGroup) findViewById(R.id.calibration_round);
		mHotDotV = (ImageView) findViewById(R.id.calibration_hot_dot);
		dotLP = (RelativeLayout.LayoutParams) mHotDotV.getLayoutParams();

		ViewTreeObserver vto = mRoundV.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener is removed so sizes are captured only once. Until the first layout,
				// roundW, roundH, dotW and dotH stay 0.
				mRoundV.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				roundW = mRoundV.getWidth();
				roundH = mRoundV.getHeight();

				dotW = mHotDotV.getWidth();
				dotH = mHotDotV.getHeight();

				TL.d(CalberioApplication.TAG3, "mRoundV w:" + mRoundV.getWidth() + ", h:" + mRoundV.getHeight());
				TL.d(CalberioApplication.TAG3, "mHotDotV w:" + mHotDotV.getWidth() + ", h:" + mHotDotV.getHeight());
			}
		});

		// All three sensor callbacks are empty; only the CorrectListener below drives the screen.
		mGravitySensorListener = GyroscopeSensorManager.getInstance(getApplicationContext(), new IGravitySensorCallBack() {

			@Override
			public void onSendEvent(int code) {

			}

			@Override
			public void onXY(float x, float y) {
			}

			@Override
			public void getXY(float x, float y) {
					
			}
		});
		// The listener is also kept in mCorrectListener because onPause clears it from the manager
		// and onResume needs to reattach it.
		mGravitySensorListener.setCorrectListener(mCorrectListener = new GyroscopeSensorManager.CorrectListener() {
			
			@Override
			public void onCorrectResult(boolean isPass, float[] correctValue) {
				if (isPass) {
					if (DeviceManager.isConnected()) {
						RemoteControlManager.getInstance().sendCalibrationMsg(DeviceManager.getConnectedDevice().getIpAddress(), 0);
					}
					Toast.makeText(GyroscopeCalibrationActivity.this, R.string.calibrate_pass, Toast.LENGTH_LONG).show();
				}
				else {
					if (DeviceManager.isConnected()) {
						RemoteControlManager.getInstance().sendCalibrationMsg(DeviceManager.getConnectedDevice().getIpAddress(), -1);
					}
					Toast.makeText(GyroscopeCalibrationActivity.this, R.string.calibrate_failed, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onCorrectProcess(int step, float[] lastCorrect, float[] currCorrect) {
				// x comes from index 0 and y from index 2, scaled by 100 and truncated. For
				// example, with roundW 400, dotW 40 and currCorrect[0] 0.35, tmpX is 35 and
				// leftMargin is 200 - 20 + 35 = 215, kept within 0 to 360.
				int tmpX = (int) (currCorrect[0] * 100);
				int tmpY = (int) (currCorrect[2] * 100);
				
				// 以圆心为基准放置热点，再加上校准偏移
				dotLP.leftMargin = (roundW >> 1) - (dotW >> 1) + tmpX;
				dotLP.topMargin = (roundH >> 1) - (dotH >> 1) + tmpY;
				
				if (dotLP.leftMargin < 0) {
					dotLP.leftMargin = 0;
				}
				else if (dotLP.leftMargin > (roundW - dotW)) {
					dotLP.leftMargin = roundW - dotW;
				}
				
				if (dotLP.topMargin < 0) {
					dotLP.topMargin = 0;
				}
				else if (dotLP.topMargin > (roundH - dotH)) {
					dotLP.topMargin = roundH - dotH;
				}
				
				mHotDotV.setLayoutParams(dotLP);
			}
		});
		
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				TL.d("GyroscopeCalibrationActivity", "[GyroscopeCalibrationActivity] GravitySensorListener.registerListener ********");
				mGravitySensorListener.registerListener();
			}
			
		}, 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void CalibrationBtnClicked(View v) {		
		Times = 10;
		mTimingV.setText(String.valueOf(Times));
		// Cancels a countdown that is already running, so a second click restarts it instead of
		// doubling the ticks.
		mHandler.removeMessages(0);

		mGravitySensorListener.startCorrect();
		mHandler.sendEmptyMessageDelayed(0, 1000);
		
		if(DeviceManager.isConnected()) {
			RemoteControlManager.getInstance().sendCalibrationMsg(DeviceManager.getConnectedDevice().getIpAddress(), 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		// Registration happens here only after onPause has run; the first resume relies on the
		// delayed registration set up in onCreate.
		if (mPaused) {
			mPaused = false;
			mGravitySensorListener.setCorrectListener(mCorrectListener);
			mGravitySensorListener.registerListener();
		}
		
		// 每个统计过程都需加这2句
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		// Stops the countdown, then clears the listener before unregistering and stopping
		// correction. onResume restores the listener from mCorrectListener.
		mHandler.removeMessages(0);
		mPaused = true;
		mGravitySensorListener.setCorrectListener(null);
		mGravitySensorListener.unregisterListener();
		mGravitySensorListener.stopCorrect();
		
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same rule as the start broadcast in onResume: the timer is stopped only when the app is
		// no longer in the foreground.
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
