/*
 * Signs a user in either with a phone number and password, or through QQ or WeChat authorization
 * via the Umeng share SDK, then stores the returned credentials and opens the user center. A
 * password login goes from onClick's checks to login(). A social login goes from onClick to
 * initUmengSocial, whose listener is called twice, first with the token and then with the profile,
 * before posting MSG_REGISTER_NEW_USER to mHandler, which calls regristerNewUser. Both paths end
 * in the static Login listener, which saves keys to preferences and UserHelper, sends user info to
 * a connected device, fetches the user info and reports the login task. The static USER_FLAG and
 * the isDoAuth field tell the callbacks which platform and which step they are handling.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnGetUserinfoListener;
import com.renmevex.client.user.OnLoginListener;
import com.renmevex.client.user.OnUploadChannelKeyListener;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.ResponseLoginEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.calberio.client.view.WaitingAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Map;

public class LoginActivity extends GDActivity implements View.OnClickListener {

  private ImageButton mBtnQQ;
  private ImageButton mBtnWeiChat;

  private EditText mEtAccount;
  private EditText mEtPwd;
  private Button mBtnLogin;

  /**
   * Static, so it is shared by every instance of this screen and keeps its value after the
   * activity is gone. The QQ (2) and WeChat (1) buttons set it, and a password login sets 0. It is sent with social
   * registration and saved as "user_flag" on success.
   */
  private static int USER_FLAG = 0;

  private String access_token = "";
  private String screen_name = "";
  private String user_photo = "";
  private String open_id = "";
  WaitingAlertDialog mWaitingAlertDialog;

  /**
   * Blocks a second QQ/WeChat authorization while one is running. A click clears it, and an error,
   * a cancel or the profile reply sets it back.
   */
  private boolean isCanTouch = true;

  /**
   * Item id 120 is the register text item added in onCreate. It opens PhoneRegisterActivity with
   * request code 1, which onActivityResult matches to close this screen. Returns true for every
   * item, null included, so the action bar treats every click as handled.
   */
  @Override
  public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
    if (item != null) {
      switch (item.getItemId()) {
        case 120:
          Intent intent = new Intent(LoginActivity.this , PhoneRegisterActivity.class);
          startActivityForResult(intent, 1);
          break;
        default:
      }
    }

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("xgp", "打开登录界面");

    setTitle(R.string.login);
    addActionBarItem(new NormalActionBarItem()
    .setContentDescription(getString(R.string.register))
    .setItemId(120)
    .setDisplayType(ActionBarItem.DISPLAY_TEXT));
    setActionBarContentView(R.layout.activity_login);

    //获取友盟第三方tokin 需要初始化
    Config.DEBUG = true;
    // mShareAPI must exist before any result arrives, because onActivityResult forwards
    // non-registration results to it; initView runs after setActionBarContentView because it looks
    // up views in that layout.
    mShareAPI = UMShareAPI.get(this);
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts the shared timer on every resume; onStop stops it only when isAppOnForeground reports
    // false, so moving between this app's screens keeps it running.
    sendBroadcast(new Intent("com.renmevex.start.timer"));
    // Page start here and page end in onPause are paired for analytics under the class's simple
    // name.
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
    if (! isAppOnForeground())
      sendBroadcast(new Intent("com.renmevex.stop.timer"));

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void initView() {
    mWaitingAlertDialog = new WaitingAlertDialog(this);
    // Not cancelable, so the user cannot close it while a request runs; Login.onLogin dismisses it
    // when the reply comes and the activity still exists.
    mWaitingAlertDialog.setCancelable(false);

    mEtAccount = (EditText) findViewById(R.id.edit_account);
    mEtPwd = (EditText) findViewById(R.id.edit_pwd);
    mBtnLogin = (Button) findViewById(R.id.btn_login);
    mBtnQQ = (ImageButton) findViewById(R.id.btn_qq);
    mBtnWeiChat = (ImageButton) findViewById(R.id.btn_weichat);

    mBtnLogin.setOnClickListener(this);
    mBtnQQ.setOnClickListener(this);
    mBtnWeiChat.setOnClickListener(this);
    findViewById(R.id.forget_pwd).setOnClickListener(this);
  }
  /**
   * 注册返回
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 1 with result 9999 closes this screen. Every other result goes to mShareAPI so
    // the SDK can finish an authorization started by doOauthVerify.
    if (resultCode == 9999 && requestCode == 1) {
      finish();
    } else {
      mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
  }

  UMShareAPI mShareAPI;
  SHARE_MEDIA platform;

  /**
   * Resets isDoAuth so the next onComplete is taken as the authorization step. onClick must set
   * platform first, since that value is what the SDK authorizes.
   */
  private void initUmengSocial(){
    isDoAuth = true;
    UMShareAPI.get(this).doOauthVerify(LoginActivity.this, 
        platform, umAuthListener);
  }
  boolean isDoAuth = true;
  /**
   * One listener serves both doOauthVerify and getPlatformInfo, and isDoAuth tells the two replies
   * apart.
   */
  private UMAuthListener umAuthListener = new UMAuthListener() {
    @Override
    public void onStart(SHARE_MEDIA arg0) {
      Log.d("xgp", "开始授权"+arg0);
    } 

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
      isCanTouch = true;
      Toast.makeText( getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action,
        Map<String, String> data) {
      Log.d("xgp", "授权成功");
      Log.d("ddp", "---onComplete---SHARE_MEDIA :" + platform.name()); 
      if(isDoAuth){
        // First reply: keep the token, then ask the same platform for the profile with this same
        // listener, so that reply comes back with isDoAuth false and takes the else branch.
        isDoAuth = false;
        access_token = data.get("access_token");

        Log.d("ddp", "---onComplete---授权 :" + platform.name()); 
        mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
      }else {

        Log.d("ddp", "---onComplete---获取信息:" + platform.name()); 
        // QQ (2) and WeChat (1) read the same three keys; for any other flag the fields keep their
        // previous values.
        if(USER_FLAG == 2){
          open_id = data.get("openid");
          screen_name = data.get("screen_name");
          user_photo = data.get("profile_image_url");
        }else if(USER_FLAG == 1){
          open_id = data.get("openid");
          screen_name = data.get("screen_name");
          user_photo = data.get("profile_image_url");
          Log.d("xgp", "微信用户头像是"+user_photo);
        }
        // Registration is posted to mHandler, which was created with the activity on the main
        // thread, so the dialog and UserHelper updates run there.
        mHandler.sendEmptyMessage(MSG_REGISTER_NEW_USER);
        isCanTouch = true;
      }

      for (Map.Entry<String, String> entry : data.entrySet()) {  
        Log.d("ddp", "Key = " + entry.getKey()); 
      }  
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
      isCanTouch = true;
      Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
    }
  };	

  /**
   * Sends the social profile to the same login URL as a password login, with USER_FLAG naming the
   * platform. The reply goes to the same Login listener, so both paths share the success and
   * failure handling.
   */
  private void regristerNewUser() {
    mWaitingAlertDialog.show();
    Log.d("xgp", "微信用户头像是-1.0==="+user_photo);
    LoginManager.getInstance(getApplicationContext()).asynRegisterNewUser(
        CalberioApplication.URL_LOGIN,USER_FLAG, open_id,
        access_token, screen_name,user_photo,
        CalberioApplication.LOGIN_CER_PATH,
        new Login(LoginActivity.this));
  }

  static final int MSG_REGISTER_NEW_USER = 256;

  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_REGISTER_NEW_USER:
          // The name and avatar are set before the request so they are present while it runs; on
          // success onLogin replaces them with the server's values.
          UserHelper.getInstance().setHeadImgUrl(user_photo);
          UserHelper.getInstance().setUserName(screen_name);
          regristerNewUser();
          break;
      }
    }
  };

  private void showText(int resid) {
    Toast.makeText(this.getApplicationContext(), resid, Toast.LENGTH_SHORT).show();
  }

  private void login(final String argUserName, final String argPassword) {
    // Shown first and dismissed in Login.onLogin, so the screen stays blocked for the whole
    // request.
    mWaitingAlertDialog.show();

    LoginManager.getInstance(this.getApplicationContext()).asynLogin(
        CalberioApplication.URL_LOGIN, argUserName,
        argPassword, "tiny", CalberioApplication.LOGIN_CER_PATH,
        new Login(this));
  }

  /**
   * Static and holding the activity only through a SoftReference, so a pending request does not
   * hold the screen strongly; onLogin and reportLoginTask skip their work when the reference has
   * been cleared.
   */
  static class Login implements OnLoginListener{
    Reference<Activity> activityRef;

    private SavePreferencesData savePreferencesData ;

    public Login(LoginActivity activity){
      activityRef = new SoftReference<Activity>(activity);
      // Fetched now, while the reference is sure to be set, because later calls to get() may
      // return null.
      savePreferencesData = SavePreferencesData.getSavePreferencesData(activityRef.get());
    }
    @Override
    public void onLogin(ResponseLoginEntity entity) {

      final Activity activity = activityRef.get();
      if (activity != null){
        if(activity instanceof LoginActivity)
          ((LoginActivity)activity).mWaitingAlertDialog.dismiss();

        Log.d("ddp", "---ResponseLoginEntity---" + entity.toString()); 
        // Status 1 is success; every other value takes the failure branch below.
        if (entity.getStatus() == 1) {

          Toast.makeText(activity, R.string.login_success, Toast.LENGTH_LONG).show();
          savePreferencesData.putBooleanData("never_login", false);
          UserHelper.getInstance().setOpenId(entity.getOpenId());
          UserHelper.getInstance().setUserKey(entity.getUserKey());
          UserHelper.getInstance().setUserSecret(entity.getUserSecret());
          UserHelper.getInstance().setHeadImgUrl(entity.getHeadImgUrl());
          UserHelper.getInstance().setUserName(entity.getUserName());

          // Runs only with a connected device, and builds the user info JSON from the open id
          // stored just above.
          if (DeviceManager.isConnected()) {
            RemoteControlManager
            .getInstance()
            .sendUserInfoToTV(
                DeviceManager.getConnectedDevice().getIpAddress(),
                UserHelper.buildUserInfoJSON(UserHelper
                    .getInstance().getOpenId()));
          }
          savePreferencesData.putStringData("arg0", entity.getUserKey()); // arg0 = userKey
          savePreferencesData.putStringData("arg1", entity.getUserSecret()); // arg1 = userSecret
          savePreferencesData.putIntegerData("login", 1);	// if user login is success.Set login=1.
          savePreferencesData.putIntegerData("user_flag", USER_FLAG); //0:自己账号 1：微信 2：QQ
          Log.d("ddp", "----save userFlag---" + USER_FLAG);
          // Uploads the connected device's key with the new user key and secret; the result status
          // is only logged.
          if (DeviceManager.isConnected()) {
            LoginManager.getInstance(activity).asynUploadChannelKey(
                CalberioApplication.URL_RESOURCE,
                entity.getUserKey(),
                entity.getUserSecret(),
                DeviceManager.getConnectedDevice().getKey(),
                "",
                CalberioApplication.LOGIN_CER_PATH,
                new OnUploadChannelKeyListener() {
                  @Override
                  public void onUploadChannelKey(ResponseGeneralEntity entity) {
                    TL.d(CalberioApplication.TAG3,
                        "Logined: [asynUploadChannelKey] status:"
                            + entity.getStatus());
                  }
                });
          }

          // Reads the key and secret back from UserHelper, set a few lines above. Only a status of
          // 1 moves to UserCenterActivity, closes this screen and then reports the login task; any
          // other status shows a toast and stays here.
          LoginManager.getInstance(activity).asynRequestUserInfo(
              CalberioApplication.URL_RESOURCE,
              UserHelper.getInstance().getUserKey(),
              UserHelper.getInstance().getUserSecret(),
              CalberioApplication.LOGIN_CER_PATH, new OnGetUserinfoListener() {
                @Override
                public void onGetUserinfo(
                    ResponseGeneralEntity entity,
                    UserInfoEntity userinfo) {
                  Log.d("ddp", "onGetUserinfo--ResponseGeneralEntity--" + entity.toString()); 
                  if (1 == entity.getStatus()) {
                    Log.d("ddp", "onGetUserinfo--UserInfoEntity--" + userinfo.toString()); 
                    UserHelper.getInstance().setUserinfo(userinfo);
                    UserHelper.getInstance().setHeadImgUrl(userinfo.getHeadImgUrl());
                    if(activity instanceof LoginActivity){
                      Intent intent = new Intent(activity, UserCenterActivity.class);
                      activity.startActivity(intent);
                      activity.finish();
                    }

                    //report login task, the cached level is updated in callback
                    reportLoginTask();
                  } else {
                    Toast.makeText(activity, R.string.get_userinfo_failed, Toast.LENGTH_SHORT).show();
                  }
                }
              });

        }else {

          // Status -242 shows the network message, -241 and -240 the parse message, and every
          // other non-1 status the account or password message; for example status 0 shows the
          // account or password text. Only the "login" and "arg1" keys are removed, and "arg0"
          // stays.
          UserHelper.getInstance().clearInfo();
          if (entity.getStatus() == -242) {
            Toast.makeText(activity, R.string.login_fail_error_network, Toast.LENGTH_LONG).show();
          } else if ((entity.getStatus() == -241)
              || (entity.getStatus() == -240)) {
            Toast.makeText(activity, R.string.login_fail_error_data_parse, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(activity, R.string.account_or_password_error_input_again, Toast.LENGTH_LONG).show();
          }
          savePreferencesData.deleteKey("login");
          savePreferencesData.deleteKey("arg1");
        }
      }
    }

    /**
     * Reports the login under the current open id. On state 1 it shows the experience gained when
     * the activity is still there and always stores currentLevel in UserHelper, so the level is
     * updated even after the screen is gone.
     */
    final void reportLoginTask() {
      LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(),
          1, 2,
          new LevelManager.ReportTaskListener() {

        @Override
        public void onReportResult(int state, TaskInfoEntity taskInfo,
            int currentLevel) {
          if (state == 1) {
            Activity activity = activityRef.get();
            if (activity != null) {
              Toast.makeText(
                  activity,
                  new StringBuilder(
                      activity
                      .getResources()
                      .getString(
                          R.string.experience_add))
                          .append(taskInfo
                              .getExperience())
                              .toString(),
                              Toast.LENGTH_LONG).show();
            }

            // update local cached user level
            UserHelper.getInstance().setLevel(currentLevel);
          }
        }
      });
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_login:
        // Checks run in order: empty account, phone number format, empty password, password
        // shorter than 6. The first failure shows its message and stops; for example, a valid
        // number with a 5-character password shows please_input_password.
        if (mEtAccount.getText().toString().length() == 0) {
          showText(R.string.hint_empty_account_please_input);
          break;
        } else if (!Utils.isLegalPhoneNumber(mEtAccount.getText().toString())) {
          showText(R.string.warning_phone);
          break;
        }else  if (mEtPwd.getText().toString().length() == 0) {
          showText(R.string.hint_empty_password_please_input);
          break;
        }else if(mEtPwd.getText().toString().length() < 6){
          showText(R.string.please_input_password);
          break;
        }
        String password = mEtPwd.getText().toString();
        // Set to 0 here because the static field may still hold 1 or 2 from an earlier social
        // attempt; onLogin saves it as "user_flag".
        USER_FLAG = 0;
        login(mEtAccount.getText().toString(),
            password);
        break;
      case R.id.forget_pwd:
        // 忘记密码
        startActivity(new Intent(LoginActivity.this,RetrievePwdActivity.class));
        break;
      case R.id.btn_qq:
        // QQ登录
        if(isCanTouch){
          // platform and USER_FLAG are set before initUmengSocial, which passes platform to the
          // SDK and whose callbacks read USER_FLAG.
          platform = SHARE_MEDIA.QQ;
          USER_FLAG = 2;
          isCanTouch = false;
          initUmengSocial();
        }else {
          Log.d("xgp", "QQ授权不可重复点击");
        }
        break;
      case R.id.btn_weichat:
        if(isCanTouch){
          // 微信登录
          Log.d("xgp", "点击微信授权");
          platform = SHARE_MEDIA.WEIXIN;
          USER_FLAG = 1;

          isCanTouch = false;
          initUmengSocial();
        }else {
          Log.d("xgp", "微信授权不可重复点击");
        }
        break;
      default:
        break;
    }
  }
}
