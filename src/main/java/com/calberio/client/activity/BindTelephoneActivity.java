/*
 * Binds a phone number to the logged-in user. The user's input is validated first, then an SMS
 * code is requested through LoginManager, which starts a 120-second countdown on the request
 * button. The number and code are then submitted for binding. Each async result goes to a static
 * nested listener holding a soft reference to the activity, and every listener checks that the
 * reference is still set before touching the UI. A successful bind asks for fresh user info; the
 * listener for that stores it in UserHelper and closes the screen. A successful bind also reports
 * a one-time level task, guarded by a preference flag.
 */
package com.calberio.client.activity;

import android.app.Activity;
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
import com.renmevex.client.user.OnGetUserinfoListener;
import com.renmevex.client.user.OnRequestSMSVerificationCodeListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import greendroid.app.GDActivity;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class BindTelephoneActivity extends GDActivity implements View.OnClickListener{

	private EditText mEtPhoneNumber;
	private EditText mEtVerifyNumber; 
	private Button mBtnGetVerify;
	/**
	 * Static, so every instance of this activity shares one countdown value; changeBtnStatus
	 * resets it to 120 before each countdown.
	 */
	private static int secondsLeft = 120;
	/**
	 * Set false by changeBtnStatus and back to true only when the countdown reaches zero; onClick
	 * checks it before sending another code request.
	 */
	private boolean isGetVerifyEnable = true;
	private Button mBtnRefer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_change_telephone);
		setTitle(R.string.bind_telephone);
		initView();
	}

	private void initView() {
		mBtnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		mBtnRefer = (Button) findViewById(R.id.btn_refer);
		mEtPhoneNumber = (EditText) findViewById(R.id.edit_account);
		mEtVerifyNumber = (EditText) findViewById(R.id.edit_verify_number);
		mBtnGetVerify.setOnClickListener(this);
		mBtnRefer.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume broadcasts a start-timer intent; onStop sends the stop intent only when
		// isAppOnForeground returns false.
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
		// Clears the pending countdown Runnable so it stops re-posting itself and updating the
		// button after the activity is gone.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, whichever button was pressed; for
		// example " 123456 " becomes "123456".
		String phoneNum = mEtPhoneNumber.getText().toString().trim();
		String verifyCode = mEtVerifyNumber.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_get_verify:	//请求验证码
			if (!Utils.isLegalPhoneNumber(phoneNum)) {
				Toast.makeText(getApplicationContext(), R.string.warning_phone, Toast.LENGTH_LONG).show();
			}else{
				// While a countdown runs, a click shows a try-later toast instead of sending a
				// second code request.
				if (isGetVerifyEnable) {
					requestVerifyNumber(phoneNum);
				}else{
					Toast.makeText(getApplicationContext(), R.string.tryit_later, Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.btn_refer:     //验证请求
			if (!Utils.isLegalPhoneNumber(phoneNum)) {
				Toast.makeText(getApplicationContext(), R.string.warning_phone, Toast.LENGTH_LONG).show();
			}else{
				// After trimming, the code must be exactly six characters; "12345" or an empty
				// field only shows a warning.
				if (TextUtils.isEmpty(verifyCode) || verifyCode.length()!= 6) {
					Toast.makeText(getApplicationContext(), R.string.warning_verify_code, Toast.LENGTH_LONG).show();
				}else{
					bindPhoneNumber(phoneNum,verifyCode);
				}
			}
			break;
		}
	}
	
	
	/**
	 * Created with the looper of the thread that builds the activity and used only to schedule the
	 * countdown; handleMessage acts on no message type.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	/**
	 * Called by RequestVerificationCodeListener after a code is sent. The first run shows "120 S"
	 * and leaves 119. Each tick re-posts one second later, so after 120 ticks the value is 0 and
	 * the else branch restores the button.
	 */
	public void changeBtnStatus(){
		isGetVerifyEnable = false;
		secondsLeft = 120;
		// Countdown: re-posts itself every second until the button is enabled again
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				if (secondsLeft>0) {
					// The post-decrement shows the current value, then lowers it for the next
					// tick.
					mBtnGetVerify.setText(secondsLeft-- +" S");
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
	/**
	 * The outcome arrives asynchronously in BindPhoneListener, not as a return value.
	 */
	private void bindPhoneNumber(String phoneNum, String verifyNum){
		LoginManager.getInstance(getApplicationContext()).asynOperateBindPhoneBySession(CalberioApplication.URL_RESOURCE, 
				UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), phoneNum, verifyNum, 
				1,CalberioApplication.LOGIN_CER_PATH, new BindPhoneListener(this), null);
	}
	
	/**
	 * The soft reference lets the activity be collected while the request is pending; each
	 * callback then does nothing for the UI if the reference is cleared.
	 */
	static class BindPhoneListener implements OnBindPhoneListener{
		Reference<BindTelephoneActivity> mActivityRef;
		
		public BindPhoneListener(BindTelephoneActivity activity) {
			mActivityRef = new SoftReference<BindTelephoneActivity>(activity);
		}
		
		@Override
		public void onBindingPhone(ResponseGeneralEntity responseEntity,
				Object arg1) {
			BindTelephoneActivity activity = mActivityRef.get();
			if (activity!=null) {
				// A status of 1 is treated as success; any other status shows the text that
				// ErrorCode maps from the error code.
				if (responseEntity.getStatus() == 1) {
					Toast.makeText(activity.getApplicationContext(), R.string.bind_phone_success, Toast.LENGTH_LONG).show();
					LoginManager.getInstance(activity).asynRequestUserInfo(CalberioApplication.URL_RESOURCE, 
							UserHelper.getInstance().getUserKey(), 
							UserHelper.getInstance().getUserSecret(), 
							CalberioApplication.LOGIN_CER_PATH, new GetUserinfo(activity));
					// The default of true makes the first successful bind report the task. The
					// flag is cleared before reporting, so later binds never report again, even if
					// this report fails.
					if (SavePreferencesData.getSavePreferencesData(activity).getBooleanData("taskBindPhoneFirst", true)) {
						SavePreferencesData.getSavePreferencesData(activity).putBooleanData("taskBindPhoneFirst", false);
						reportBindPhoneTask();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(responseEntity.getErrCode(), activity), Toast.LENGTH_LONG).show();
				}
			}
		}
		private void reportBindPhoneTask(){
			/*等级任务 绑定手机*/
			LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 6, 2,
					new LevelManager.ReportTaskListener() {
						@Override
						public void onReportResult(int status, TaskInfoEntity taskinfo, int level) {
							// The level is stored whenever the report succeeds, but the experience
							// toast appears only while the activity still exists.
							if (status ==1) {
									BindTelephoneActivity activity = mActivityRef.get();
									if (activity != null) {
										Toast.makeText(activity, activity.getResources().getString(R.string.experience_add) + taskinfo.getExperience(), Toast.LENGTH_SHORT).show();
									}
									UserHelper.getInstance().setLevel(level);
							}
						}
			});
		}
	}
	
	/**
	 * Holds any Activity, but finish is called only when that activity is a BindTelephoneActivity.
	 */
	static class GetUserinfo implements OnGetUserinfoListener{
		private Reference<Activity> activityRef;
		
		public GetUserinfo(Activity activity) {
			activityRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void onGetUserinfo(ResponseGeneralEntity status,
				UserInfoEntity userinfo) {
			Activity activity = activityRef.get();
			// This log runs before the activity check, so it runs even after the activity has been
			// collected.
			Log.d("ddp", "onGetUserinfo--ResponseGeneralEntity--"+status.toString());
			if (activity!=null) {
				if (1 == status.getStatus()) {
					Log.d("ddp", "onGetUserinfo--UserInfoEntity--"+userinfo.toString());
					// UserHelper gets the whole entity plus its head image URL and user name
					// before the screen closes.
					UserHelper.getInstance().setUserinfo(userinfo);
					UserHelper.getInstance().setHeadImgUrl(userinfo.getHeadImgUrl());
					UserHelper.getInstance().setUserName(userinfo.getUserName());
					if (activity instanceof BindTelephoneActivity) {
						activity.finish();
					}
				}
			}
		}
		
	}

	/**
	 * The result goes to RequestVerificationCodeListener, which starts the countdown only on
	 * success.
	 */
	private void requestVerifyNumber(String phoneNumber) {
		LoginManager.getInstance(getApplicationContext()).asynRequestSMSVerificationCodeBySession(CalberioApplication.URL_RESOURCE, 
				UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), phoneNumber, 
				1,CalberioApplication.LOGIN_CER_PATH, new RequestVerificationCodeListener(this));
	}
	
	static class RequestVerificationCodeListener implements OnRequestSMSVerificationCodeListener{
		private Reference<BindTelephoneActivity> mActivityRef;
		
		public RequestVerificationCodeListener(BindTelephoneActivity activity) {
			mActivityRef = new SoftReference<BindTelephoneActivity>(activity);
		}

		@Override
		public void onRequestSMSVerificationCode(ResponseGeneralEntity resonseEntity) {
			BindTelephoneActivity activity = mActivityRef.get();
			if (activity!=null) {
				if (resonseEntity.getStatus() == 1) {
					Toast.makeText(activity.getApplicationContext(), R.string.send_verifycode_success, Toast.LENGTH_LONG).show();
					// A failed request leaves the button enabled, so the user can retry at once.
					activity.changeBtnStatus();
				} else {
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.send_verifycode_failed) + ErrorCode.errorMsg(resonseEntity.getErrCode(), activity), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
}
