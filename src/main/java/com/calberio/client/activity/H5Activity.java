/*
 * Shows an award event's web page in a WebView and lets the user share it to the platforms in
 * displaylist through the Umeng share board. initData reads the AwardEventEntity and phone number
 * from the launching Intent and fills the share fields. init then loads the page; onCreate runs
 * the two in that order because init needs url. Tapping the share action-bar item opens the board,
 * and picking a platform sends the share. A successful result reports a task to LevelManager and
 * calls shareCallback() in the page. onResume and onStop broadcast start and stop timer intents.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardEventEntity;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.utils.UserHelper;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class H5Activity extends GDActivity{
	private AwardEventEntity entity;
	private WebView mWebView;
	private String url;
	private Handler mHandler = new Handler();
	/**
	 * Link that shareContent(SHARE_MEDIA) puts into the UMWeb; it starts as the event URL and is
	 * replaced by whatever URL the last shareContent(String, String) call received.
	 */
	private String mTragetUrl = "";
	private String mShareTitle = "";
	private String mShareDes = "";
	/**
	 * Share thumbnail; only initData sets it, and only when the Intent carries an entity, so
	 * otherwise it stays null.
	 */
	private UMImage image;
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, };
	private String phoneNum ;
	
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Always returns true, so the click counts as handled even for other item ids; the share
		// item was added with R.drawable.ic_share as its id, which is why that drawable is the
		// case label.
		if(item !=null){
			switch(item.getItemId()){
				case R.drawable.ic_share:
					shareContent(url,mShareTitle);
					break;	
			}
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_page);
		Log.d("xgp", "H5Activity");
		setActionBarContentView(R.layout.activity_h5);
		initData();
		init();
	}
	
	private void initData() {
		entity = (AwardEventEntity) getIntent().getSerializableExtra("awardEventEntity");
		if(null != entity){
			// Missing fields become empty strings so later isEmpty checks and concatenation never
			// see null; with no entity at all, url stays null and init skips loading the page.
			url = entity.getUrl() != null ? entity.getUrl() : "";
			Log.i("activityUrl", "url in acitivyt" + url);
			mShareTitle = entity.getName() != null ? entity.getName() : "";
			mTragetUrl = entity.getUrl() != null ? entity.getUrl() : "";
			mShareDes = entity.getBrief() != null ? entity.getBrief() : "";

			if(!StringUtils.isEmpty(entity.getPlaybillUrl())){
				// loadImageSync waits on the calling thread until the poster is loaded; a null
				// result falls back to the bundled default icon, so an entity always yields a
				// thumbnail.
				Object imageObj = CalberioApplication.getImageLoader(this).loadImageSync(entity.getPlaybillUrl());
				Bitmap bitmap = (imageObj == null ? BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_158_158) : (Bitmap) imageObj);
				image = new UMImage(this, bitmap);
			} else {
				image = new UMImage(this, R.drawable.default_icon_158_158);
			}
		}
		phoneNum = getIntent().getStringExtra("phone");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.ic_share) ,R.drawable.ic_share);
		mWebView = (WebView) findViewById(R.id.content_view);
		// A null or empty url leaves the WebView unconfigured and blank, though the share item has
		// already been added above.
		if(!TextUtils.isEmpty(url)){
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			try{
				WebSettings ws = mWebView.getSettings();
				ws.setBuiltInZoomControls(true); 
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				ws.setUseWideViewPort(true);
				
				
				ws.setLoadWithOverviewMode(true);
				ws.setSavePassword(true);
				ws.setSaveFormData(true);
				ws.setJavaScriptEnabled(true);
	
				// 启用地理定位
				ws.setGeolocationEnabled(true);
				// 设置定位的数据库路径
				ws.setGeolocationDatabasePath(getFilesDir().getAbsolutePath());
				// 启用 DOM 存储
				ws.setDomStorageEnabled(true);
				ws.setSupportMultipleWindows(false);
				mWebView.setWebChromeClient(new WebChromeClient()); 
				
				mWebView.setWebViewClient(new WebViewClient());
				// Any exception from the settings or the load is only printed, so the page can
				// stay empty with no message to the user.
				mWebView.loadUrl(url);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the broadcast in onStop, which is sent only when isAppOnForeground returns
		// false, so moving between this app's screens keeps the timer running.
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
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	final class ShareJavaScriptInterface {
		public ShareJavaScriptInterface() {
			
		}
		@JavascriptInterface
		public void click(String tragetUrl,String shareTitle) {
			Log.d("ddp", "分享的url ：    " + tragetUrl);
			// JavascriptInterface methods are called on a WebView background thread, so opening
			// the share board is posted through mHandler, which was created on the activity's
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					shareContent(tragetUrl,shareTitle);
				}
			});
		}
	}

	/* 分享面板监听 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {		
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Sends straight to the chosen platform using the fields stored by the last
			// shareContent(String, String) call.
			shareContent(share_media);
			Toast.makeText(getApplicationContext(), R.string.goto_share, Toast.LENGTH_LONG).show();
		}
	};
	
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA arg0) {
		}

		@Override
		public void onResult(SHARE_MEDIA arg0) {
			Toast.makeText(H5Activity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			// A successful share triggers the task report and also tells the page; WebView.loadUrl
			// has to run on the UI thread, hence the post.
			reportShearTask();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:shareCallback()");
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA arg0, Throwable arg1) {
			Toast.makeText(H5Activity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA arg0) {
			Toast.makeText(H5Activity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
		}
	};
	
	//展示分享界面
	private void shareContent(String tragetUrl, String shareTitle){
		// The target URL is always overwritten, but an empty shareTitle keeps the previous title,
		// e.g. click("u", "") shares u under the event name.
		mTragetUrl = tragetUrl;
		if(!TextUtils.isEmpty(shareTitle)){
			mShareTitle = shareTitle;
		}
		new ShareAction(this).setDisplayList( displaylist )
				.setShareboardclickCallback(shareBoardlistener)
				.open();		
	}
	
	//立即分享
	private void shareContent(SHARE_MEDIA share_media){
		UMWeb  web = new  UMWeb(mTragetUrl);
		// The card title comes from a string resource rather than mShareTitle; the text body is
		// the event brief held in mShareDes.
		web.setTitle(getString(R.string.share_title));//标题
		web.setThumb(image);  //缩略图
		
 		new ShareAction(this).setPlatform(share_media).setCallback(umShareListener)
             .withText(mShareDes)
             .withMedia(web)
             .share();
	}
	
	protected void reportShearTask() {
		// 5 and 2 are passed unchanged to LevelManager.reportTask; on code 1 the toast appends the
		// task's experience to the experience_add text, and the returned level is stored in
		// UserHelper.
		LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(),
				5, 2,
				new LevelManager.ReportTaskListener() {
					@Override
					public void onReportResult(int code, TaskInfoEntity taskInfo, int level) {
						if(code == 1){
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.experience_add) + taskInfo.getExperience(),
									Toast.LENGTH_SHORT).show();
							UserHelper.getInstance().setLevel(level);
						}
					}
				});
	}
}
