/*
 * Shows the logged-in user's bound phone number read-only and has them confirm it with an SMS code
 * before changing it. The send button requests a code of type 2 and starts a 120-second lockout,
 * with the first countdown tick posted one second later on the handler. The next-step button
 * submits the entered code as type 3 under a non-cancelable waiting dialog. The handler, countdown
 * task and API callbacks are separate classes built with this activity, and the countdown value is
 * a static field that onDestroy clears.
 */
package com.renmevex.client;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;

public class UserInfoUnBindingActivity extends BaseActivity {
	private static final String TAG = UserInfoUnBindingActivity.class.getSimpleName();
	private EditText phoneInput;
	private EditText verificationCodeInput;
	private Button endBindingButton;
	private TextView hintView;
	private TextView unbindingPhoneView;
	Context context;
	/**
	 * Seconds left before another code may be requested, where 0 means a request is allowed. It is
	 * static, so every instance of this activity shares it.
	 */
	static int sendCodeCountdown = 0;
	Button sendNumberButton;

	Handler handler = new UnbindHandler(this);
	
	Runnable countdownRunnable = new UnbindCountdownTask(this);

	private UnbindClickListener clickListener = new UnbindClickListener();
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private  class UnbindClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_send_number:
				// Only the length is checked: fewer than 11 characters shows the format-error
				// toast and nothing is sent.
				if(phoneInput.getText().length() < 11) {
					Toast.makeText(context, context.getString(R.string.mobile_phone_number_format_error), Toast.LENGTH_SHORT).show();
				} else {
					// While the countdown is above 0, taps do nothing, so repeated taps within the
					// 120 seconds send no extra requests.
					if(sendCodeCountdown == 0) {
						requestVerificationCode(2);
						// The counter, the "120s" label and the unclickable state are all set
						// before the first tick, which runs 1000 ms later.
						sendCodeCountdown = 120;
						sendNumberButton.setText("120s");
						sendNumberButton.setClickable(false);
						handler.postDelayed(countdownRunnable, 1000);
					}
				}
				break;
			case R.id.end_binding_phone:
				// The code must have at least 6 characters before it is submitted. Shorter input
				// only shows the hint toast.
				if(verificationCodeInput.getText().length() < 6) {
					Toast.makeText(context, context.getString(R.string.hint_verification_code), Toast.LENGTH_SHORT).show();
				} else {
					submitVerificationCode(3);
				}
				break;
			}
		}
	};
	
	/**
	 * The waiting dialog is made non-cancelable and passed into verifyPhoneCode rather than
	 * dismissed here.
	 */
	private void submitVerificationCode(int type) {
		WaitingAlertDialog dialog = new WaitingAlertDialog(verificationCodeInput.getContext());
		dialog.setCancelable(false);
		dialog.show();
		// The request carries the session's user id and token, an empty string, the typed code and
		// the type. The phone number is not sent.
		ApiClient.getInstance().verifyPhoneCode(
				"http://user.example/API/Resource/", UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "", verificationCodeInput.getText().toString(), type, new BindingCodeCallback(this), dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_binding_phone);
		context = this;
		initViews();
	}
	
	@Override
    public void onDestroy() {
    	// This cancels any pending tick so it never runs after destruction. It also zeroes the
    	// shared counter, so a new instance can send a code at once.
    	handler.removeCallbacks(countdownRunnable);
    	sendCodeCountdown = 0;
    	super.onDestroy();
    }
	
	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.phone_input);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code_input);
		sendNumberButton = (Button) findViewById(R.id.btn_send_number);
		endBindingButton = (Button) findViewById(R.id.end_binding_phone);
		RelativeLayout bindingLayout = (RelativeLayout)findViewById(R.id.binding_phone_layout);
		hintView = (TextView) findViewById(R.id.hint_yanzhengma_input);
		unbindingPhoneView = (TextView) findViewById(R.id.unbinding_phone);
		showActionBarTitle(R.string.change_phone);
		endBindingButton.setText(R.string.next_step);
		// The field is filled from the session's user info and made unfocusable, so the number
		// shown cannot be edited.
		phoneInput.setText(UserSession.getInstance().getUserInfo().getPhoneNumber());
		phoneInput.setFocusable(false);
		phoneInput.setFocusableInTouchMode(false);
		// The binding section of the shared layout is hidden on this screen.
		bindingLayout.setVisibility(View.GONE);
		sendNumberButton.setOnClickListener(clickListener);
		endBindingButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Puts a centered, white, size-20 TextView into the action bar as its custom view, in place of
	 * the default title.
	 */
	private void showActionBarTitle(int resId) {
		TextView title = new TextView(getApplicationContext());
		title.setText(resId);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(title, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public void onPause() {
		Analytics.onPageEnd(UserInfoUnBindingActivity.class.getSimpleName());
		super.onPause();
	}
	@Override
	protected void onResume() {
		Analytics.onPageStart(UserInfoUnBindingActivity.class.getSimpleName());
		super.onResume();
	}
	
	/**
	 * The code request identifies the user by session id and token, not by the displayed number.
	 */
	private void requestVerificationCode(int type) {
		ApiClient.getInstance().sendPhoneCode("http://user.example/API/Resource/", UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), "", type, new SendCodeCallback2(this));
	}
}
