/*
 * Runs the screen that binds a phone number to the account, or changes or unbinds the number
 * already bound. initViews reads the "phone" intent extra to pick new-binding mode (value 1) or
 * change mode. A single ClickHandler serves the send-code button, the confirm button and the
 * unbind text. Sending a code starts a 120-second lockout held in the static countdownSeconds and
 * driven by countdownTask on handler. Confirming or unbinding goes through ApiClient with a
 * waiting dialog, and showResultDialog builds the success message from the mode and isChange;
 * onDestroy cancels the countdown and resets the shared counter.
 */
package com.renmevex.client;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.BindPhoneSuccessedAlertDialog;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;

public class UserInfoBindingActivity extends BaseActivity {
	PhoneHelper phoneHelper;
	private Button endBindingButton;
	Context context;
	EditText phoneInput;
	EditText verificationCodeInput;
	Button sendCodeButton;
	/**
	 * Static, so every instance of this screen shares it; 0 means a new code may be requested, and
	 * the send handler sets it to 120.
	 */
	static int countdownSeconds = 0;
	/**
	 * True in new-binding mode and false in change mode; set by initViews and read by
	 * showResultDialog and the confirm click.
	 */
	Boolean isBindingNew = true;
	/**
	 * Stays true unless new-binding mode reads a false "isLogined" extra; when false, code sending
	 * and verification use the account-id and auth-token calls instead of the user-id and token
	 * ones.
	 */
	boolean isLoggedIn = true;
	Handler handler = new Handler();
	/**
	 * Posted on handler one second after a code is sent; onDestroy removes it so it cannot run
	 * after the screen is gone.
	 */
	Runnable countdownTask = new CountdownTask(this);
	private ClickHandler clickHandler = new ClickHandler();
	private TextView unbindPhoneText;
	private TextView verificationHintText;

	/**
	 * opType 1 comes from the confirm button and 2 from the unbind text. The typed verification
	 * code is sent with it, and the non-cancelable waiting dialog is handed to the call along with
	 * a BindCallback that keeps isChange.
	 */
	private void sendBindRequest(int opType, String phoneStr, Boolean isChange) {
		WaitingAlertDialog loDialog = new WaitingAlertDialog(
				verificationCodeInput.getContext());
		loDialog.setCancelable(false);
		loDialog.show();
		ApiClient.getInstance().bindPhone("http://user.service.example/API/Resource/",
				UserSession.getInstance().getUserId(),
				UserSession.getInstance().getToken(), phoneStr,
				verificationCodeInput.getText().toString(), opType,
				new BindCallback(this, isChange), loDialog);
	}

	/**
	 * New-binding mode uses the typed number with bind_phone_successed, and change mode with
	 * isChange true uses the typed number with already_change_successed. Otherwise it is an
	 * unbind, which is sent with an empty number, so the number shown comes from the session's
	 * stored phone.
	 */
	final void showResultDialog(Context context, Boolean isChange) {
		BindPhoneSuccessedAlertDialog loResultDialog;
		if (isBindingNew) {
			loResultDialog = new BindPhoneSuccessedAlertDialog(context,
					phoneInput.getText().toString()
							+ this.getResources().getString(
									R.string.bind_phone_successed));
		} else {
			if (isChange)
				loResultDialog = new BindPhoneSuccessedAlertDialog(context,
						phoneInput.getText().toString()
								+ this.getResources().getString(
										R.string.already_change_successed));
			else
				loResultDialog = new BindPhoneSuccessedAlertDialog(context,
						UserSession.getInstance().getUserInfo().getPhone()
								+ this.getResources().getString(
										R.string.already_unbind_successed));
		}
		loResultDialog.setCancelable(false);
		// The dialog is not cancelable, so the user must press its button, which
		// BindResultListener handles with the same isChange.
		loResultDialog.setButtonClickedListener(new BindResultListener(this,
				isChange));
		loResultDialog.show();
	}

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.phone_input);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code_input);
		sendCodeButton = (Button) findViewById(R.id.btn_send_number);
		endBindingButton = (Button) findViewById(R.id.end_binding_phone);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.binding_phone_layout);
		verificationHintText = (TextView) findViewById(R.id.hint_yanzhengma_input);
		unbindPhoneText = (TextView) findViewById(R.id.unbinding_phone);
		// Defaults to 0 when the extra is missing, so only an explicit 1 selects new-binding mode
		// and any other value gives change mode.
		int pintent = getIntent().getIntExtra("phone", 0);
		if (pintent == 1) {
			isLoggedIn = getIntent().getBooleanExtra("isLogined", true);
			// New binding hides the binding_phone_layout section; change mode shows it, underlines
			// its two texts and relabels the confirm button.
			relativeLayout.setVisibility(View.GONE);
			setActionBarTitle(R.string.bind_phone);
			isBindingNew = true;
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
			verificationHintText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			unbindPhoneText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			setActionBarTitle(R.string.change_phone);
			endBindingButton.setText(R.string.validation_and_replace_the_phone);
			isBindingNew = false;
		}

		sendCodeButton.setOnClickListener(clickHandler);
		endBindingButton.setOnClickListener(clickHandler);
		unbindPhoneText.setOnClickListener(clickHandler);
		// Uses the context field, which onCreate sets before calling initViews.
		phoneHelper = PhoneHelper.getInstance(context);
	}

	private void setActionBarTitle(int title) {
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setText(title);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(Color.WHITE);
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		actionBarLayoutParams.gravity = Gravity.CENTER;

		// The centered TextView replaces the default title, and setDisplayShowCustomEnabled is
		// needed for it to be shown.
		getSupportActionBar().setCustomView(titleTextView, actionBarLayoutParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void submitVerificationCode() {
		WaitingAlertDialog loDialog = new WaitingAlertDialog(
				verificationCodeInput.getContext());
		loDialog.setCancelable(false);
		loDialog.show();
		// Used in new-binding mode when not logged in: verifies the typed code with the account id
		// and auth token, operation 1, under a non-cancelable waiting dialog.
		ApiClient.getInstance().verifyCode(
				"http://user.service.example/API/Resource/",
				UserSession.getInstance().getAccountId(),
				UserSession.getInstance().getAuthToken(),
				phoneInput.getText().toString(),
				verificationCodeInput.getText().toString(), 1,
				new VerifyCodeCallback(this), loDialog);
	}

	private void sendVerificationCode(int opType) {
		// Code request for logged-in users; unlike the bind and verify calls, it shows no waiting
		// dialog.
		ApiClient.getInstance().sendBindCode("http://user.service.example/API/Resource/",
				UserSession.getInstance().getUserId(),
				UserSession.getInstance().getToken(),
				phoneInput.getText().toString(), opType,
				new SendCodeCallback(this));
	}

	private void sendChangeCode() {
		// Code request used when isLoggedIn is false, sent with the account id, the auth token and
		// operation 1.
		ApiClient.getInstance().sendUnbindCode("http://user.service.example/API/Resource/",
				UserSession.getInstance().getAccountId(),
				UserSession.getInstance().getAuthToken(),
				phoneInput.getText().toString(), 1,
				new SendUnbindCodeCallback(this));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_binding_phone);
		// Must be set before initViews, which passes it to PhoneHelper.getInstance; the click
		// handler also uses it for toasts.
		context = this;
		initViews();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(countdownTask);
		// Reset because the counter is static and would otherwise carry over to the next instance
		// of this screen, whose send button only works at 0.
		countdownSeconds = 0;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Analytics.onPageEnd(UserInfoBindingActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(UserInfoBindingActivity.class.getSimpleName());
		super.onResume();
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_send_number:
				String phoneNumber = phoneInput.getText().toString();
				// Only the length is checked: "1380013" (7 characters) is rejected with a toast,
				// while any text of 11 or more characters passes.
				if (phoneNumber.length() < 11) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.mobile_phone_number_format_error),
							Toast.LENGTH_SHORT).show();

				} else {
					// a new code can only be requested once the 120 s countdown has ended
					if (countdownSeconds == 0) {
						// Clicks during the countdown fall through silently; otherwise a
						// logged-out user gets the account-id request and a logged-in user the
						// user-id request with operation 1.
						if (!isLoggedIn) {
							sendChangeCode();
						} else {
							sendVerificationCode(1);
						}
						// The lockout starts as soon as the request is sent, whatever its result:
						// the button shows "120s" and stops taking clicks, the number field is
						// locked, and the first tick is posted one second later.
						countdownSeconds = 120;
						sendCodeButton.setText("120s");
						sendCodeButton.setClickable(false);
						phoneInput.setFocusable(false);
						handler.postDelayed(countdownTask, 1000);
					}

				}
				break;

			case R.id.end_binding_phone:
				// New binding without login only verifies the code; every other case sends bind
				// operation 1 with the typed number and isChange true.
				if (isBindingNew) {
					if (!isLoggedIn)
						submitVerificationCode();
					else
						sendBindRequest(1, phoneInput.getText().toString(),
								true);
				} else {
					sendBindRequest(1, phoneInput.getText().toString(), true);
				}

				break;
			case R.id.unbinding_phone:
				// Unbind sends operation 2 with an empty number and isChange false, which makes
				// showResultDialog in change mode use the session's phone.
				sendBindRequest(2, "", false);
				break;

			default:
				break;
			}

		}

	}
}
