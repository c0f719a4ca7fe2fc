/*
 * Lets the logged-in user change their password. The caller may pass an int extra isDefaultPwd,
 * and any nonzero value changes the hint of the current-password field. The input is checked
 * locally before the request is sent. On success the stored login data is cleared, the user is
 * marked for relogin, and the screen closes with result code 101 so the caller can react.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnModifyPasswordListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.WaitingAlertDialog;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

public class ChangePwdActivity extends GDActivity implements View.OnClickListener { 
	
	private EditText mEtCurrentPwd;
	private EditText mEtNewPwd;
	private EditText mEtNewPwd2;
	private Button mBtnRefer;
	
	private WaitingAlertDialog mWaitingAlertDialog;
	
	/**
	 * Nonzero when the caller says the current password is a default one; only the hint depends on
	 * it.
	 */
	private int isDefaultPwd = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_change_pwd);
		setTitle(R.string.change_pwd);
		
		initView();
	}

	private void initView() {
		
		mEtCurrentPwd = (EditText) findViewById(R.id.edit_current_pwd);
		mEtNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
		mEtNewPwd2 = (EditText) findViewById(R.id.edit_new_pwd_again);
		
		mBtnRefer = (Button) findViewById(R.id.btn_refer);
		
		isDefaultPwd = getIntent().getIntExtra("isDefaultPwd", 0);
		Log.d("ddp", "----get isDefaultPwd---"+isDefaultPwd);
		if (isDefaultPwd != 0) {
			mEtCurrentPwd.setHint(R.string.hint_default_pwd);
		}else {
			mEtCurrentPwd.setHint(R.string.hint_current_pwd);
		}
		
		mBtnRefer.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the timer to start while this screen is visible; onStop asks for it to stop.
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
		// Stops the timer only when isAppOnForeground reports false.
		if (!isAppOnForeground())
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
	}
	
	/**
	 * Hides the keyboard if some view has focus; with no focused view there is no window token to
	 * use.
	 */
	private void hideSoftInput(){
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_refer:
				
				String currentPwd = mEtCurrentPwd.getText().toString();
				String newPwd = mEtNewPwd.getText().toString();
				String newPwd2 = mEtNewPwd2.getText().toString();
				
				// Checks run in order: all three fields have at least 6 characters, the two new
				// entries are equal, and the new password differs from the current one. The first
				// broken rule shows its message and nothing is sent. For example, current "abc123"
				// with new "abc1234" typed twice passes and is sent.
				if (currentPwd.length() < 6 || newPwd.length() < 6
						|| newPwd2.length() < 6) {
					Toast.makeText(getApplicationContext(), R.string.pwd_conflit_rules, Toast.LENGTH_LONG).show();

				}else {
					if (!newPwd.equals(newPwd2)) {
						Toast.makeText(getApplicationContext(), R.string.double_pwd_error, Toast.LENGTH_LONG).show();					
					}else {
						if (newPwd.equals(currentPwd)) {
							Toast.makeText(getApplicationContext(), R.string.pwd_no_change_error, Toast.LENGTH_LONG).show();						
						}else{
							referNewPwd(currentPwd, newPwd);
						}
					}
				}
				break;

			default:
				break;
		}
	}
	
	private void referNewPwd(String currentPwd,String newPwd){
		
		// Creates the waiting dialog on first use and reuses it afterwards.
		if (mWaitingAlertDialog == null) {
			mWaitingAlertDialog = new WaitingAlertDialog(this);				
		}
		mWaitingAlertDialog.show();
		
		LoginManager.getInstance(getApplicationContext()).asynRequestModifyPassword(
				CalberioApplication.URL_RESOURCE,
				UserHelper.getInstance().getUserKey(), 
				UserHelper.getInstance().getUserSecret(),
				currentPwd, 
				newPwd, 
				CalberioApplication.LOGIN_CER_PATH,
				new OnModifyPasswordListener() {
					
					@Override
					public void onModifyPassword(ResponseGeneralEntity responseGeneralEntity) {
						
						// Status 1 means the old session no longer holds, so user info is cleared
						// and relogin is flagged before the screen closes with result code 101.
						if (responseGeneralEntity.getStatus() == 1 ) {
							
							Toast.makeText(getApplicationContext(), R.string.relogin_after_change_pwd, Toast.LENGTH_LONG).show();
							
							UserHelper.getInstance().setShouldRelogin(true);
							UserHelper.getInstance().clearInfo();
							
							Intent resultData=new Intent();
							setResult(101,resultData);
							finish();							
						}else {
							Toast.makeText(getApplicationContext(), getString(R.string.colon_error)
									+ ErrorCode.errorMsg(responseGeneralEntity.getErrCode(),ChangePwdActivity.this), Toast.LENGTH_LONG).show();
						}
						// Dismissed after either outcome, and on success also after finish() has
						// been called.
						mWaitingAlertDialog.dismiss();
					}
				});
	}
}
