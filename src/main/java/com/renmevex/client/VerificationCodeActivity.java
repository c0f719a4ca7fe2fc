/*
 * Second step of phone registration. The phone number arrives as the "PhoneNum" intent extra and
 * is shown in a hint. On entry the send button is disabled and a 120-second countdown begins, with
 * its first tick posted one second later. The click listener, handler, countdown task and SMS and
 * register callbacks are separate classes built with this activity. registerAccount, showToast and
 * showRegisterSuccessDialog are left package-visible.
 */
package com.renmevex.client;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.views.RenmevexAlertDialog;
import com.renmevex.client.views.WaitingAlertDialog;

public class VerificationCodeActivity extends BaseActivity {
	EditText verificationCodeInput;
	EditText passwordInput;
	Button sendNumberButton;
	String phoneNum = "";
	/**
	 * Seconds left on the resend countdown. It is static, so every instance shares it, and
	 * initViews sets it to 120 each time the screen is built.
	 */
	static int countdownSeconds = 0;
	WaitingAlertDialog waitingDialog;
	private RenmevexAlertDialog alertDialog;
	
	private TextView phoneNumberView;

	Handler handler = new RegisterHandler(this);

	Runnable countdownRunnable = new RegisterCountdownTask(this);

	/**
	 * The parameters are ordered password, phone, captcha, but registerByPhone receives them as
	 * phone, password, captcha. A non-cancelable waiting dialog goes along with the call.
	 */
	final void registerAccount(String psw, String phone, String captcha) {
		WaitingAlertDialog dialog = new WaitingAlertDialog(this);
		dialog.setCancelable(false);
		dialog.show();
		ApiClient.getInstance().registerByPhone("http://user.example/API/phone/", phone, psw, captcha, "", new RegisterCallback(this), dialog);
	}

	private void initActionBar() {
		TextView title = new TextView(getApplicationContext());
		title.setText(R.string.register_calberio_account);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(title, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void showToastResource(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	final void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A single waiting dialog is created on first use and reused on later sends. It is shown here
	 * but not dismissed here.
	 */
	private void sendVerificationCode(String phoneNum) {
		if (waitingDialog == null) {
			waitingDialog = new WaitingAlertDialog(this);
		}
		waitingDialog.show();
		ApiClient.getInstance().requestRegisterCode("http://user.example/API/phone/", phoneNum,
				new SendSmsCallback(this));
	}

	private void initViews() {
		phoneNumberView = (TextView)findViewById(R.id.hint_phone_number);
		// If the extra is absent, phoneNum becomes null, replacing its "" default.
		phoneNum = getIntent().getStringExtra("PhoneNum");
		phoneNumberView.setText(getResources().getString(R.string.hint_phone_register_step_2, phoneNum));
		verificationCodeInput = (EditText) findViewById(R.id.verification_code_input);
		passwordInput = (EditText) findViewById(R.id.password);
		sendNumberButton = (Button) findViewById(R.id.btn_send_number);
		sendNumberButton.setOnClickListener(clickListener);
		findViewById(R.id.use_account_register).setOnClickListener(clickListener);
		findViewById(R.id.complete).setOnClickListener(clickListener);
		countdownSeconds = 120; // 启动进入页面即进入倒计时
		// The button stays disabled from the start, since the countdown is already running.
		sendNumberButton.setEnabled(false);
		handler.postDelayed(countdownRunnable, 1000);
	}
	
	private View.OnClickListener clickListener = new RegisterClickListener(this);
	
	/**
	 * The dialog is created once and kept non-cancelable. On first creation it is shown before its
	 * message is set and then shown again below. Its message is built from the phone-number label
	 * and phoneNum.
	 */
	final void showRegisterSuccessDialog() {
		if (alertDialog == null) {
			alertDialog = new RenmevexAlertDialog(this);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
		alertDialog.setMessage(
						getResources().getString(R.string.hint_register_successed, getResources().getString(R.string.phone_number), phoneNum));
		alertDialog.setOKButton(getResources().getString(R.string.confirm), new SuccessOkListener(this));
		alertDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code);
		initActionBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending countdown tick so it does not run after the activity is gone.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}
}
