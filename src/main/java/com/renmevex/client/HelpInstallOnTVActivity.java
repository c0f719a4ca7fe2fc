/*
 * Install-on-TV help screen with a centered action-bar title and a first-step text whose middle
 * part is colored blue.
 */
package com.renmevex.client;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

public class HelpInstallOnTVActivity extends BaseActivity {

	TextView stepOneView;

	/**
	 * Colors the first-step text from index 4 up to 9 characters before its end; for example, a
	 * 20-character string colors characters 4 through 10.
	 */
	private void initStepOne() {
		stepOneView = (TextView) findViewById(R.id.step_one);
		String builderOne = getResources().getString(
				R.string.step_one_install_on_tv);
		SpannableStringBuilder spanBuilderOne = new SpannableStringBuilder(
				builderOne);
		// Strings of 9 characters or fewer are shown uncolored.
		if (builderOne.length() > 9)
			spanBuilderOne.setSpan(
					new ForegroundColorSpan(Color.rgb(0x07, 0x99, 0xe5)), 4,
					builderOne.length() - 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		stepOneView.setText(spanBuilderOne);
	}

	/**
	 * Puts a centered, white, 20sp TextView in the action bar as its title.
	 */
	private void initActionBar() {
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(R.string.install_calberio_tv_game);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView, params);// 添加控件居中显示
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initStepOne, which looks up R.id.step_one in it.
		setContentView(R.layout.help_install_on_tv);
		initActionBar();
		initStepOne();
	}

}
