/*
 * Registers a user by phone number. The user requests an SMS code, then enters the code and a
 * password, and the phone is bound on the server. On success the activity logs in with the same
 * phone and password, stores the session, fetches user info and opens the user center. Control
 * runs from the shared click listener through requestBindPhone, AutoLogin, mOnLoginListener and
 * asynRequestUserInfo, each step starting in the callback of the one before. The countdown state
 * (secondsLeft, isGetVerifyEnable) is shared between the code-request callback and the get-code
 * click, and one lazily created waiting dialog serves both network requests.
 */
package com.calberio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnBindPhoneListener;
import com.renmevex.client.user.OnGetUserinfoListener;
import com.renmevex.client.user.OnLoginListener;
import com.renmevex.client.user.OnRequestSMSVerificationCodeListener;
import com.renmevex.client.user.OnUploadChannelKeyListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.ResponseLoginEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.calberio.client.view.AppServiceAlertDialog;
import com.calberio.client.view.WaitingAlertDialog;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.util.regex.Pattern;

public class PhoneRegisterActivity extends GDActivity {

	private EditText mEtPhoneNum;
	private EditText mEtVerufyCode;
	private EditText mEtPwd;
	private Button mBtnGetVerify;
	private Button mBtnRegister;
	private ImageView mBtnShowPwd;
	private WaitingAlertDialog mWaitingAlertDialog;
	/**
	 * Being static, this value is shared by every instance of the activity. Each successful code
	 * request resets it to 120.
	 */
	private static int secondsLeft = 120;
	/**
	 * Set to false while the resend countdown runs. The get-code click checks it and shows a
	 * try-later toast instead of sending another request.
	 */
	private boolean isGetVerifyEnable = true;
	private boolean isShowPwd = false;
	private AppServiceAlertDialog appServiceDialog;
  private SavePreferencesData savePreferencesData;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
	 * posted countdown runnable runs on the UI thread and can touch views. handleMessage does
	 * nothing with any message, so the handler is only used to post runnables.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	/**
	 * One listener serves the four views registered in initView and dispatches on the view id.
	 */
	private View.OnClickListener mBtnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_verify:
				// The number must pass Utils.isLegalPhoneNumber before the enabled flag is
				// checked, so an invalid number gets the phone warning even during the countdown.
				if (Utils.isLegalPhoneNumber(mEtPhoneNum.getText().toString())) {
					if (isGetVerifyEnable) {
						requestSMSVerificationCode(mEtPhoneNum.getText().toString());
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.tryit_later, Toast.LENGTH_LONG).show();
					}
				} else {
					displayText(R.string.warning_phone);
				}
				break;
			// isShowPwd tracks the current mode. Each click swaps the transformation between plain
			// and masked text and changes the icon to match.
			case R.id.btn_show_pwd:
				if (!isShowPwd) {
					mEtPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					mBtnShowPwd.setImageResource(R.drawable.ic_display_password_yes);
					isShowPwd = true;
				} else {
					mEtPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					mBtnShowPwd.setImageResource(R.drawable.ic_display_password_no);
					isShowPwd = false;
				}
				break;
			case R.id.btn_register:
				final String phoneNum = mEtPhoneNum.getText().toString();
				String verify_num = mEtVerufyCode.getText().toString();
				final String pwd = mEtPwd.getText().toString();
				// Checks run in order and the first failure shows its toast and stops. For
				// example, "1234567" fails the length-8 check, and a 5-digit code fails the
				// exactly-6 check even if the password is valid.
				if (phoneNum.length() < 8) {
					displayText(R.string.warning_phone);
				} else if (verify_num.length() != 6) {
					displayText(R.string.warning_verify_code);
				} else if (!isPwdLegal(pwd)) {
					displayText(R.string.warning_pwd);
				} else {
					requestBindPhone(phoneNum, pwd, verify_num);
				}
				break;
			case R.id.calberio_service:
				showServiceDialog();
				break;
			}
		}
	};
	/**
	 * Receives the result of AutoLogin. Status 1 takes the success path; any other status clears
	 * the stored login and opens LoginActivity.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onLogin(ResponseLoginEntity entity) {
			if(entity.getStatus() == 1) {
			  // The UserHelper setters must run before sendUserInfoToTV, because the JSON is built
			  // from UserHelper.getInstance().getOpenId().
			  savePreferencesData.putBooleanData("never_login", false);
				UserHelper.getInstance().setOpenId(entity.getOpenId());
				UserHelper.getInstance().setUserKey(entity.getUserKey());
				UserHelper.getInstance().setUserSecret(
						entity.getUserSecret());
				UserHelper.getInstance().setHeadImgUrl(
						entity.getHeadImgUrl());
				UserHelper.getInstance().setUserName(entity.getUserName());
        // User info is sent to the connected device's IP address only when DeviceManager reports a
        // connection.
        if (DeviceManager.isConnected()) {
          RemoteControlManager
          .getInstance()
          .sendUserInfoToTV(
              DeviceManager.getConnectedDevice().getIpAddress(),
              UserHelper
                  .buildUserInfoJSON(UserHelper.getInstance()
                      .getOpenId()));
        }
				// Stores the user key and secret under "arg0" and "arg1", sets the "login" flag to
				// 1 and sets "user_flag" to 0.
				savePreferencesData.putStringData("arg0", entity.getUserKey());
        savePreferencesData.putStringData("arg1", entity.getUserSecret());
        savePreferencesData.putIntegerData("login", 1);
        savePreferencesData.putIntegerData("user_flag", 0);
				 // Uploads the connected device's key with the new credentials. The result is only
				 // logged and does not affect the rest of this flow.
				 if (DeviceManager.isConnected()) {
		        LoginManager
		            .getInstance(getApplicationContext())
		            .asynUploadChannelKey(
		                CalberioApplication.URL_RESOURCE,
		                entity.getUserKey(),
		                entity.getUserSecret(),
		                DeviceManager.getConnectedDevice().getKey(),
		                "",
		                CalberioApplication.LOGIN_CER_PATH,
		                new OnUploadChannelKeyListener() {
		                  @Override
		                  public void onUploadChannelKey(
		                      ResponseGeneralEntity entity) {
		                    TL.d(CalberioApplication.TAG3,
		                        "Logined: [asynUploadChannelKey] status:"
		                            + entity.getStatus());
		                  }
		                });
		      }
	        // Reads the key and secret back from UserHelper, so this call depends on the setters
	        // above having run first.
	        LoginManager.getInstance(getApplicationContext()).asynRequestUserInfo(
	                CalberioApplication.URL_RESOURCE, UserHelper.getInstance()
	                .getUserKey(), UserHelper.getInstance()
	                .getUserSecret(), CalberioApplication.LOGIN_CER_PATH,
	                new OnGetUserinfoListener() {

	                    @Override
	                    public void onGetUserinfo(
	                            final ResponseGeneralEntity entity,
	                            UserInfoEntity userinfo) {
	                        // On status 1, stores the user info and replaces the head image URL
	                        // with the one it carries, opens UserCenterActivity, sets result code
	                        // 9999 for the caller and finishes. Otherwise a toast is shown and the
	                        // user stays on this screen.
	                        if (1 == entity.getStatus()) {
	                            UserHelper.getInstance().setUserinfo(userinfo);
	                            UserHelper.getInstance().setHeadImgUrl(
	                                    userinfo.getHeadImgUrl());
	                            startActivity(new Intent(
	                                    PhoneRegisterActivity.this,
	                                    UserCenterActivity.class));
	                            setResult(9999);
	                            finish();
	                        } else {
	                            Toast.makeText(getApplicationContext(),
	                                    R.string.get_userinfo_failed,
	                                    Toast.LENGTH_SHORT).show();
	                        }
	                    }
	                });
			} else {
        // Clears UserHelper and removes the "login" and "arg1" keys while "arg0" is kept.
        // LoginActivity is started without finishing this activity.
        UserHelper.getInstance().clearInfo();
        savePreferencesData.deleteKey("login");
        savePreferencesData.deleteKey("arg1");
        startActivity(new Intent(PhoneRegisterActivity.this,
			        LoginActivity.class));
      }
		
		}
	};
	
	/**
	 * The content is set through GDActivity's action-bar container, so initView can find the views
	 * only after that call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.register);
		setActionBarContentView(R.layout.activity_phone_register);
		initView();
	}
	
	/**
	 * The up button hides the soft keyboard from the focused view before finishing. If no view has
	 * focus, the activity just finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			View focused = getCurrentFocus();
			if (focused != null) {
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the views and listeners. The password starts masked, which matches isShowPwd being
	 * false. savePreferencesData is obtained here and must exist before any login callback uses
	 * it.
	 */
	private void initView() {
		mEtPhoneNum = (EditText) findViewById(R.id.phone_number);
		mEtVerufyCode = (EditText) findViewById(R.id.edit_verify_number);
		mEtPwd = (EditText) findViewById(R.id.edit_pwd);
		mBtnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnShowPwd = (ImageView) findViewById(R.id.btn_show_pwd);
		mEtPwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		findViewById(R.id.btn_register).setOnClickListener(mBtnClicked);
		findViewById(R.id.btn_get_verify).setOnClickListener(mBtnClicked);
		findViewById(R.id.calberio_service).setOnClickListener(mBtnClicked);
		mBtnShowPwd.setOnClickListener(mBtnClicked);
		savePreferencesData = SavePreferencesData.getSavePreferencesData(getApplicationContext());
	}
	
	/**
	 * Accepts 6 to 16 ASCII letters or digits and nothing else. For example, "abc12" fails on
	 * length, "abc123" passes and "abc_123" fails on the underscore.
	 */
	private boolean isPwdLegal(String pwd) {
		String pwdRegex = "^[0-9a-zA-Z]{6,16}$";
		return Pattern.matches(pwdRegex, pwd);
	}

	/**
	 * The dialog is built and sized once and reused on later calls. On a 1080x1920 display it gets
	 * 864 px width (0.8 × 1080) and 1344 px height (0.7 × 1920).
	 */
	private void showServiceDialog() {
		if (appServiceDialog == null) {
			appServiceDialog = new AppServiceAlertDialog(this);
			appServiceDialog.show();
			WindowManager.LayoutParams params = appServiceDialog.getWindow()
					.getAttributes();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			params.width = (int) (0.8f * wm.getDefaultDisplay().getWidth());
			params.height = (int) (0.7f * wm.getDefaultDisplay().getHeight());
			appServiceDialog.getWindow().setAttributes(params);
		}
		appServiceDialog.show();
	}
	
	/**
	 * Both overloads show a short toast, one from a string resource and one from ready-made text.
	 */
	private void displayText(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	private void displayText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Shows the shared waiting dialog, creating it on first use, then requests the SMS code from
	 * the login URL. The callback dismisses the dialog in both outcomes.
	 */
	private void requestSMSVerificationCode(String phoneNum) {
		if(null == mWaitingAlertDialog) {
			mWaitingAlertDialog = new WaitingAlertDialog(this);
		}
		mWaitingAlertDialog.show();
		LoginManager.getInstance(getApplicationContext()).asynRequestSMSVerificationCodeByPhoneNumber(CalberioApplication.URL_LOGIN, phoneNum, CalberioApplication.LOGIN_CER_PATH, new OnRequestSMSVerificationCodeListener() {
	        @Override
	        public void onRequestSMSVerificationCode(ResponseGeneralEntity entity) {
	        	mWaitingAlertDialog.dismiss();
	        	if(entity.getStatus() == 1) {
	        		Toast.makeText(PhoneRegisterActivity.this, R.string.send_verifycode_success, Toast.LENGTH_SHORT).show();
	        		isGetVerifyEnable = false;
	        		secondsLeft = 120;
	    			// The runnable reposts itself every 1000 ms. It shows the current value and
	    			// then decrements it, so the label reads 120 S, 119 S … 1 S. On the tick where
	    			// the value reaches 0 it restores the label, the background and clickability,
	    			// and sets isGetVerifyEnable back to true.
	    			mhandler.post(new Runnable() {

	    				@Override
	    				public void run() {
	    					if (secondsLeft > 0) {
	    						mBtnGetVerify.setText(String.valueOf(secondsLeft--)+" S");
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
	        	} else {
	        		// On failure the shown text is the colon_error string followed by the message
	        		// ErrorCode maps from the error code.
	        		displayText(getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(entity.getErrCode(), PhoneRegisterActivity.this));
	        	}
	        }
        });
	}
	/**
	 * The waiting dialog is passed as userData and comes back in the callback, which dismisses it
	 * when it is non-null. A successful bind starts AutoLogin with the same phone number and
	 * password.
	 */
	private void requestBindPhone(final String phoneNum, final String password, String verifiCode) {
		if(null == mWaitingAlertDialog) {
			mWaitingAlertDialog = new WaitingAlertDialog(this);
		}
		mWaitingAlertDialog.show();
        LoginManager.getInstance(getApplicationContext()).asynOperateBindPhoneByPhoneNumber(CalberioApplication.URL_LOGIN, password, phoneNum, verifiCode, "", CalberioApplication.LOGIN_CER_PATH, new OnBindPhoneListener() {
            @Override
            public void onBindingPhone(ResponseGeneralEntity entity, Object userData) {
            	if(userData != null) {
            		((WaitingAlertDialog)userData).dismiss();
	            }
                if (1 == entity.getStatus()) {
                	Toast.makeText(PhoneRegisterActivity.this, R.string.registe_success, Toast.LENGTH_SHORT).show();
	        		AutoLogin(phoneNum, password);
                } else {
	            	displayText(getResources().getString(R.string.colon_error) + ErrorCode.errorMsg(entity.getErrCode(), PhoneRegisterActivity.this));
                }
            }
        }, mWaitingAlertDialog);
	}


    @Override
    protected void onResume() {
        super.onResume();

        // A start-timer broadcast goes out on every resume. onStop sends the matching stop
        // broadcast only when isAppOnForeground() returns false.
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
        // Removes every pending callback, including the self-reposting countdown, so it no longer
        // runs against this activity's views after destroy.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Logs in with the phone number and password just registered, passing "tiny" as given.
     * mOnLoginListener handles the result.
     */
    private void AutoLogin(final String phoneNum, final String password) {
      LoginManager
      .getInstance(getApplicationContext())
      .asynLogin(CalberioApplication.URL_LOGIN, phoneNum, password, "tiny",
              CalberioApplication.LOGIN_CER_PATH, mOnLoginListener);
    }
    
}
