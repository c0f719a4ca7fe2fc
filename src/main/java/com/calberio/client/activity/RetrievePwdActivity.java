/*
 * Runs a two-step password reset by SMS: the user requests a code for a phone number, checks it,
 * then submits a new password on a second panel revealed by a slide animation. All three requests
 * go through the LoginManager singleton with asynchronous listeners. A successful code request
 * starts a once-a-second countdown on mhandler that blocks further requests, a correct code swaps
 * the panels, and a successful password change marks the user for re-login, clears stored info and
 * finishes.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnCheckVerifyCodeListener;
import com.renmevex.client.user.OnRequestSMSVerificationCodeListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class RetrievePwdActivity extends GDActivity implements OnClickListener {
	
	/**
	 * Static, so one countdown value is shared by every instance; changeBtnStatus resets it to 120
	 * and the posted runnable counts it down.
	 */
	private static int secondsLeft = 60 * 2;
	private Button mBtnRefer;
	private Button mBtnGetVerify;
	private Button mBtnReferNewPwd;
	private EditText mEtPhoneNumber;
	private EditText mEtVerifyNumber;
	private EditText mEtNewPwd;
	private ViewGroup mLayoutVerify;
	private ViewGroup mLayoutNewpwd;
	/**
	 * False from a successful code request until the countdown ends; tapping get-code while false
	 * only shows a toast.
	 */
	private boolean isGetVerifyEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.activity_change_telephone);

		setTitle(R.string.retrieve_pwd);
		
		initView();
	}

	private void initView() {
		mBtnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		
		mBtnRefer = (Button) findViewById(R.id.btn_refer);
		
		mBtnReferNewPwd = (Button) findViewById(R.id.btn_refer_pwd);
		
		mEtNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
		
		mEtPhoneNumber = (EditText) findViewById(R.id.edit_account);
		
		mEtVerifyNumber = (EditText) findViewById(R.id.edit_verify_number);
		
		mLayoutVerify = (ViewGroup) findViewById(R.id.layout_verify);
		
		mLayoutNewpwd = (ViewGroup) findViewById(R.id.layout_new_pwd);
		
		mBtnRefer.setText(R.string.next_step);
		mLayoutVerify.setVisibility(View.VISIBLE);
		// The new-password panel starts INVISIBLE, keeping its layout space until changeLayout
		// reveals it.
		mLayoutNewpwd.setVisibility(View.INVISIBLE);
		
		mBtnGetVerify.setOnClickListener(this);
		mBtnRefer.setOnClickListener(this);
		mBtnReferNewPwd.setOnClickListener(this);
	
		
	}
	
	Animation anim_left_out;
	Animation anim_right_in;
	/**
	 * Hides the verify panel at once while its slide-out plays, then on that animation's end
	 * slides in and shows the password panel; both animations are reloaded on each call.
	 */
	public void changeLayout() {
		anim_left_out = AnimationUtils.loadAnimation(this, R.anim.translate_left_out);
		anim_right_in = AnimationUtils.loadAnimation(this, R.anim.translate_right_in);
		
		mLayoutVerify.setVisibility(View.GONE);
		mLayoutVerify.startAnimation(anim_left_out);
		anim_left_out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutNewpwd.startAnimation(anim_right_in);
				mLayoutNewpwd.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Handles no message types; it only runs the countdown runnable, and onDestroy clears its
	 * queue.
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
	protected void onResume() {
		super.onResume();
		
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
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
		// Clearing all callbacks stops the reposting countdown so it no longer updates the button
		// after the screen is destroyed.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click; only the code is trimmed, so the phone and
		// password are used as typed.
		String PhoneNum = mEtPhoneNumber.getText().toString();
		String verifyCode = mEtVerifyNumber.getText().toString().trim();
		String newPwd = mEtNewPwd.getText().toString();
		
		switch (v.getId()) {
		case R.id.btn_refer:
			// Needs at least six characters; for example "12345" is refused with a toast and no
			// request is sent.
			if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() >= 6) {
				checkVerifyCode(PhoneNum, verifyCode);
			} else {
				Toast.makeText(getApplicationContext(), R.string.please_enter_confirm_code, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_get_verify:
			// The phone format is checked first, so an invalid number shows its own toast even
			// during the countdown.
			if (Utils.isLegalPhoneNumber(PhoneNum)) {
				if (isGetVerifyEnable) {
					requestVerifyNumber(PhoneNum);
				} else {
					Toast.makeText(getApplicationContext(), R.string.try_again_later, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.please_enter_correct_phone_number, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_refer_pwd:
			// The password step sends the current phone and code fields, so they must still hold
			// the values that passed the check.
			if (!TextUtils.isEmpty(newPwd) && newPwd.length() >= 6) {
				referNewpwd(PhoneNum, verifyCode, newPwd);
			} else {
 				Toast.makeText(getApplicationContext(), R.string.set_pwd, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void referNewpwd(String phoneNum, String verifyCode, String pwd) {
		LoginManager.getInstance(getApplicationContext()).asynSetNewPwdByVerifycode(CalberioApplication.URL_LOGIN, phoneNum, verifyCode, pwd,
				CalberioApplication.LOGIN_CER_PATH, new OnCheckVerifyCodeListener() {
					@Override
					public void OnCheckVerifyCode(ResponseGeneralEntity responseEntity) {
						// On status 1 the user is flagged to log in again and stored info is
						// cleared before finishing; any other status shows the message for its
						// error code.
						if(responseEntity.getStatus() == 1) {
							Toast.makeText(getApplicationContext(), R.string.new_pwd_correct, Toast.LENGTH_LONG).show();
							UserHelper.getInstance().setShouldRelogin(true);
							UserHelper.getInstance().clearInfo();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(responseEntity.getErrCode(), RetrievePwdActivity.this), Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	public void changeBtnStatus() {
		isGetVerifyEnable = false;
		secondsLeft = 2 * 60;
		// Example: after the reset to 120 the first run shows "120 S" and leaves 119; the 120th
		// run shows "1 S" and leaves 0, and the next run one second later restores the button,
		// about two minutes in all.
		mhandler.post(new Runnable() {

			@Override
			public void run() {
				if (secondsLeft > 0) {
					// Post-decrement shows the current value, then lowers it; each run reposts
					// itself one second later until the else branch stops reposting.
					mBtnGetVerify.setText(secondsLeft-- + " S");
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

	private void checkVerifyCode(String phoneNum, String verifycode) {
		LoginManager.getInstance(getApplicationContext()).asynCheckVerifyCodeToFindPwd(CalberioApplication.URL_LOGIN, phoneNum, verifycode, CalberioApplication.LOGIN_CER_PATH, new OnCheckVerifyCodeListener() {

			@Override
			public void OnCheckVerifyCode(ResponseGeneralEntity responseGeneralEntity) {
				if(responseGeneralEntity.getStatus() == 1) {
					Toast.makeText(getApplicationContext(), R.string.confirm_code_correct, Toast.LENGTH_LONG).show();
					// Only a correct code moves on to the password panel; a wrong one keeps the
					// verify panel.
					changeLayout();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(responseGeneralEntity.getErrCode(), RetrievePwdActivity.this), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
	
	private void requestVerifyNumber(String phoneNumber) {
		LoginManager.getInstance(getApplicationContext()).asynRequestSMSVerificationCodeToFindPwd(CalberioApplication.URL_LOGIN, phoneNumber, CalberioApplication.LOGIN_CER_PATH, new RequestVerificationCodeListener(this));
	}

	/**
	 * Holds the activity through a soft reference so a pending request does not keep the screen
	 * strongly reachable; if the reference has been cleared, the result is dropped.
	 */
	static class RequestVerificationCodeListener implements OnRequestSMSVerificationCodeListener {
		private Reference<RetrievePwdActivity> mActivityRef;
		public RequestVerificationCodeListener(RetrievePwdActivity activity) {
			mActivityRef = new SoftReference<RetrievePwdActivity>(activity);
		}

		@Override
		public void onRequestSMSVerificationCode(ResponseGeneralEntity responseGeneralEntity) {
			RetrievePwdActivity activity = mActivityRef.get();
			if (activity != null) {
				if (responseGeneralEntity.getStatus() == 1) {
					Toast.makeText(activity.getApplicationContext(), R.string.confirm_code_sended, Toast.LENGTH_LONG).show();
					// The countdown starts only after the server reports success, so a failed
					// request leaves get-code usable.
					activity.changeBtnStatus();
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(responseGeneralEntity.getErrCode(), activity), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
