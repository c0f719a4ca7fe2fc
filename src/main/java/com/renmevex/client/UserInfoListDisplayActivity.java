/*
 * Runs the profile overview screen. refreshUserInfo copies each field of the session's UserInfo
 * into its row, with placeholder strings for empty values; it runs on creation and on every
 * resume, so session changes show on return. All eight rows share one ListClickListener created
 * with this activity. Gender and constellation choices go to ApiClient under a waiting dialog,
 * with callbacks that receive the chosen value. A new head image arrives through onActivityResult
 * under request 5 or 6, goes to CropImageActivity under request 7, and the cropped path is then
 * uploaded.
 */
package com.renmevex.client;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bw.information.CropImageActivity;
import cn.bw.information.ImageChooserDialog;

import com.actionbarsherlock.app.ActionBar;
import com.b.a.b.c_2;
import com.b.a.b.c.b;
import com.renmevex.client.api.ApiClient;
import com.renmevex.client.api.UserInfo;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.ConstellationSelectAlertDialog;
import com.renmevex.client.views.SexSelectAlertDialog;
import com.renmevex.client.views.WaitingAlertDialog;
import com.renmevex.data.Analytics;
import com.calberio.base.util.StringUtils;

import java.io.File;

public class UserInfoListDisplayActivity extends BaseActivity {

	/**
	 * Tag for the Logger calls in this class.
	 */
	private static final String TAG = UserInfoListDisplayActivity.class
			.getSimpleName();
	private TextView nicknameText;
	private TextView sexText;
	private TextView phoneText;
	private TextView constellationText;
	private TextView emailText;
	private TextView cityText;
	private TextView signatureText;
	ImageView headImage;
	/**
	 * Display options passed with the head image URL to the image loader in refreshUserInfo.
	 */
	private c_2 options = new c_2.a()
			.a(R.drawable.icon_app).b(R.drawable.icon_app)
			.c(R.drawable.icon_app).a(Bitmap.Config.RGB_565)
			.a(true).b(true).c(true)
			.a(new b(15)).a();
	private View.OnClickListener listener = new ListClickListener(this);
	/**
	 * Created in initViews, not cancelable, and shown before each save or upload request.
	 */
	WaitingAlertDialog loDialog;
	/**
	 * Name of the file inside SCREENSHOT_DIR that is read when request 6 returns; empty until
	 * assigned, so it must name the saved file before that result arrives.
	 */
	static String tempImageName = "";

	/**
	 * Resolved once when the class loads; MY_HEAD_IMAGE_DIR and SCREENSHOT_DIR nest below it.
	 */
	public static final File EXTERNAL_STORAGE_DIR = Environment
			.getExternalStorageDirectory();
	public static final File MY_HEAD_IMAGE_DIR = new File(
			EXTERNAL_STORAGE_DIR, "My_Head_Image");
	// 截屏文件夹
	public static final File SCREENSHOT_DIR = new File(MY_HEAD_IMAGE_DIR,
			"images/screenshots");

	/**
	 * Gender is coded 1 for male and 2 for female, and the sent UserInfo carries only that field.
	 * GenderSaveCallback receives the choice, and nothing happens without a login.
	 */
	final void saveGender(boolean male) {
		if (UserSession.getInstance().isLoggedIn()) {
			UserInfo newUserInfo = new UserInfo();
			if (male) {
				newUserInfo.setGender(1);
			} else {
				newUserInfo.setGender(2);
			}
			loDialog.show();
			ApiClient.getInstance()
					.saveUserInfo("http://user.service.example/API/Resource/",
							UserSession.getInstance().getUserId(),
							UserSession.getInstance().getToken(), newUserInfo,
							new GenderSaveCallback(this, male));
		}
	}

	/**
	 * Binds the eight clickable rows to one listener and looks up the seven value texts, then
	 * fills them once; onResume fills them again.
	 */
	private void initViews() {
		loDialog = new WaitingAlertDialog(this);
		loDialog.setCancelable(false);
		headImage = (ImageView) findViewById(R.id.head_img);
		findViewById(R.id.head_img_part).setOnClickListener(listener);
		findViewById(R.id.nickname_part).setOnClickListener(listener);
		findViewById(R.id.sex_part).setOnClickListener(listener);
		findViewById(R.id.phone_part).setOnClickListener(listener);
		findViewById(R.id.constellation_part).setOnClickListener(listener);
		findViewById(R.id.email_part).setOnClickListener(listener);
		findViewById(R.id.city_part).setOnClickListener(listener);
		findViewById(R.id.signature_part).setOnClickListener(listener);

		nicknameText = (TextView) findViewById(R.id.nickname_txt);
		sexText = (TextView) findViewById(R.id.sex_txt);
		phoneText = (TextView) findViewById(R.id.phone_txt);
		constellationText = (TextView) findViewById(R.id.constellation_txt);
		emailText = (TextView) findViewById(R.id.email_txt);
		cityText = (TextView) findViewById(R.id.city_txt);
		signatureText = (TextView) findViewById(R.id.signature_txt);

		refreshUserInfo();
	}

	/**
	 * Skipped without a login; the file at imagePath is sent as the new head image, and
	 * UploadHeadCallback receives the same path.
	 */
	private void uploadHeadImage(String imagePath) {
		if (UserSession.getInstance().isLoggedIn()) {
			Logger.d(TAG, "[InformationActivity.upLoadHeadImage]");
			loDialog.show();
			ApiClient.getInstance().uploadHeadImage(
					"http://user.service.example/API/Resource/",
					UserSession.getInstance().getUserId(),
					UserSession.getInstance().getToken(), new File(imagePath),
					new UploadHeadCallback(this, imagePath));
		}
	}

	/**
	 * Same 1/2 coding as saveGender, written into the session's UserInfo; it relies on getUserInfo
	 * returning an object.
	 */
	private void setGenderLocally(boolean male) {
		UserInfo currentUserInfo = UserSession.getInstance().getUserInfo();
		if (male) {
			currentUserInfo.setGender(1);
		} else {
			currentUserInfo.setGender(2);
		}
	}

	/**
	 * Gender 1 shows man and any other value shows woman. An empty phone shows the unbind string,
	 * and any other empty field shows no_fill.
	 */
	final void refreshUserInfo() {
		if (UserSession.getInstance().isLoggedIn()) {
			UserInfo currentUserInfo = UserSession.getInstance().getUserInfo();
			BaseApplication.getImageLoader(getApplicationContext()).a(
					currentUserInfo.getHeadImageUrl(), headImage, options);
			if (StringUtils.isNotEmpty(currentUserInfo.getNickname())) {
				nicknameText.setText(currentUserInfo.getNickname());
			} else {
				nicknameText.setText(R.string.no_fill);
			}
			if (1 == currentUserInfo.getGender()) {
				sexText.setText(R.string.man);
			} else {
				sexText.setText(R.string.woman);
			}
			if (StringUtils.isNotEmpty(currentUserInfo.getPhone())) {
				phoneText.setText(currentUserInfo.getPhone());
			} else {
				phoneText.setText(R.string.unbind);
			}
			if (StringUtils.isNotEmpty(currentUserInfo.getConstellation())) {
				constellationText.setText(currentUserInfo.getConstellation());
			} else {
				constellationText.setText(R.string.no_fill);
			}
			if (StringUtils.isNotEmpty(currentUserInfo.getEmail())) {
				emailText.setText(currentUserInfo.getEmail());
			} else {
				emailText.setText(R.string.no_fill);
			}
			if (StringUtils.isNotEmpty(currentUserInfo.getCity())) {
				cityText.setText(currentUserInfo.getCity());
			} else {
				cityText.setText(R.string.no_fill);
			}
			if (StringUtils.isNotEmpty(currentUserInfo.getSignature())) {
				signatureText.setText(currentUserInfo.getSignature());
			} else {
				signatureText.setText(R.string.no_fill);
			}

		}
	}

	/**
	 * Same flow as saveGender but with only the constellation set; NicknameSaveCallback receives
	 * the chosen value.
	 */
	final void saveConstellation(String constellation) {
		if (UserSession.getInstance().isLoggedIn()) {
			UserInfo newUserInfo = new UserInfo();
			newUserInfo.setConstellation(constellation);
			loDialog.show();
			ApiClient.getInstance().saveUserInfo(
					"http://user.service.example/API/Resource/",
					UserSession.getInstance().getUserId(),
					UserSession.getInstance().getToken(), newUserInfo,
					new NicknameSaveCallback(this, constellation));
		}
	}

	private void setupActionBar() {
		TextView titleTextView = new TextView(getApplicationContext());
		titleTextView.setText(R.string.personal_info);
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(Color.WHITE);
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		actionBarLayoutParams.gravity = Gravity.CENTER;

		// The TextView title is centered as the action bar's custom view, and
		// setDisplayShowCustomEnabled makes it visible.
		getSupportActionBar().setCustomView(titleTextView,
				actionBarLayoutParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * The title is centered and sized 25 dip, since AbsoluteSizeSpan is given dip true; both spans
	 * cover the whole string from 0 to its length, and the dialog's background is bg_popup.
	 */
	final void showHeadImageDialog() {
		ImageChooserDialog dlg = new ChooseImageDialog(this, this);
		AlignmentSpan.Standard alignment = new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(25, true);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String str = getString(R.string.gl_choose_title);
		ssb.append(str);
		ssb.setSpan(alignment, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dlg.setTitle(ssb);
		dlg.getWindow().setBackgroundDrawableResource(R.drawable.bg_popup);
		dlg.show();
	}

	/**
	 * An empty stored phone opens UserInfoBindingActivity with "phone" set to 1, its new-binding
	 * mode. No "isLogined" extra is passed, so that screen keeps its default of true. A bound
	 * number opens UserInfoUnBindingActivity instead.
	 */
	final void openPhoneBinding() {
		if (UserSession.getInstance().getUserInfo().getPhone().equals("")) {
			Intent intnet = new Intent();
			intnet.setClass(UserInfoListDisplayActivity.this,
					UserInfoBindingActivity.class);
			intnet.putExtra("phone", 1);
			startActivity(intnet);
		} else {
			Intent intnet = new Intent();
			intnet.setClass(this, UserInfoUnBindingActivity.class);
			startActivity(intnet);
		}
	}

	/**
	 * Preselects female unless the session has user info with gender 1; a missing UserInfo does
	 * not stop the dialog from opening.
	 */
	final void showSexDialog() {
		boolean isMale = false;
		UserInfo currentUserInfo = UserSession.getInstance().getUserInfo();
		if (currentUserInfo != null) {
			if (1 == currentUserInfo.getGender()) {
				isMale = true;
			}
		}
		new SexSelectAlertDialog(this, isMale, new SexSelectCallback(this))
				.show();
	}

	/**
	 * Passes the current constellation and a ConstellationSelectCallback to the dialog.
	 */
	final void showConstellationDialog() {
		UserInfo currentUserInfo = UserSession.getInstance().getUserInfo();
		new ConstellationSelectAlertDialog(this,
				currentUserInfo.getConstellation(),
				new ConstellationSelectCallback(this)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturendIntent) {
		// 5: image chosen by URI, 6: image saved under SCREENSHOT_DIR, 7: cropped image
		if (requestCode == 5 && resultCode == RESULT_OK) {
			if (imageReturendIntent != null) {
				Uri data = imageReturendIntent.getData();
				// A URI with an authority is resolved through the content resolver to the file
				// path in its DATA column, and no matching row shows not_find_picture. A URI
				// without an authority, such as a file URI, is used through getPath directly.
				if (!TextUtils.isEmpty(data.getAuthority())) {
					Cursor cursor = getContentResolver().query(data,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						if (cursor != null) {
							cursor.close();
						}
						Toast.makeText(
								this,
								getResources().getString(
										R.string.not_find_picture),
								Toast.LENGTH_SHORT).show();
					} else {
						cursor.moveToFirst();
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						Logger.d(TAG, "path=" + path);

						Intent cropIntent = new Intent(this,
								CropImageActivity.class);
						cropIntent.putExtra("path", path);
						// Both branches end in CropImageActivity under request 7, with the file
						// path in the "path" extra.
						startActivityForResult(cropIntent, 7);
					}
				}
				else {
					Logger.d(TAG, "path=" + data.getPath());
					Intent cropIntent = new Intent(this,
							CropImageActivity.class);
					cropIntent.putExtra("path", data.getPath());
					startActivityForResult(cropIntent, 7);
				}
			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			// The result intent is not read here; the file is rebuilt from SCREENSHOT_DIR and
			// tempImageName.
			File path = new File(SCREENSHOT_DIR, tempImageName);
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("path", path.getAbsolutePath());
			startActivityForResult(cropIntent, 7);
		} else if (requestCode == 7) {
			// Only a successful crop that returns an intent is uploaded; any other outcome leaves
			// the head image as it was.
			if (resultCode == RESULT_OK) {
				if (imageReturendIntent != null) {
					String path = imageReturendIntent.getStringExtra("path");
					Logger.d(TAG, "截取到的图片路径是 = " + path);

					uploadHeadImage(path);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_list_display);
		setupActionBar();
		initViews();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(UserInfoListDisplayActivity.class
				.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes before the page-start report, so session changes made while this screen was
		// hidden show when it returns.
		refreshUserInfo();
		Analytics.onPageStart(UserInfoListDisplayActivity.class
				.getSimpleName());
		super.onResume();
	}

}
