/*
 * Unbinds the user's phone number, which arrives in the intent extra "phone" and is shown
 * read-only. "Get verify" requests an SMS code with the session key and secret; on success it
 * starts a 120-second countdown that blocks further requests. "Refer" checks the number and a
 * 6-character code, then calls the bind-phone operation. On success it clears a preference flag,
 * opens BindTelephoneActivity and finishes. Both callbacks reach the activity through soft
 * references and do nothing if it has been cleared.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnBindPhoneListener;
import com.renmevex.client.user.OnRequestSMSVerificationCodeListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class UnbindTelephoneActivity extends GDActivity implements View.OnClickListener{
	private Button mBtnGetVerify;
	private Button mBtnRefer;
	private EditText mEtPhoneNumber;
	private EditText mEtVerifyNumber;
	private String phoneNum;
	/**
	 * False while the countdown runs, so a tap on "get verify" shows a try-later toast instead of
	 * sending a new request.
	 */
	private boolean isGetVerifyEnable = true;// 解决验证码倒计时和获取验证码功能重合的问题
	/**
	 * Static, so the value is shared by all instances. It is reset to 120 at each countdown start.
	 */
	private static int secondsLeft = 120;
	 /**
	  * Handles no messages. It exists to run the countdown runnable on the main thread, and
	  * onDestroy clears it.
	  */
	 private Handler mhandler = new Handler() {
		    public void handleMessage(Message msg) {
		      switch (msg.what) {
		      default:
		        break;
		      }

		    }
		  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_change_telephone);
		setTitle(R.string.unbind_telephone);
		phoneNum = getIntent().getStringExtra("phone");
		initView();
	}

	private void initView() {
		mBtnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		mBtnRefer = (Button) findViewById(R.id.btn_refer);
		
		mEtPhoneNumber = (EditText) findViewById(R.id.edit_account);
		mEtVerifyNumber = (EditText) findViewById(R.id.edit_verify_number);
		mEtPhoneNumber.setEnabled(false);
		mEtPhoneNumber.setText(phoneNum);
		mBtnGetVerify.setOnClickListener(this);
		mBtnRefer.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the self-reposting countdown so it cannot touch the button after the screen is
		// gone.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String phoneNum = mEtPhoneNumber.getText().toString();// 手机号码
		String verifyCode = mEtVerifyNumber.getText().toString().trim();// 验证码
		switch (v.getId()) {
		case R.id.btn_get_verify:
			// Both buttons first check the number's format and show the same warning on failure.
			if (!Utils.isLegalPhoneNumber(phoneNum)) {
				Toast.makeText(getApplicationContext(),
						R.string.warning_phone, Toast.LENGTH_LONG).show();
			} else {
				if (isGetVerifyEnable) {
					this.requestVerifyNumber(phoneNum);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.tryit_later, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_refer:
			if (!Utils.isLegalPhoneNumber(phoneNum)) {
				Toast.makeText(getApplicationContext(),
						R.string.warning_phone, Toast.LENGTH_LONG).show();
			} else {
				// The code is trimmed and must be exactly 6 characters; for example, "12345" is
				// rejected before any request is made.
				if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
					Toast.makeText(getApplicationContext(),
							R.string.warning_verify_code, Toast.LENGTH_LONG)
							.show();
				} else {
					this.unbindPhoneNumber(phoneNum, verifyCode);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called from the SMS callback after a successful request.
	 */
	public void changeBtnStatus() {
		isGetVerifyEnable = false;
		secondsLeft = 120;
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				// Posts itself again every 1000 ms, showing the value before decrementing it. The
				// labels run from "120 S" down to "1 S", and the next tick restores the button and
				// re-enables requests.
				if (secondsLeft > 0) {
					mBtnGetVerify.setText((secondsLeft--) + " S");
					mhandler.postDelayed(this, 1000);
					mBtnGetVerify.setClickable(false);
                    mBtnGetVerify.setBackgroundColor(Color.parseColor("#d1cccccc"));
				} else {
					mBtnGetVerify.setText(R.string.get_verify_number);
					isGetVerifyEnable = true;
					mBtnGetVerify.setClickable(true);
					mBtnGetVerify.setBackgroundResource(R.drawable.btn_get_verify);
				}
			}

		});

	}
	
	private void unbindPhoneNumber(String phoneNum, String verifyCode) {
		// The user's session key and secret come from UserHelper. The result arrives in
		// BindPhoneListener.
		LoginManager.getInstance(getApplicationContext())
				.asynOperateBindPhoneBySession(
						CalberioApplication.URL_RESOURCE,
						UserHelper.getInstance().getUserKey(),
						UserHelper.getInstance().getUserSecret(), phoneNum,
						verifyCode, 3,
						CalberioApplication.LOGIN_CER_PATH,
						new BindPhoneListener(this), null);
	}

	private void requestVerifyNumber(String phoneNum) {
		LoginManager
				.getInstance(getApplicationContext())
				.asynRequestSMSVerificationCodeBySession(
						CalberioApplication.URL_RESOURCE,
						UserHelper.getInstance().getUserKey(),
						UserHelper.getInstance().getUserSecret(), "",
						2,
						CalberioApplication.LOGIN_CER_PATH,
						new RequestVerificationCodeListener(this));
	}

	/**
	 * Holds the activity only through a SoftReference, so a pending request does not keep it
	 * strongly reachable. If the reference has been cleared, the callback does nothing.
	 */
	static class RequestVerificationCodeListener implements OnRequestSMSVerificationCodeListener {
		private Reference<UnbindTelephoneActivity> mActivityRef;

		public RequestVerificationCodeListener(
				UnbindTelephoneActivity activity) {
			mActivityRef = new SoftReference<UnbindTelephoneActivity>(activity);
		}

		@Override
		public void onRequestSMSVerificationCode(ResponseGeneralEntity responseGeneralEntity) {
			UnbindTelephoneActivity activity = mActivityRef.get();
			if (activity != null) {
				// Status 1 means success and starts the countdown. Any other status shows the
				// error text from ErrorCode.errorMsg for the returned code.
				if (responseGeneralEntity.getStatus() == 1) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.send_verifycode_success, Toast.LENGTH_LONG)
							.show();
					activity.changeBtnStatus();
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.colon_error)
									+ ErrorCode.errorMsg(
											responseGeneralEntity.getErrCode(),
											activity), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
	
	static class BindPhoneListener implements OnBindPhoneListener {
		private Reference<UnbindTelephoneActivity> mActivityRef;

		public BindPhoneListener(UnbindTelephoneActivity activity) {
			mActivityRef = new SoftReference<UnbindTelephoneActivity>(activity);
		}

		@Override
		public void onBindingPhone(ResponseGeneralEntity entity, Object arg1) {
			UnbindTelephoneActivity activity = mActivityRef.get();
			if (activity != null) {
				if (entity.getStatus() == 1) {
					// On success, stores false under "taskBindPhoneFirst" before moving to the
					// bind screen and closing this one.
					SavePreferencesData savePreferencesData = SavePreferencesData.getSavePreferencesData(activity);
					savePreferencesData.putBooleanData("taskBindPhoneFirst", false);
					activity.startActivity(new Intent(activity, BindTelephoneActivity.class));
					activity.finish();
				} else {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.colon_error)
									+ ErrorCode.errorMsg(entity.getErrCode(),
											activity), Toast.LENGTH_LONG).show();
				}

			}
		}
	}
}
