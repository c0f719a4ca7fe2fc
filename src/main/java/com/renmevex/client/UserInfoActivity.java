/*
 * Shows the signed-in user's profile from UserSession and lets its text fields be switched between
 * read-only and editable. Edits and a new head image are sent through ApiClient while a
 * non-cancellable waiting dialog is shown. onCreate inflates the layout, then initViews finds
 * every view, fills it and locks the fields, so fillUserInfo and setFieldsEnabled can run only
 * after that. A head image arrives through activity results: request 5 returns a picked Uri and
 * request 6 a file in screenshotDir. Both go to CropImageActivity as request 7, whose cropped path
 * is then uploaded. Click handling lives in separate listener classes that are given this
 * activity.
 */
package com.renmevex.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bw.information.CropImageActivity;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.b.a.b.c_2;
import com.b.a.b.c.b;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.api.UserInfo;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;
import com.calberio.sdk.util.StringUtils;

import java.io.File;

public class UserInfoActivity extends BaseActivity {

	private static final String TAG = UserInfoActivity.class.getSimpleName();

	private TextView nicknameText, accountText, phoneText;
	private Button bindPhoneButton;

	private EditText nicknameEdit, ageEdit, constellationEdit, emailEdit,
			provinceEdit, cityEdit, signatureEdit;
	private RadioGroup sexGroup;
	private RadioButton maleRadio, femaleRadio;
	ImageView headImage;

	/**
	 * Names the file under screenshotDir that is read when request 6 returns; being static, it
	 * outlives a recreated instance within the same process.
	 */
	static String pendingPhotoName = "";

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final File externalStorageDir = Environment
			.getExternalStorageDirectory();
	public static final File headImageDir = new File(externalStorageDir,
			"My_Head_Image");
	public static final File screenshotDir = new File(headImageDir,
			"images/screenshots");

	WaitingAlertDialog loadingDialog;

	/**
	 * Scratch object that saveUserInfo fills and sends; it is a separate object from the UserInfo
	 * held by UserSession.
	 */
	UserInfo userInfo = new UserInfo();

	Button editInfoButton;

	View edittedPart;

	/**
	 * Built once and passed, together with the head image URL, to the image loader in
	 * fillUserInfo.
	 */
	private c_2 displayOptions = new c_2.a()
			.a(R.drawable.user_icon).b(R.drawable.user_icon)
			.c(R.drawable.user_icon).a(Bitmap.Config.RGB_565).a(true).b(true)
			.c(true).a(new b(15)).a();

	/**
	 * One listener serves the bind-phone, edit, submit and cancel buttons.
	 */
	private OnClickListener buttonClickListener = new ButtonClickListener(this);

	private OnClickListener headClickListener = new HeadClickListener(this);

	/**
	 * Toggles the enabled state of all seven text fields and the sex radios together. It also
	 * swaps the text fields' background between edittext_selector and transparent; the radio
	 * buttons keep their background.
	 */
	final void setFieldsEnabled(boolean enabled) {
		if (enabled) {
			nicknameEdit.setEnabled(true);
			ageEdit.setEnabled(true);
			constellationEdit.setEnabled(true);
			emailEdit.setEnabled(true);
			provinceEdit.setEnabled(true);
			cityEdit.setEnabled(true);
			signatureEdit.setEnabled(true);
			sexGroup.setEnabled(true);
			maleRadio.setEnabled(true);
			femaleRadio.setEnabled(true);
			nicknameEdit.setBackgroundResource(R.drawable.edittext_selector);
			ageEdit.setBackgroundResource(R.drawable.edittext_selector);
			constellationEdit
					.setBackgroundResource(R.drawable.edittext_selector);
			emailEdit.setBackgroundResource(R.drawable.edittext_selector);
			provinceEdit.setBackgroundResource(R.drawable.edittext_selector);
			cityEdit.setBackgroundResource(R.drawable.edittext_selector);
			signatureEdit.setBackgroundResource(R.drawable.edittext_selector);
		} else {
			nicknameEdit.setEnabled(false);
			ageEdit.setEnabled(false);
			constellationEdit.setEnabled(false);
			emailEdit.setEnabled(false);
			provinceEdit.setEnabled(false);
			cityEdit.setEnabled(false);
			signatureEdit.setEnabled(false);
			sexGroup.setEnabled(false);
			maleRadio.setEnabled(false);
			femaleRadio.setEnabled(false);
			nicknameEdit.setBackgroundResource(R.drawable.transparent);
			ageEdit.setBackgroundResource(R.drawable.transparent);
			constellationEdit.setBackgroundResource(R.drawable.transparent);
			emailEdit.setBackgroundResource(R.drawable.transparent);
			provinceEdit.setBackgroundResource(R.drawable.transparent);
			cityEdit.setBackgroundResource(R.drawable.transparent);
			signatureEdit.setBackgroundResource(R.drawable.transparent);
		}
	}

	private void initViews() {
		this.loadingDialog = new WaitingAlertDialog(this);
		// Not cancellable, so the back key cannot dismiss it while a request is running.
		loadingDialog.setCancelable(false);

		headImage = (ImageView) findViewById(R.id.head_image);
		headImage.setOnClickListener(headClickListener);

		nicknameText = (TextView) findViewById(R.id.nickname);
		accountText = (TextView) findViewById(R.id.account);
		phoneText = (TextView) findViewById(R.id.phone);

		bindPhoneButton = (Button) findViewById(R.id.operate_phone);
		bindPhoneButton.setOnClickListener(buttonClickListener);

		sexGroup = (RadioGroup) findViewById(R.id.sex_radio_group);
		maleRadio = (RadioButton) findViewById(R.id.male_radio);
		femaleRadio = (RadioButton) findViewById(R.id.female_radio);

		sexGroup.setOnCheckedChangeListener(new SexCheckedChangeListener(this));

		nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
		ageEdit = (EditText) findViewById(R.id.edit_age);
		constellationEdit = (EditText) findViewById(R.id.edit_constellation);
		emailEdit = (EditText) findViewById(R.id.edit_email);
		provinceEdit = (EditText) findViewById(R.id.edit_province);
		cityEdit = (EditText) findViewById(R.id.edit_city);
		signatureEdit = (EditText) findViewById(R.id.edit_signature);

		editInfoButton = (Button) findViewById(R.id.edit_info);
		edittedPart = findViewById(R.id.editted_part);
		editInfoButton.setOnClickListener(buttonClickListener);
		findViewById(R.id.submit).setOnClickListener(buttonClickListener);
		findViewById(R.id.cancel).setOnClickListener(buttonClickListener);

		// Must follow every findViewById above, since it writes into all of these views. The
		// fields then start locked until edit mode enables them.
		fillUserInfo();

		// 设置成不可编辑
		setFieldsEnabled(false);
	}

	/**
	 * Nothing happens when logged out, and the dialog is then never shown. Otherwise the file at
	 * the cropped path is sent with the session's user id and token, and HeadUploadCallback also
	 * receives the path.
	 */
	private void upLoadHeadImage(final String headImagePath) {
		if (UserSession.getInstance().isLoggedIn()) {
			Logger.debug(TAG, "[InformationActivity.upLoadHeadImage]");
			this.loadingDialog.show();
			final File headFile = new File(headImagePath);
			ApiClient.getInstance().uploadHeadImage("http://user.service.example/API/Resource/",
					UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), headFile,
					new HeadUploadCallback(this, headImagePath));
		}
	}

	/**
	 * Does nothing when logged out, which leaves the layout defaults. The account line prefers the
	 * phone number and falls back to the account name. A sex of 1 checks male, and any other value
	 * checks female. Each optional field that is empty is cleared and given the no_fill hint, so
	 * an old value is not left behind when the form is filled again.
	 */
	final void fillUserInfo() {
		if (UserSession.getInstance().isLoggedIn()) {
			final UserInfo userInfo = UserSession.getInstance().getUserInfo();
			BaseApplication.getImageLoader(this.getApplicationContext()).a(
					userInfo.getHeadImageUrl(), headImage, displayOptions);
			nicknameText.setText(userInfo.getNickname());
			if (StringUtils.isNotEmpty(userInfo.getPhone())) {
				accountText
						.setText(new StringBuilder(getResources().getString(
								R.string.colon_account)).append(userInfo.getPhone())
								.toString());
			} else {
				accountText.setText(new StringBuilder(getResources().getString(
						R.string.colon_account)).append(userInfo.getAccount())
						.toString());
			}

			if (StringUtils.isNotEmpty(userInfo.getPhone())) {
				phoneText.setText(userInfo.getPhone());
				bindPhoneButton.setText(R.string.unbind_phone);
			} else {
				phoneText.setHint(R.string.no_fill);
				bindPhoneButton.setText(R.string.bind_phone);
			}

			nicknameEdit.setText(userInfo.getNickname());
			if (userInfo.getSex() == 1) {
				maleRadio.setChecked(true);
				femaleRadio.setChecked(false);
			} else {
				maleRadio.setChecked(false);
				femaleRadio.setChecked(true);
			}

			ageEdit.setText("18");

			if (StringUtils.isNotEmpty(userInfo.getConstellation())) {
				constellationEdit.setText(userInfo.getConstellation());
			} else {
				constellationEdit.setText("");
				constellationEdit.setHint(R.string.no_fill);
			}

			if (StringUtils.isNotEmpty(userInfo.getEmail())) {
				emailEdit.setText(userInfo.getEmail());
			} else {
				emailEdit.setText("");
				emailEdit.setHint(R.string.no_fill);
			}

			if (StringUtils.isNotEmpty(userInfo.getProvince())) {
				provinceEdit.setText(userInfo.getProvince());
			} else {
				provinceEdit.setText("");
				provinceEdit.setHint(R.string.no_fill);
			}
			if (StringUtils.isNotEmpty(userInfo.getCity())) {
				cityEdit.setText(userInfo.getCity());
			} else {
				cityEdit.setText("");
				cityEdit.setHint(R.string.no_fill);
			}
			if (StringUtils.isNotEmpty(userInfo.getSignature())) {
				signatureEdit.setText(userInfo.getSignature());
			} else {
				signatureEdit.setText("");
				signatureEdit.setHint(R.string.no_fill);
			}
		}
	}

	/**
	 * Puts a centred white 20sp TextView into the action bar as its custom view.
	 */
	private void setupActionBar() {
		final TextView title = new TextView(getApplicationContext());
		title.setText(R.string.personal_info);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		final LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		this.getSupportActionBar().setCustomView(title, params);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Copies the six text fields into userInfo even when logged out. The request and the waiting
	 * dialog happen only for a logged-in session, and SaveUserInfoCallback handles the reply.
	 */
	final void saveUserInfo() {
		userInfo.setNickname(nicknameEdit.getText().toString());
		userInfo.setEmail(emailEdit.getText().toString());
		userInfo.setProvince(provinceEdit.getText().toString());
		userInfo.setCity(cityEdit.getText().toString());
		userInfo.setConstellation(constellationEdit.getText().toString());
		userInfo.setSignature(signatureEdit.getText().toString());
		if (UserSession.getInstance().isLoggedIn()) {
			this.loadingDialog.show();
			ApiClient.getInstance().updateUserInfo("http://user.service.example/API/Resource/",
					UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), userInfo,
					new SaveUserInfoCallback(this));
		}
	}

	/**
	 * Results that are not RESULT_OK, or whose request code is not 5, 6 or 7, are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					final Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.not_find_picture),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					final String path;
					// The cursor is closed in finally on both the empty-result return and the
					// success path.
					try {
						if (!cursor.moveToFirst()) {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.not_find_picture),
									Toast.LENGTH_SHORT).show();
							return;
						}
						path = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}
					Logger.debug(TAG, "path=" + path);

					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", path);
					// Request code 7 routes the crop result to the upload branch below.
					startActivityForResult(intent, 7);
				} else {
					Logger.debug(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
			}
		} else if (requestCode == 6
				&& resultCode == Activity.RESULT_OK) {
			// Rebuilds the expected file from screenshotDir and pendingPhotoName; this branch
			// never inspects the returned data.
			final File picture = new File(screenshotDir, pendingPhotoName);

			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", picture.getAbsolutePath());
			startActivityForResult(intent, 7);
		} else if (requestCode == 7
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// CropImageActivity returns the cropped file's location in the path extra; a null
				// data intent skips the upload.
				final String path = data.getStringExtra("path");
				Logger.debug(TAG, "截取到的图片路径是 = " + path);
				upLoadHeadImage(path);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info);

		// Must run after setContentView, since it looks up views in that layout.
		initViews();

		setupActionBar();
	}

	@Override
	protected void onPause() {
		Analytics.onPagePause(UserInfoActivity.class.getSimpleName());
		super.onPause();
	}

	/**
	 * Refreshes only the phone text, the bind button and the account line, so a phone bound or
	 * unbound on another screen shows on return. The other fields keep their current text.
	 */
	@Override
	protected void onResume() {
		if (UserSession.getInstance().isLoggedIn()) {
			UserInfo userInfo = UserSession.getInstance().getUserInfo();
			if (StringUtils.isNotEmpty(userInfo.getPhone())) {
				phoneText.setText(userInfo.getPhone());
				bindPhoneButton.setText(R.string.unbind_phone);
				accountText
						.setText(new StringBuilder(getResources().getString(
								R.string.colon_account)).append(userInfo.getPhone())
								.toString());
			} else {
				// Clears the old text so the no_fill hint becomes visible.
				phoneText.setText(null);
				phoneText.setHint(R.string.no_fill);
				bindPhoneButton.setText(R.string.bind_phone);
				accountText.setText(new StringBuilder(getResources().getString(
						R.string.colon_account)).append(userInfo.getAccount())
						.toString());
			}
		}
		Analytics.onPageResume(UserInfoActivity.class.getSimpleName());
		super.onResume();
	}

}
