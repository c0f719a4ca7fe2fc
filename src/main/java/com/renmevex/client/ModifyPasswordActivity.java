/*
 * Changes the logged-in user's password. Three fields are checked in turn, with toasts for errors,
 * and then an asynchronous API call runs behind a waiting dialog. The result goes to
 * PasswordChangeResponseHandler together with the new password. When a user's first-time flag is
 * 0, the old-password field is filled with a fixed default, shown unmasked and locked.
 */
package com.renmevex.client;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;

public class ModifyPasswordActivity extends BaseActivity {
	EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button endModifyButton;
	
	WaitingAlertDialog waitingDialog;

	final void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	/**
	 * Only the first failing check shows a toast. The old password must be at least 6 characters,
	 * the new one must be non-empty and equal to the confirmation, and it must differ from the old
	 * one. For example, old "abcdef" with new and confirm both "abc" passes, because the new
	 * password has no length minimum beyond being non-empty.
	 */
	final boolean validateInput() {
		boolean success = false;
		
		if (oldPasswordEdit.getText().toString().length() < 6) {
    		Toast.makeText(this, R.string.hint_original_password, Toast.LENGTH_SHORT).show();
    	}
    	else if (newPasswordEdit.getText().toString().length() == 0
    			|| newPasswordEdit.getText().toString().compareTo(confirmPasswordEdit.getText().toString()) != 0) {
    		Toast.makeText(this, R.string.hint_error_confirm_password, Toast.LENGTH_SHORT).show();
    	}
    	else if (oldPasswordEdit.getText().toString().compareTo(newPasswordEdit.getText().toString()) == 0) {
    		Toast.makeText(this, R.string.hint_error_original_new_password_same, Toast.LENGTH_SHORT).show();
    	}
		else {
			success = true;
		}

		return success;		
	}

	final void submitNewPassword() {

		// When no user is logged in, nothing is sent and no dialog appears.
		if (UserSession.getInstance().isLoggedIn()) {
			waitingDialog.show();

			// Captured once so the handler receives exactly the value that was submitted.
			final String newPassword = newPasswordEdit.getText().toString();
			ApiClient.getInstance().modifyPassword("http://user.service.example/API/Resource/", UserSession.getInstance().getAccount(),
					UserSession.getInstance().getToken(), oldPasswordEdit.getText().toString(), newPassword,
					new PasswordChangeResponseHandler(this, newPassword));

		}
	}
	
	private void initViews() {
		oldPasswordEdit = (EditText) findViewById(R.id.password);
		newPasswordEdit = (EditText) findViewById(R.id.password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_again);
		
		endModifyButton = (Button) findViewById(R.id.end_modify);
		endModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if(validateInput()) {
					submitNewPassword();
				}
			}
		});

		// The flag key is the user id joined with "isFirst". A value of 0 or an absent key gives
		// the prefilled, disabled field with focus on the new password. Otherwise the field is
		// masked, empty and editable.
		if (UserSession.getInstance().isLoggedIn()) {
			if (PhoneHelper.getInstance(getApplicationContext()).getInt(
					UserSession.getInstance().getUser().getId() + "isFirst", 0) == 0) {
				oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				oldPasswordEdit.setText("123456");
				oldPasswordEdit.setEnabled(false);
				newPasswordEdit.requestFocus();
			} else {
				oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				oldPasswordEdit.setText("");
				oldPasswordEdit.setEnabled(true);
				oldPasswordEdit.requestFocus();
			}
		}
	}
	
	private void initActionBar() {
		TextView tvLeft = new TextView(getApplicationContext());
		tvLeft.setText(R.string.modify_password);
		tvLeft.setTextSize(20f);
		tvLeft.setTextColor(Color.WHITE);
		ActionBar.LayoutParams localLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		localLayoutParams.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(tvLeft, localLayoutParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Created here, and onCreate runs initActionBar before initViews, so the dialog exists
		// before any submit can happen.
		waitingDialog = new WaitingAlertDialog(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		
		initActionBar();
		initViews();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch(item.getItemId()) {
		// The home item closes the screen after hiding the keyboard.
		case android.R.id.home:
			hideKeyboard();
			finish();
			break;			
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onResume() {
		
		// Page start and page end bracket the visible period for analytics.
		Analytics.onPageStart(ModifyPasswordActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		Analytics.onPageEnd(ModifyPasswordActivity.class.getSimpleName());
		super.onPause();
	}
	
}
