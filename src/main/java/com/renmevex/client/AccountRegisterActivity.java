/*
 * Lets a user create an account from three text fields. onCreate builds a custom title and binds
 * the views. One shared click listener serves the phone-register, items, service and register
 * views. submitRegistration sends the account, password and nickname to ApiClient.register with a
 * RegisterCallback holding this activity. showServiceDialog and showRegisterSuccess each create
 * their dialog lazily and reuse it on later calls.
 */
package com.renmevex.client;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.api.UserInfo;
import com.renmevex.client.views.AppServiceAlertDialog;
import com.renmevex.client.views.RenmevexAlertDialog;

public class AccountRegisterActivity extends BaseActivity {
	/**
	 * Starts as true but bindViews sets it to false during onCreate, so each new screen begins
	 * with the terms unaccepted.
	 */
	boolean termsAccepted = true;
	EditText accountInput;
	private EditText nicknameInput;
	EditText passwordInput;

	private AppServiceAlertDialog serviceDialog;

	private RenmevexAlertDialog registerDialog;

	ImageView termsCheck;

	private void setupActionBar() {
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setText(R.string.register_calberio_account);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(0xffffffff);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleTextView, p);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Two overloads: one takes a string resource id, the other literal text. Both show a short
	 * toast.
	 */
	private void showToast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}

	private void bindViews() {
		accountInput = (EditText) findViewById(R.id.account);
		nicknameInput = (EditText) findViewById(R.id.nickname);
		passwordInput = (EditText) findViewById(R.id.password);
		termsAccepted = false;
		termsCheck = (ImageView) findViewById(R.id.select_terms);
		// The same listener instance is used for all four clickable views.
		findViewById(R.id.use_phone_register).setOnClickListener(
				registerClickListener);
		findViewById(R.id.calberio_items).setOnClickListener(registerClickListener);
		findViewById(R.id.calberio_service).setOnClickListener(
				registerClickListener);
		findViewById(R.id.register).setOnClickListener(registerClickListener);

	}
	

	
	/**
	 * On the first call the dialog is created and shown, then its window is resized to 80% of the
	 * display width and 70% of its height. On a 1080x1920 display that gives 864x1344. Later calls
	 * only show the dialog again at that size.
	 */
	final void showServiceDialog() {
		if (serviceDialog == null) {
			serviceDialog = new AppServiceAlertDialog(this);
			serviceDialog.show();
			
			Window dialogWindow = serviceDialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			p.width = (int) (width * 0.8F);
			p.height = (int) (height * 0.7F);

			serviceDialog.getWindow().setAttributes(p);
		}

		serviceDialog.show();
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	final void hideKeyboard() {
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * The raw field text is used without trimming or checking. Type 1 is stored on the UserInfo,
	 * but only account, password and nickname are passed to register.
	 */
	final void submitRegistration() {
		UserInfo user = new UserInfo();
		user.setAccount(accountInput.getText().toString());
		user.setPassword(passwordInput.getText().toString());
		user.setNickname(nicknameInput.getText().toString());
		user.setType(1);
		
		ApiClient.getInstance().register("http://user.example/API/phone/", user.getAccount(), user.getPassword(), user.getNickname(), 
				new RegisterCallback(this));
	}

	/**
	 * The field initializer runs before onCreate, so the listener exists when bindViews attaches
	 * it.
	 */
	private View.OnClickListener registerClickListener = new RegisterClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		setupActionBar();
		bindViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The keyboard is hidden before finishing, and the event is consumed by returning
			// true.
			hideKeyboard();
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * The dialog is created once and cannot be cancelled. Each call rebuilds the message from the
	 * current account field and sets the OK listener again.
	 */
	final void showRegisterSuccess() {
		if (registerDialog == null) {
			registerDialog = new RenmevexAlertDialog(this);
			registerDialog.setCancelable(false);
			registerDialog.show();
		}
		String account = getResources().getString(R.string.account);
		// The format string receives the localized "account" label and the account text the user
		// typed.
		String tips = getResources().getString(R.string.hint_register_successed, account, accountInput.getText().toString());
		registerDialog.setMessage(tips);
		registerDialog.setOKButton(getResources().getString(R.string.confirm),
				new OkClickListener(this));
		registerDialog.show();
	}

}
