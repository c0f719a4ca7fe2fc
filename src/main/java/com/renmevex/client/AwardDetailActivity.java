/*
 * Shows one award, passed in the intent as the serializable "AwardEntity" extra: its title, icon,
 * serial number, validity period and a rule page loaded into a WebView. onCreate reads the award
 * before initViews, because initViews ends by calling bindAward. bindAward fills the views only
 * when the award is non-null; otherwise the layout's own contents stay as they are.
 */
package com.renmevex.client;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.renmevex.client.award.AwardEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AwardDetailActivity extends BaseActivity {
	private AwardEntity award;
	private TextView titleView;
	private ImageView iconView;
	private TextView serialNumberView;
	private TextView usePeriodView;
	private RelativeLayout ruleContainer;
	private WebView ruleWebView;
	/**
	 * Award icons are decoded as RGB_565, scaled with ImageScaleType.EXACTLY and drawn with
	 * 10-pixel rounded corners.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.a(R.drawable.default_icon_158_158)
			.b(R.drawable.default_icon_158_158)
			.c(R.drawable.default_icon_158_158).bitmapConfig(Bitmap.Config.RGB_565)
			.a(true).b(true).c(true).displayer(new RoundedBitmapDisplayer(10))
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private void readAward() {
		award = (AwardEntity) getIntent().getSerializableExtra("AwardEntity");
	}

	private void initActionBar() {
		// This local variable hides the titleView field; the field holds the award title inside
		// the layout, while this one is the action bar title.
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(R.string.award_detail);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView, layout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.title);
		iconView = (ImageView) this.findViewById(R.id.icon);
		serialNumberView = (TextView) this.findViewById(R.id.serial_number);
		usePeriodView = (TextView) this.findViewById(R.id.use_period);
		ruleContainer = (RelativeLayout) this.findViewById(R.id.rule);
		ruleWebView = (WebView) this.findViewById(R.id.rule_webview);
		// Colour 0 has zero alpha, so the WebView is transparent and the layout behind it shows
		// through.
		ruleWebView.setBackgroundColor(0);
		bindAward();
	}

	private void bindAward() {
		if (award != null) {
			titleView.setText(award.getTitle());
			BaseApplication.getImageLoader(this).displayImage(
					award.getIconUrl(), iconView, imageOptions);
			// The label string and the value are joined with no separator, so any spacing must
			// come from the colon_serial_number resource.
			this.serialNumberView.setText(new StringBuilder()
					.append(getResources()
									.getString(
											R.string.colon_serial_number))
					.append(award.getSerialNumber()).toString());
			// The period reads as the label, then the start time, " - ", and the end time.
			this.usePeriodView.setText(new StringBuilder()
					.append(getResources().getString(R.string.colon_use_period)).append(award.getStartTime()).append(" - ").append(award.getEndTime())
					.toString());
			// The encoding is set before loadUrl so it applies to the rule page.
			ruleWebView.getSettings().setDefaultTextEncodingName("utf-8");
			// Any exception from enabling JavaScript, setting the chrome client or loading the
			// rule URL is printed and swallowed, so the fields already bound above stay shown.
			try {
				ruleWebView.getSettings().setJavaScriptEnabled(true);
				ruleWebView.setWebChromeClient(new WebChromeClient());
				ruleWebView.loadUrl(award.getRuleUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the layout must exist before initViews looks up views, and readAward
		// must run before bindAward uses the award.
		setContentView(R.layout.award_detail);
		readAward();
		initActionBar();
		initViews();
	}
}
