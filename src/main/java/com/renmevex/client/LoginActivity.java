/*
 * Login screen that picks a portrait or landscape layout from ImageLoaderProvider and locks the
 * screen to that orientation. Pressing the login button trims the user id and sends it with the
 * password to ApiClient; the result goes to a LoginResponseHandler built around this activity. A
 * requestNo read from the starting intent decides whether the home button ends the screen with
 * RESULT_OK. Lifecycle callbacks keep a static foreground flag and report page timing to
 * Analytics.
 */
package com.renmevex.client;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.api.ApiClient;
import com.renmevex.data.Analytics;
import com.calberio.sdk.common.ImageLoaderProvider;

import net.simonvt.menudrawer.a.a;

public class LoginActivity extends SherlockActivity implements View.OnClickListener {

    private ImageView faceImageView;

    EditText userIdEditText;

    private EditText pwdEditText;

    private Button loginButton;

    /**
     * Is 0 when the starting intent has no "requestNo" extra; only the values 1 and 2 change what
     * the home button does.
     */
    int requestNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNo = getIntent().getIntExtra("requestNo", 0);

        initViews();

    }

    private void initViews() {
        setActionBarTitle("示例授权登录");
        getSupportActionBar().setHomeButtonEnabled(true);

        new a(this).a();

        if (ImageLoaderProvider.getInstance().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.login_portrait_layout);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.login_landscape_layout);
        }

        // These lookups must come after setContentView, and each id has to exist in both layouts.
        faceImageView = (ImageView) findViewById(R.id.faceImageView);
        userIdEditText = (EditText) findViewById(R.id.userIDEditText);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(this);
    }

    private void setActionBarTitle(String str) {
        TextView title = new TextView(getApplicationContext());
        title.setText(str);
        title.setTextSize(20);
        title.setTextColor(Color.WHITE);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        getSupportActionBar().setCustomView(title, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the login button starts a login; clicks from any other view are ignored.
        if (v.equals(loginButton)) {
            // The trimmed id is written back into the field, so " user01 " becomes "user01" both
            // on screen and in the request; the password is sent as typed.
            userIdEditText.setText(userIdEditText.getText().toString().trim());
            ApiClient.getInstance().login("https://user.example/API/phone/",
                    userIdEditText.getText().toString(), pwdEditText.getText().toString(), "test",
                    new LoginResponseHandler(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both request numbers finish with RESULT_OK; any other value, including the
                // default 0, leaves the screen open, and the event still reaches the superclass.
                if (requestNo == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestNo == 2) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it is shared by all instances; it is true between onStart and onStop.
     */
    public static boolean isForeground = false;

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        // 添加统计回调代码
        Analytics.onResume(this);
        // The simple class name "LoginActivity" names the page in both onPageStart and onPageEnd,
        // so the two calls pair up.
        Analytics.onPageStart(LoginActivity.class.getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 添加统计回调代码
        Analytics.onPageEnd(LoginActivity.class.getSimpleName());
        // onPageEnd runs before onPause, the reverse of the order used in onResume.
        Analytics.onPause(this);
        super.onPause();
    }
}
