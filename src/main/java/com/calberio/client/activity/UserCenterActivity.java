/*
 * Shows the signed-in user's profile screen (name, bound phone, avatar and level) and sends each
 * tap to the screen that edits that item. Each onResume copies the cached user info from
 * UserHelper into the views and asks LevelManager for the level. The level label becomes clickable
 * only after that request answers with state 1, and onPause disables it again. showUserInfo stores
 * phoneNum and isDefaultPwd, which onClick later passes to the phone and password screens. Logout
 * clears UserHelper and two preference keys, while a result code of 101 from a started screen
 * sends the user to LoginActivity.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.UserLevelEntity;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import greendroid.app.GDActivity;

public class UserCenterActivity extends GDActivity implements View.OnClickListener {

	private ViewGroup mLayoutAdress, mLayoutTelephone;
	private ViewGroup mBtnChangePwd, mLayoutIconName, mLayoutOrderRecorde;
	private Button mBtnLogout;
	private TextView mTvUserName, mTvUserPhone, mTvUserLevel;
	private RoundImageView mImgUserIcon;
	private SavePreferencesData savePreferencesData;
	/**
	 * Empty until showUserInfo runs. onClick treats empty as "no bound phone" and opens the bind
	 * screen instead of the unbind screen.
	 */
	private String phoneNum = "";
	/**
	 * Copied from the user info and forwarded unchanged to ChangePwdActivity as the "isDefaultPwd"
	 * extra.
	 */
	private int isDefaultPwd = 0;
	/**
	 * Last level entity received with state 1. It stays null until such a response arrives and is
	 * what the level screen receives.
	 */
	private UserLevelEntity userLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_user_center);
		setTitle(R.string.user_info);
		initView();
	}

	private void initView() {
		mLayoutAdress = (ViewGroup) findViewById(R.id.layout_adress);
		mLayoutTelephone = (ViewGroup) findViewById(R.id.layout_telphone);
		mBtnChangePwd = (ViewGroup) findViewById(R.id.btn_change_pwd);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mTvUserName = (TextView) findViewById(R.id.user_name);
		mTvUserPhone = (TextView) findViewById(R.id.text_bindphone);
		mImgUserIcon = (RoundImageView) findViewById(R.id.user_icon);
		mLayoutOrderRecorde = (ViewGroup) findViewById(R.id.layout_order_record);
		mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
		
		savePreferencesData = SavePreferencesData.getSavePreferencesData(this);
		
		mImgUserIcon.setOnClickListener(this);
		mTvUserName.setOnClickListener(this);
		mTvUserLevel.setOnClickListener(this);
		// Must come after setOnClickListener, because registering a listener makes the view
		// clickable. The label stays inert until requestUserLevelInfo has a level to pass on.
		mTvUserLevel.setClickable(false);
		mLayoutAdress.setOnClickListener(this);
		mLayoutTelephone.setOnClickListener(this);
		mBtnChangePwd.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mLayoutOrderRecorde.setOnClickListener(this);
	}

	/**
	 * Fills the profile views and remembers phoneNum and isDefaultPwd for onClick. The displayed
	 * name comes from UserHelper, not from the userinfo argument.
	 */
	private void showUserInfo(UserInfoEntity userinfo) {
		mTvUserName.setText(UserHelper.getInstance().getUserName());
		phoneNum = userinfo.getPhone();
		isDefaultPwd = userinfo.getIsDefaultPwd();
		// With no phone, the change-password row is hidden only when fromKey is non-empty;
		// otherwise its visibility is left as it was.
		if (TextUtils.isEmpty(phoneNum)) {
			mTvUserPhone.setText(R.string.none_phone_number);

			// 判断是否为手机注册用户
			if (!TextUtils.isEmpty(userinfo.getFromKey())) {
				mBtnChangePwd.setVisibility(View.GONE);
			}
		} else {
			mTvUserPhone.setText(phoneNum);
			// Made visible again explicitly, because an earlier call with no phone may have hidden
			// the row.
			mBtnChangePwd.setVisibility(View.VISIBLE);
		}

		String headUrl = UserHelper.getInstance().getHeadImgUrl();
		Log.d("ddp", "===headUrl==" + headUrl);
		if (!TextUtils.isEmpty(headUrl)) {
			// Any value containing "http" is loaded asynchronously, and the icon changes only in
			// the callbacks. The value "2" picks the second default drawable, and every other
			// value, including empty, uses the first.
			if (headUrl.contains("http")) {
				
				// 用户中心头像加载，成功后再显示在页面
				ImageLoader.getInstance().loadImage(headUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load or a null bitmap both fall back to the default drawable. A
						// cancelled load leaves the current image.
						mImgUserIcon.setImageResource(R.drawable.user_icon_default);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage==null) {
							mImgUserIcon.setImageResource(R.drawable.user_icon_default);
						} else {
							mImgUserIcon.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
					
				});
				
			} else if (headUrl.equals("2")) {
				mImgUserIcon.setImageResource(R.drawable.user_icon_default2);
			} else {
				mImgUserIcon.setImageResource(R.drawable.user_icon_default);
			}
		} else {
			mImgUserIcon.setImageResource(R.drawable.user_icon_default);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without cached user info the views keep their layout defaults and phoneNum stays as
		// before.
		if (UserHelper.getInstance().getUserinfo() != null) {
			showUserInfo(UserHelper.getInstance().getUserinfo());
		}

		// Requested on every resume so the level is current. requestUserLevelInfo itself skips the
		// request when the openId is empty.
		requestUserLevelInfo();
		// Pairs with the stop broadcast in onStop, which is sent only when isAppOnForeground
		// reports the app has left the foreground.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-enabled only by the next successful level response after onResume.
		mTvUserLevel.setClickable(false);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ddp", "resultCode = " + resultCode);
		// The request code is not checked. ChangePwdActivity is the only screen started for a
		// result here (request code 1), and returning 101 replaces this screen with the login
		// screen.
		if(resultCode == 101){ //logout
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping either the name or the icon opens the icon-changing screen.
		case R.id.user_name:
		case R.id.user_icon:
			startActivity(new Intent(getApplicationContext(), ChangeIconActivity.class));
			break;
		// userLevel goes as a Serializable extra. The label only responds after a successful
		// response has set it.
		case R.id.tv_user_level:
			startActivity(new Intent(getApplicationContext(), UserLevelCenterActivity.class)
				.putExtra("pageType", "user_level").putExtra("userLevelEntity", userLevel));
			break;
		case R.id.layout_order_record:
			startActivity(new Intent(getApplicationContext(), OrderRecordeActivity.class));
			break;
		case R.id.layout_adress:
			startActivity(new Intent(getApplicationContext(), ChangeAdressActivity.class));
			break;
		case R.id.layout_telphone:
			// Picks the unbind screen (with the number as the "phone" extra) or the bind screen,
			// based on phoneNum from the last showUserInfo.
			if (!TextUtils.isEmpty(phoneNum)) {
				startActivity(new Intent(getApplicationContext(), UnbindTelephoneActivity.class).putExtra("phone", phoneNum));
			} else {
				startActivity(new Intent(getApplicationContext(), BindTelephoneActivity.class));
			}
			break;
		case R.id.btn_change_pwd:
			// This reads the phone from UserHelper rather than phoneNum. Missing user info is
			// treated as no bound phone.
			if (UserHelper.getInstance().getUserinfo() == null || TextUtils.isEmpty(UserHelper.getInstance().getUserinfo().getPhone())) { // 未绑定手机不能修改密码
				Toast.makeText(this, R.string.bind_phone_before_setting, Toast.LENGTH_SHORT).show();
				break;
			}

			startActivityForResult(new Intent(getApplicationContext(), ChangePwdActivity.class).putExtra("isDefaultPwd", isDefaultPwd), 1);
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the user session and the two stored keys, then finishes back to the previous screen.
	 * Unlike result code 101, it does not open LoginActivity.
	 */
	private void logout(){
		UserHelper.getInstance().clearInfo();
		savePreferencesData.deleteKey("arg0");
		savePreferencesData.deleteKey("arg1");
		
		Toast.makeText(getApplicationContext(), R.string.logout, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * State 1 counts as success. It sets userLevel, shows "LV" plus the level (level 3 shows
	 * "LV3"), enables the label and stores the level in UserHelper. Any other state changes
	 * nothing.
	 */
	private void requestUserLevelInfo() {
		String openId = UserHelper.getInstance().getOpenId();
		if(!StringUtils.isEmpty(openId)) {
			LevelManager.getInstance().requestUserLevel(openId, new LevelManager.RequestUserLevelListener() {
				
				@Override
				public void onRequestUserLevelResult(int state, UserLevelEntity responseEntity) {
					if(state == 1) {
						userLevel = responseEntity;
						mTvUserLevel.setText("LV"+responseEntity.getLevel());
						mTvUserLevel.setClickable(true);
						UserHelper.getInstance().setLevel(responseEntity.getLevel());
					}
				}
			});
		}
	}
}
