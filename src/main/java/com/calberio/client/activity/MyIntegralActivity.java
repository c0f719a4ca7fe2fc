/*
 * Shows the user's current, total and today's score and links to the rules, details and awards
 * screens. Current and total are first filled from the launching intent's extras. onCreate then
 * asks AwardManager for fresh values with the stored user key and secret, and the listener
 * overwrites all three fields when state is 0 and a result is present. The details screen receives
 * whatever text the current-score field shows at click time, so it gets the server value only once
 * the reply has arrived.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.ScoreRequestResultEntity;
import com.calberio.client.utils.UserHelper;

import greendroid.app.GDActivity;

public class MyIntegralActivity extends GDActivity implements View.OnClickListener {


  private ViewGroup mBtnIntegralRules;
  private ViewGroup mBtnIntegralDetail;
  private ViewGroup mBtnMyAwards;

  private TextView mTvCurrentIntegral;
  private TextView mTvTotalIntegral;
  private TextView mTvTodayIntegral;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionBarContentView(R.layout.activity_my_integral);
    setTitle(R.string.my_integral);

    initView();
    
    // Requested after initView, because the listener writes into the text views that initView
    // looks up.
    AwardManager.getInstance().requestUserScore(UserHelper.getInstance().getUserKey(),
        UserHelper.getInstance().getUserSecret(),
        mRequestUserScoreListener);

  }

  private AwardManager.RequestUserScoreListener mRequestUserScoreListener = 
      new AwardManager.RequestUserScoreListener() {

    @Override
    public void onRequestUserScore(int state, ScoreRequestResultEntity scoreResult) {
      // State 0 with a result is the only case that updates the view; any other state or a null
      // result leaves the intent values shown.
      if (state == 0 && scoreResult!=null) {
        TL.d(CalberioApplication.TAG3, "ScoreRequestResultEntity:" + scoreResult);

        if (scoreResult != null) {
          
          mTvCurrentIntegral.setText(new StringBuilder()
              .append(
                  scoreResult
                  .getCurrentScore())
                  .toString());
          mTvTotalIntegral.setText(new StringBuilder()
          .append(
              scoreResult
              .getTotalScore())
              .toString());
          mTvTodayIntegral.setText(new StringBuilder()
          .append(
              scoreResult
              .getTodayScore())
              .toString());
          
        }
      }
    }
  };

  private void initView() {
    mBtnIntegralRules = (ViewGroup) findViewById(R.id.btn_integral_rules);
    mBtnIntegralDetail = (ViewGroup) findViewById(R.id.btn_integral_details);
    mBtnMyAwards = (ViewGroup) findViewById(R.id.btn_my_awards);

    mTvCurrentIntegral = (TextView) findViewById(R.id.text_my_integral);
    mTvTotalIntegral = (TextView) findViewById(R.id.text_total_integral);
    mTvTodayIntegral = (TextView) findViewById(R.id.text_today_integral);
    // A missing extra shows 0. Today's score has no extra, so it keeps whatever the layout sets
    // until the reply arrives.
    mTvCurrentIntegral.setText(new StringBuilder().append(
        getIntent().getIntExtra("currentScore", 0))
        .toString());
    mTvTotalIntegral.setText(new StringBuilder().append(
        getIntent().getIntExtra("totalScore", 0))
        .toString());
    
    mBtnMyAwards.setOnClickListener(this);
    mBtnIntegralRules.setOnClickListener(this);
    mBtnIntegralDetail.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    // Starts the shared timer on each resume; onStop stops it only when isAppOnForeground reports
    // false.
    sendBroadcast(new Intent("com.renmevex.start.timer"));
    super.onResume();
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
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_integral_rules:
        // The rules screen is told which page to show through the "pageType" extra.
        startActivity( new Intent(getApplicationContext(), UserLevelRulesActivity.class)
        .putExtra("pageType", "integral_rules"));
        break;
      case R.id.btn_integral_details:
        // Passes the field's displayed text as a CharSequence, not as a number.
        startActivity(new Intent(MyIntegralActivity.this, IntegralDetailsActivity.class)
        .putExtra("current_integral", mTvCurrentIntegral.getText()));
        break;
      case R.id.btn_my_awards:
        startActivity(new Intent(MyIntegralActivity.this, AwardPagerActivity.class));
        break;
    }
  }

}
