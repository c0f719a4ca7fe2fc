/*
 * Pre-fills six address fields from the cached user info and lets the user edit them. On save it
 * builds a fresh UserInfoEntity carrying only these fields. Empty required fields stop the save
 * with a toast; otherwise the modify call runs, and on status 1 a user-info request follows so the
 * cached profile catches up. Lifecycle hooks report page views to the analytics SDK and broadcast
 * timer start and stop intents.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnModifyUserinfoListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.UserHelper;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

/**
 * Edits the delivery address of the user's profile: receiver, phone, postcode, province, city
 * and street. It saves through the modify-user-info call, then reloads the user info with
 * MainActivity.GetUserinfo, which closes this screen once the new info is stored.
 */
public class ChangeAdressActivity extends GDActivity implements View.OnClickListener {

	private EditText mEtName, mEtPhone, mEtPost, mEtProvince, mEtCity, mEtStreet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_change_adress);
		setTitle(R.string.change_adress);

		mEtName = (EditText) findViewById(R.id.edit_name);
		mEtPhone = (EditText) findViewById(R.id.edit_phone_number);
		mEtPost = (EditText) findViewById(R.id.edit_mail_number);
		mEtProvince = (EditText) findViewById(R.id.id_province);
		mEtCity = (EditText) findViewById(R.id.id_city);
		mEtStreet = (EditText) findViewById(R.id.edit_detail_adress);
		findViewById(R.id.btn_save_name).setOnClickListener(this);

		// Null when no user info is cached, and then every field starts blank.
		UserInfoEntity userinfo = UserHelper.getInstance().getUserinfo();
		if (userinfo != null) {
			mEtName.setText(userinfo.getAddName());
			mEtPhone.setText(userinfo.getAddPhone());
			mEtPost.setText(userinfo.getPost());
			mEtProvince.setText(userinfo.getAddressProvince());
			mEtCity.setText(userinfo.getAddressCity());
			mEtStreet.setText(userinfo.getStreet());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, while the stop broadcast in onStop goes out only when
		// isAppOnForeground returns false, so moving between this app's screens keeps the timer
		// going.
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
		if (!isAppOnForeground())
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
	}

	@Override
	public void onClick(View v) {
		// A new entity, not the cached one; only the six address fields below are set on it.
		UserInfoEntity address = new UserInfoEntity();
		address.setAddName(mEtName.getText().toString().trim());
		address.setAddPhone(mEtPhone.getText().toString().trim());
		address.setPost(mEtPost.getText().toString().trim());
		address.setAddressProvince(mEtProvince.getText().toString().trim());
		address.setAddressCity(mEtCity.getText().toString().trim());
		address.setStreet(mEtStreet.getText().toString().trim());
		// Postcode is the only field allowed to be empty. Trimming happens first, so a field of
		// spaces counts as empty: a receiver of "  " becomes "" and blocks the save.
		if (TextUtils.isEmpty(address.getAddName()) || TextUtils.isEmpty(address.getAddPhone())
				|| TextUtils.isEmpty(address.getAddressProvince()) || TextUtils.isEmpty(address.getAddressCity())
				|| TextUtils.isEmpty(address.getStreet())) {
			Toast.makeText(getApplicationContext(), R.string.complete_content_before_commite, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginManager.getInstance(getApplicationContext()).asynRequestModifyUserInfo(CalberioApplication.URL_RESOURCE,
				UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), address,
				CalberioApplication.LOGIN_CER_PATH, new OnModifyUserinfoListener() {
					@Override
					public void onModifyUserinfo(ResponseGeneralEntity entity) {
						// Status 1 means the change was accepted; any other value shows the
						// failure toast and leaves this screen open.
						if (entity.getStatus() == 1) {
							Toast.makeText(getApplicationContext(), R.string.change_address_success, Toast.LENGTH_SHORT).show();
							LoginManager.getInstance(getApplicationContext()).asynRequestUserInfo(
									CalberioApplication.URL_RESOURCE, UserHelper.getInstance().getUserKey(),
									UserHelper.getInstance().getUserSecret(), CalberioApplication.LOGIN_CER_PATH,
									new MainActivity.GetUserinfo(ChangeAdressActivity.this));
						} else {
							Toast.makeText(getApplicationContext(), R.string.change_address_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
