/*
 * Runs a screen that edits one text field of the logged-in user's profile. The field is chosen by
 * the "EditType" intent extra, compared case-insensitively against nickname, constellation, email,
 * city and signature. onCreate must call setupActionBar first, since it reads editType; then
 * loadEditValue fills the field from the session's UserInfo and applies a per-field length limit
 * with a remaining-count label. The save button in the custom action bar goes to
 * SaveClickListener. saveToServer sends a UserInfo carrying only the edited field, and saveLocally
 * writes the same text into the session's UserInfo.
 */
package com.renmevex.client;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.api.UserInfo;
import com.renmevex.client.utils.DensityUtils;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;
import com.calberio.base.util.DebugLog;
import com.calberio.base.util.StringUtils;

public class UserInfoCommomEditActivity extends BaseActivity {
	/**
	 * Replaced in setupActionBar by the intent extra; every per-field branch compares against it
	 * ignoring case, so "Email" and "email" behave the same.
	 */
	private String editType = "";
	EditText editText;
	TextView remainCountText;
	/**
	 * 15 is only the starting value; setupLengthLimit overwrites it for every known field type.
	 */
	int maxLength = 15;
	/**
	 * Holds the payload of the last saveToServer call, a new object each time with a single field
	 * set.
	 */
	private UserInfo newUserInfo;
	/**
	 * Created in loadEditValue, not cancelable, and shown by saveToServer while the request runs.
	 */
	WaitingAlertDialog loDialog;
	private View.OnClickListener listener = new SaveClickListener(this);

	/**
	 * Does nothing when no user is logged in, which leaves the field empty and without a limit.
	 */
	private void loadEditValue() {
		editText = (EditText) findViewById(R.id.edit_txt);
		loDialog = new WaitingAlertDialog(this);
		loDialog.setCancelable(false);
		remainCountText = (TextView) findViewById(R.id.count_remain);
		if (UserSession.getInstance().isLoggedIn()) {
			UserInfo userInfo = UserSession.getInstance().getUserInfo();
			// Limits per type are nickname 17, constellation 5, email 30, city 20 and signature
			// 35; an unknown type is only logged and gets no limit or counter.
			if (editType.compareToIgnoreCase("nickname") == 0) {
				if (StringUtils.isNotEmpty(userInfo.getNickname())) {
					editText.setText(userInfo.getNickname());
				}

				// Called after the text is filled in, because the remaining count is computed from
				// the current text.
				setupLengthLimit(17);
			} else if (editType.compareToIgnoreCase("constellation") == 0) {
				if (StringUtils.isNotEmpty(userInfo.getConstellation())) {
					editText.setText(userInfo.getConstellation());
				}

				setupLengthLimit(5);
			} else if (editType.compareToIgnoreCase("email") == 0) {
				if (editType.compareToIgnoreCase("email") == 0) {
					// The email input type brings up an email keyboard; the signature branch below
					// allows multiple lines instead.
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					if (StringUtils.isNotEmpty(userInfo.getEmail())) {
						editText.setText(userInfo.getEmail());
					}

				}

				setupLengthLimit(30);
			} else if (editType.compareToIgnoreCase("city") == 0) {
				if (StringUtils.isNotEmpty(userInfo.getCity())) {
					editText.setText(userInfo.getCity());
				}

				setupLengthLimit(20);
			} else if (editType.compareToIgnoreCase("signature") == 0) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				if (StringUtils.isNotEmpty(userInfo.getSignature())) {
					editText.setText(userInfo.getSignature());
				}

				setupLengthLimit(35);
			} else {
				DebugLog.log("large",
						"[UserInfoCommomEditActivity] The item is not exist! mEditType:"
								+ editType);
			}

			// Moves the cursor to the end of the pre-filled text, for example to position 5 for
			// "Alice".
			editText.setSelection(editText.getText().toString().length());
		}
	}

	/**
	 * The remaining count is limit minus current length, so nickname "Alice" with limit 17 shows
	 * 12. The LengthFilter stops edits that would pass the limit. A LengthWatcher is added on each
	 * call, and each run of loadEditValue makes at most one call.
	 */
	private void setupLengthLimit(int length) {
		maxLength = length;
		remainCountText.setVisibility(View.VISIBLE);
		remainCountText.setText(String.valueOf(maxLength
				- editText.getText().toString().length()));

		InputFilter[] nameFilters = { new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(nameFilters);
		// leave room on the right for the remaining-count label
		editText.setPadding(editText.getPaddingLeft(),
				editText.getPaddingTop(), DensityUtils.dpToPx(30, this),
				editText.getPaddingBottom());
		editText.addTextChangedListener(new LengthWatcher(this));

	}

	private void setupActionBar() {
		// Read here rather than in loadEditValue, so this method must run first; the same value
		// picks the title below.
		editType = getIntent().getStringExtra("EditType");
		RelativeLayout relativeLayout = new RelativeLayout(this);
		TextView titleTextView = new TextView(this);
		titleTextView.setText(R.string.personal_info);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(Color.WHITE);
		android.widget.RelativeLayout.LayoutParams actionBarLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits left with an 8 dp margin and the save button right with a 10 dp margin,
		// both vertically centered in a RelativeLayout that becomes the action bar's custom view.
		actionBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		actionBarLayoutParams.leftMargin = DensityUtils.dpToPx(8, this);

		relativeLayout.addView(titleTextView, actionBarLayoutParams);

		Button saveButton = new Button(this);
		saveButton.setBackgroundResource(R.drawable.btn_save_abs_selector);
		saveButton.setText(R.string.save);
		// Clicks go to SaveClickListener, created with this activity.
		saveButton.setOnClickListener(listener);
		android.widget.RelativeLayout.LayoutParams saveButtonLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		saveButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		saveButtonLayoutParams.topMargin = DensityUtils.dpToPx(8, this);
		saveButtonLayoutParams.bottomMargin = saveButtonLayoutParams.topMargin;
		saveButtonLayoutParams.rightMargin = DensityUtils.dpToPx(10, this);

		relativeLayout.addView(saveButton, saveButtonLayoutParams);
		ActionBar.LayoutParams relativeLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(relativeLayout,
				relativeLayoutParams);
		// Needed for the custom view to be shown in place of the default title.
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		if (editType.compareToIgnoreCase("nickname") == 0) {
			titleTextView.setText(R.string.modify_name);
		} else if (editType.compareToIgnoreCase("constellation") == 0) {
			titleTextView.setText(R.string.modify_constellation);
		} else if (editType.compareToIgnoreCase("email") == 0) {
			titleTextView.setText(R.string.email);
		} else if (editType.compareToIgnoreCase("city") == 0) {
			titleTextView.setText(R.string.location_city);
		} else if (editType.compareToIgnoreCase("signature") == 0) {
			titleTextView.setText(R.string.signature);
		} else {
			// Fallback title for any type not listed above.
			titleTextView.setText(R.string.edit_personal_info);
		}
	}

	/**
	 * Skipped when not logged in. Only the field matching editType is set, so an unknown type
	 * sends a UserInfo with no field filled; the waiting dialog is shown before the request, and
	 * SaveCallback receives the result.
	 */
	final void saveToServer() {
		if (UserSession.getInstance().isLoggedIn()) {
			newUserInfo = new UserInfo();
			if (editType.compareToIgnoreCase("nickname") == 0) {
				newUserInfo.setNickname(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("constellation") == 0) {
				newUserInfo.setConstellation(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("email") == 0) {
				newUserInfo.setEmail(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("city") == 0) {
				newUserInfo.setCity(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("signature") == 0) {
				newUserInfo.setSignature(editText.getText().toString());
			}
			loDialog.show();
			ApiClient.getInstance().saveUserInfo(
					"http://user.service.example/API/Resource/",
					UserSession.getInstance().getUserId(),
					UserSession.getInstance().getToken(), newUserInfo,
					new SaveCallback(this));
		}
	}

	/**
	 * Calls the matching setter on the UserInfo returned by the session; an unknown type or a
	 * missing login changes nothing.
	 */
	final void saveLocally() {
		if (UserSession.getInstance().isLoggedIn()) {
			if (editType.compareToIgnoreCase("nickname") == 0) {
				UserSession.getInstance().getUserInfo()
						.setNickname(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("constellation") == 0) {
				UserSession.getInstance().getUserInfo()
						.setConstellation(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("email") == 0) {
				UserSession.getInstance().getUserInfo()
						.setEmail(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("city") == 0) {
				UserSession.getInstance().getUserInfo()
						.setCity(editText.getText().toString());
			} else if (editType.compareToIgnoreCase("signature") == 0) {
				UserSession.getInstance().getUserInfo()
						.setSignature(editText.getText().toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_commom_edit);
		setupActionBar();

		// Must follow setupActionBar, which sets the editType this call branches on.
		loadEditValue();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(UserInfoCommomEditActivity.class.getSimpleName());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Analytics.onPageStart(UserInfoCommomEditActivity.class.getSimpleName());
		super.onResume();
	}

}
