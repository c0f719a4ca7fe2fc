/*
 * Shows one award passed in through the launching intent: its name, rounded icon, validity period,
 * an optional link row and a web page with its cash rules. onCreate reads the entity first and
 * then binds the views, and refreshView fills them only when the entity is present. On each resume
 * it broadcasts a start-timer action, and on stop it broadcasts the stop action only when
 * isAppOnForeground() returns false.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardEntity;
import com.calberio.autoconfig.utility.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import greendroid.app.GDActivity;

public class AwardDetailActivity extends GDActivity {
	
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mSerialNum;
	private TextView mUsePeriod;
	private RelativeLayout mKnowMore;
	private WebView mRuleWebView;
	
	/**
	 * One placeholder drawable covers loading, empty URLs and failed loads. Images are decoded as
	 * RGB_565, cached in memory and on disk, scaled exactly to the view and drawn with corner
	 * radius 10, and IMAGE_PROXY is passed to the downloader as its extra.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.default_icon_158_158)
	        .showImageForEmptyUri(R.drawable.default_icon_158_158)
	        .showImageOnFail(R.drawable.default_icon_158_158)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(10))
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .extraForDownloader(CalberioApplication.IMAGE_PROXY)
	        .build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.award_detail);
		
		// initData must run first, because initView ends in refreshView, which reads mAwardEntity.
		initData();
		initView();
	}
	
	private AwardEntity mAwardEntity;
	
	private void initData() {
		// This is null when the intent has no "AwardEntity" extra, and refreshView then leaves
		// every view as inflated.
		mAwardEntity = (AwardEntity) this.getIntent().getSerializableExtra("AwardEntity");
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	sendBroadcast( new Intent("com.renmevex.start.timer"));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if(!isAppOnForeground()){
    		sendBroadcast(new Intent("com.renmevex.stop.timer"));
    	}
    	
    }
	
	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mIcon = (ImageView) findViewById(R.id.icon);
		mSerialNum = (TextView) findViewById(R.id.serial_number);
		mUsePeriod = (TextView) findViewById(R.id.use_period);
		mKnowMore = (RelativeLayout) findViewById(R.id.know_more);
		mRuleWebView = (WebView) findViewById(R.id.rule_webview);
		// Color 0 is fully transparent, so the layout behind the rule page shows through.
		mRuleWebView.setBackgroundColor(0);
		// refreshView still fills in the serial number text, but the view stays hidden.
		mSerialNum.setVisibility(View.GONE);
		refreshView();
	}
	
	private void refreshView() {
		if (mAwardEntity != null) {
			mTitle.setText(mAwardEntity.getName());
			CalberioApplication.getImageLoader(this).displayImage(mAwardEntity.getIconUrl(), mIcon, defaultOptions);
			mSerialNum.setText(new StringBuilder(getResources().getString(R.string.colon_serial_number)).append(mAwardEntity.getCode()).toString());
			mUsePeriod.setText(new StringBuilder(getResources().getString(R.string.colon_use_period)).append(mAwardEntity.getStartTime()).append(" - ").append(mAwardEntity.getEndTime()).toString());
			// The link row appears only for a non-empty website, and a click hands that URL to
			// whichever app handles ACTION_VIEW for it.
			if (StringUtil.isNotEmpty(mAwardEntity.getWebsite())) {
				mKnowMore.setVisibility(View.VISIBLE);
				mKnowMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(mAwardEntity.getWebsite());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}else {
				mKnowMore.setVisibility(View.GONE);
			}
			mRuleWebView.getSettings().setDefaultTextEncodingName("utf-8");
			// Any exception from setting the client or loading the rule URL is printed, and the
			// rest of the screen still shows.
			try {
				mRuleWebView.setWebChromeClient(new WebChromeClient());
				mRuleWebView.loadUrl(mAwardEntity.getCashRule());
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
	}
}
