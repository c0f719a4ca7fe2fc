/*
 * Lets a logged-in user change their head image and user name. A new image can come from the album
 * or the camera, or be one of two built-in icons. Album and camera pictures go through the system
 * crop screen, which writes to the temp file behind imageUri; that file is then shown and
 * uploaded. Built-in icons are sent to the server as a flag of 1 or 2 instead of a file. After a
 * successful change, requestUserInfo fetches the user record again, stores it in UserHelper and
 * redraws the screen through initUserInfo.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnGetUserinfoListener;
import com.renmevex.client.user.OnModifyUserinfoListener;
import com.renmevex.client.user.OnUploadHeadImageListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.utils.ErrorCode;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.RoundImageView;
import com.calberio.client.view.WaitingAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class ChangeIconActivity extends GDActivity implements View.OnClickListener {	
	/**
	 * Tag for the TL log calls in the two upload methods.
	 */
	private static final String TAG = "image";
	/** 从相册加载照片的请求码 */
	private static final int ALBUM_REQUEST_CODE = 1;
	/** 激活摄像头的请求码 */
	private static final int CAMERA_REQUEST_CODE = 2;
	/** 跳转到裁切屏幕的请求码 */
	private static final int CROP_REQUEST_CODE = 4;
	/**
	 * Request code used by startCrop. It has the same value, 4, as CROP_REQUEST_CODE, so the crop
	 * result is handled by that case of onActivityResult.
	 */
	private static final int PHOTO_RESOULT = 4;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Shared temp file on external storage. The camera writes its photo here, the crop screen
	 * writes its output here, and the upload reads it back, so each new pick overwrites the
	 * previous one.
	 */
	private String IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg"; // temp file
	/**
	 * Parsed once when the activity is constructed and not reassigned anywhere in this class.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	
	private RoundImageView mImgIcon;
	private EditText mEtChangeName;
	private ImageButton mBtnChangeName;
	private Button mBtnSaveName;
	private Button mBtnDefaulticons;
	private Button mBtnCamera;
	private Button mBtnAlbum;
	
	/**
	 * User record read from UserHelper on each initUserInfo call; changeUserName edits it in place
	 * before sending it.
	 */
	private UserInfoEntity mUserInfo;	
	/**
	 * Name read in initUserInfo; a failed rename puts it back into the text field.
	 */
	private String userName = "";
	
	/**
	 * Non-cancelable progress dialog shown while either image upload runs.
	 */
	WaitingAlertDialog mWaitingAlertDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_change_icon);
		setTitle(R.string.change_icon_name);
		
		initView();
	}

	private void initView() {
		
		mWaitingAlertDialog = new WaitingAlertDialog(this);
		mWaitingAlertDialog.setCancelable(false);
		
		mImgIcon = (RoundImageView) findViewById(R.id.user_icon);
		mEtChangeName = (EditText) findViewById(R.id.edit_name);
		mBtnChangeName = (ImageButton) findViewById(R.id.btn_change_name);
		mBtnSaveName = (Button) findViewById(R.id.btn_save_name);
		mBtnDefaulticons = (Button) findViewById(R.id.btn_default_icons);
		mBtnCamera = (Button) findViewById(R.id.btn_camera);
		mBtnAlbum = (Button) findViewById(R.id.btn_album);
		
		mBtnChangeName.setOnClickListener(this);
		mBtnSaveName.setOnClickListener(this);
		mBtnDefaulticons.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);
		mBtnAlbum.setOnClickListener(this);
		
		// Fills in the icon and the name from the stored user record once the views exist.
		initUserInfo();
	}
	
	/**
	 * Draws the current head image and name from UserHelper. GetUserinfo also calls it after a
	 * refresh. If no user record is held, the screen is left as laid out.
	 */
	public void initUserInfo(){
		
		mUserInfo = UserHelper.getInstance().getUserinfo();	
		Log.d("ddp", "--initUserInfo()--");
		if(mUserInfo != null){
			Log.d("ddp", "--initUserInfo()--" + mUserInfo.toString());
			
			String iconUrl = mUserInfo.getHeadImgUrl();			
			// A URL containing "http" is a remote image and is loaded asynchronously. The values
			// "1" and "2" select the two built-in icons, matching the flags sent by
			// upLoadDefaultHeadImage. Any other value leaves the current image in place.
			if(iconUrl.contains("http")){
				ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {	
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// A failed load falls back to the first built-in icon, as does a completed
						// load with no bitmap.
						mImgIcon.setImageResource(R.drawable.user_icon_default);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						if (arg2 == null) {
							mImgIcon.setImageResource(R.drawable.user_icon_default);
						}else{
							mImgIcon.setImageBitmap(arg2);
						}
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}else if(iconUrl.equals("1")){
				mImgIcon.setImageResource(R.drawable.user_icon_default);
			}else if (iconUrl.equals("2")) {
				mImgIcon.setImageResource(R.drawable.user_icon_default2);
			}
			
			userName = mUserInfo.getUserName();
			mEtChangeName.setText(userName);
		}
		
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
		// Stops the timer only when isAppOnForeground reports false, so moving to another screen
		// of the app keeps it running.
		if (!isAppOnForeground())
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
	}
	


	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The album returns its pick in data. The camera writes to imageUri and is not read from data.
		switch (requestCode) {
			case ALBUM_REQUEST_CODE:
				// No result intent means nothing was picked, so no crop is started.
				if (data != null)	startCrop(data.getData());
				break;
				
			case CAMERA_REQUEST_CODE:
				// The photo is already in the temp file, and that file is handed to the crop
				// screen.
				if (resultCode != Activity.RESULT_CANCELED) startCrop(imageUri);
				break;
				
			case CROP_REQUEST_CODE:
				// The crop screen saved its 500x500 output to imageUri, so the preview and the
				// upload both read that file.
				if (resultCode != Activity.RESULT_CANCELED && imageUri != null) {
					
					// Shows the cropped picture before the upload finishes; getBitmapFromUri gives
					// null if the file cannot be opened.
					mImgIcon.setImageBitmap(getBitmapFromUri(imageUri, ChangeIconActivity.this));
										
					upLoadHeadImage(imageUri);
				}
				break;
		}
	}


	
	
	/**
	 * 修改用户头像
	 * 
	 * @param path
	 */
	private void upLoadHeadImage(Uri path) {
			// Does nothing when no user is logged in. Otherwise it sends the file at the URI's
			// path with the user's key and secret, and the listener runs when the server answers.
			if (UserHelper.getInstance().isLogined()) {
				TL.d(TAG, "[InformationActivity.upLoadHeadImage]"	+ path.getPath());
				//显示上传头像的弹出框
				mWaitingAlertDialog.show();
				
				LoginManager.getInstance(getApplicationContext()).asynUploadHeadImage(
						 CalberioApplication.URL_RESOURCE,
					 	 UserHelper.getInstance().getUserKey(),
					 	 UserHelper.getInstance().getUserSecret(), 
						 new File(path.getPath()), 
						 CalberioApplication.LOGIN_CER_PATH, new OnUploadHeadImageListener() {
					
							@Override
							public void onUploadHeadImage(ResponseGeneralEntity responseGeneralEntity) {
								
								mWaitingAlertDialog.dismiss();
								
								// Status 1 is success. The icon is redrawn from the temp file, the
								// user is marked for relogin, the record is fetched again and the
								// first-upload task is reported. Otherwise the error code is
								// appended to the failure message.
								if (responseGeneralEntity.getStatus() == 1) {
									mImgIcon.setImageBitmap(getBitmapFromUri(imageUri, ChangeIconActivity.this));
									
									UserHelper.getInstance().setShouldRelogin(true);
									Toast.makeText(getApplicationContext(), R.string.change_head_success, Toast.LENGTH_LONG).show();
									requestUserInfo();
									reportUploadHeadTask();
								} else {
									Toast.makeText(ChangeIconActivity.this,
											getString(R.string.change_head_failed) + responseGeneralEntity.getErrCode(),
											Toast.LENGTH_SHORT).show();
								}
							}
				});

			}
	}
	
	/**
	 * 修改用户头像(默认图片)
	 * 
	 * @param iconFlag
	 */
	private void upLoadDefaultHeadImage(final int iconFlag) {
			// Same flow as upLoadHeadImage, but it sends iconFlag (1 or 2 from
			// showDefaultIconsDlg) instead of a file. The dialog has already set the icon, and no
			// upload task is reported.
			if (UserHelper.getInstance().isLogined()) {
				TL.d(TAG, "[InformationActivity.upLoadHeadImage]");
				//显示上传头像的弹出框
				mWaitingAlertDialog.show();
								
				LoginManager.getInstance(getApplicationContext()).asynUploadDefaultHeadImage(
						 CalberioApplication.URL_RESOURCE,
					 	 UserHelper.getInstance().getUserKey(),
					 	 UserHelper.getInstance().getUserSecret(), 
					 	 iconFlag, 
						 CalberioApplication.LOGIN_CER_PATH, 
						 new OnUploadHeadImageListener() {		
							
							@Override
							public void onUploadHeadImage(ResponseGeneralEntity responseGeneralEntity) {
								
								mWaitingAlertDialog.dismiss();
								
								if (responseGeneralEntity.getStatus() == 1) {
									Toast.makeText(getApplicationContext(), R.string.change_head_success, Toast.LENGTH_LONG).show();
									requestUserInfo();
								} else {
									// On failure the text of the whole response is appended to the
									// message.
									Toast.makeText(ChangeIconActivity.this,
											getResources().getString(R.string.change_head_failed)
											+ responseGeneralEntity.toString(),
											Toast.LENGTH_SHORT).show();
								}
							}
				});

			}
	}

	/**
	 * 上传用户头像任务完成，服务器端添加经验值
	 */
	private void reportUploadHeadTask()
	{
		// The flag defaults to true, so the first call after install sees true. It is set to false
		// before the report is sent, so later uploads skip the report even if this one fails.
		boolean hasNotUploadHead = SavePreferencesData.getSavePreferencesData(getApplicationContext()).getBooleanData("taskUploadHeadFirst", true);
		if(hasNotUploadHead)
		{
			SavePreferencesData.getSavePreferencesData(getApplicationContext()).putBooleanData("taskUploadHeadFirst", false);
			LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 7, 2,new LevelManager.ReportTaskListener() {
				
				@Override
				public void onReportResult(int status, TaskInfoEntity taskInfo, int levelID) {
					// On status 1 the gained experience is shown and the returned level id is
					// stored in UserHelper.
					if(status == 1)
					{
						Toast.makeText(getApplicationContext(), (getResources().getString(R.string.experience_add) + taskInfo.getExperience()), Toast.LENGTH_SHORT).show();
						UserHelper.getInstance().setLevel(levelID);
					}
				}
			});
		}
	}
	
	/**
	 * 开始裁切屏幕
	 * 
	 * @param uri
	 */
	private void startCrop(Uri uri) {
		// Opens the system crop screen on the given image with a 1:1 aspect, scaled to 500x500.
		// The JPEG is written to imageUri rather than returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, PHOTO_RESOULT);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_save_name:
			// The field stays disabled until the edit button enables it; saving while it is
			// disabled only shows a hint.
			if(mEtChangeName.isEnabled()){
				changeUserName(mEtChangeName.getText().toString());
			}else{
				Toast.makeText(getApplicationContext(), R.string.edit_before_change, Toast.LENGTH_LONG).show();
			}

			break;
		// Enables editing and places the cursor after the last character of the current name.
		case R.id.btn_change_name:
			mEtChangeName.setEnabled(true);
			mEtChangeName.setSelection(mEtChangeName.getText().length());
			mEtChangeName.requestFocus();
			break;
		case R.id.btn_default_icons:
			showDefaultIconsDlg();
			break;
		case R.id.btn_camera:
			// The camera saves its photo to imageUri, and onActivityResult then crops that file.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
			break;
		case R.id.btn_album:
			// Picks from external image media; the chosen URI comes back in the result intent.
			Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
			intentAlbum.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intentAlbum, ALBUM_REQUEST_CODE);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Shows a dialog with the two built-in icons. Tapping one sends its flag, shows the matching
	 * drawable at once and closes the dialog.
	 */
	private void showDefaultIconsDlg() {

		LinearLayout iconsLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_default_icons, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is set after show(), once the dialog's own content has been created.
		dialog.getWindow().setContentView(iconsLayout);

		View icon1 = iconsLayout.findViewById(R.id.default_icon);
		View icon2 = iconsLayout.findViewById(R.id.default_icon2);
		icon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				upLoadDefaultHeadImage(1);
				mImgIcon.setImageResource(R.drawable.user_icon_default);
				
				dialog.dismiss();
			}
		});

		icon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				upLoadDefaultHeadImage(2);
				mImgIcon.setImageResource(R.drawable.user_icon_default2);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Rejects an empty name and a name equal to the stored one; otherwise it sends the whole
	 * edited user record. mUserInfo must already be set by initUserInfo.
	 */
	private void changeUserName(final String newName) {
		
		if (TextUtils.isEmpty(newName)) {
			Toast.makeText(getApplicationContext(), R.string.reject_empty_name, Toast.LENGTH_LONG).show();
		}else if(newName.equals(mUserInfo.getUserName())){
			Toast.makeText(getApplicationContext(), R.string.name_no_change, Toast.LENGTH_LONG).show();
		} else {
			
			// The entity is changed before the request. On failure the entity goes back to its
			// previous name and the text field to the name read in initUserInfo.
			final String oldName = mUserInfo.getUserName();
			mUserInfo.setUserName(newName);
			LoginManager.getInstance(getApplicationContext())
					.asynRequestModifyUserInfo(CalberioApplication.URL_RESOURCE, UserHelper
									.getInstance().getUserKey(),
									UserHelper.getInstance().getUserSecret(),
									mUserInfo,
									CalberioApplication.LOGIN_CER_PATH,
									new OnModifyUserinfoListener() {
										@Override
										public void onModifyUserinfo(
												ResponseGeneralEntity responseGeneralEntity) {
											// On success the field is locked again and the record
											// is fetched afresh.
											if (responseGeneralEntity.getStatus() == 1) {													
												mEtChangeName.setEnabled(false);
												Toast.makeText(getApplicationContext(), R.string.name_change_success, Toast.LENGTH_LONG).show();													
												
												requestUserInfo();
											} else {
												mUserInfo.setUserName(oldName);
												mEtChangeName.setText(userName);
												
												Toast.makeText(
														ChangeIconActivity.this,
														getString(R.string.colon_error)
																+ ErrorCode.errorMsg(responseGeneralEntity.getErrCode(),ChangeIconActivity.this),
														Toast.LENGTH_LONG).show();
											}
										}

									});
		}
	}

	/**
	 * Fetches the user record again. The answer goes to GetUserinfo, which holds this activity
	 * only through a soft reference.
	 */
	private void requestUserInfo() {

		LoginManager.getInstance(getApplicationContext()).asynRequestUserInfo(
				CalberioApplication.URL_RESOURCE,
				UserHelper.getInstance().getUserKey(),
				UserHelper.getInstance().getUserSecret(),
				CalberioApplication.LOGIN_CER_PATH, new GetUserinfo(this));
	}

	/**
	 * Callback for requestUserInfo. The SoftReference lets a discarded activity be collected while
	 * the request runs; if the activity is gone when the answer arrives, nothing is stored.
	 */
	static class GetUserinfo implements OnGetUserinfoListener {
		private Reference<Activity> activityRef = null;

		public GetUserinfo(Activity activity) {

			activityRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void onGetUserinfo(ResponseGeneralEntity response, UserInfoEntity userInfo) {
			Activity activity = activityRef.get();
			com.umeng.socialize.utils.Log.d("ddp", "onGetUserinfo--ResponseGeneralEntity--"+response.toString());
			if (activity != null) {
				// On status 1 the new record, head image URL and name are copied into UserHelper
				// before the screen is redrawn.
				if (1 == response.getStatus()) {
					com.umeng.socialize.utils.Log.d("ddp", "onGetUserinfo--UserInfoEntity--"+userInfo.toString());

					// save userInfo to UserHelper, UserInfomation and UserHead
					// page will use this to get userInfo
					UserHelper.getInstance().setUserinfo(userInfo);
					UserHelper.getInstance().setHeadImgUrl(
							userInfo.getHeadImgUrl());
					UserHelper.getInstance().setUserName(
							userInfo.getUserName());
					
					// Only a ChangeIconActivity is redrawn; any other activity passed in only gets
					// the stored data.
					if (activity instanceof ChangeIconActivity){
						((ChangeIconActivity) activity).initUserInfo();
					}
				}
			}
		}
	}

	/**
	 * load image
	 * 
	 * @param uri 
	 * @param mContext 
	 * @return the decoded bitmap, or null if the file is not found
	 */
	private Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		// Reads the image through the content resolver, so both file and content URIs work. A
		// missing file is logged and gives null, and decodeStream also returns null for data it
		// cannot decode.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in every case; a failure while closing is only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
