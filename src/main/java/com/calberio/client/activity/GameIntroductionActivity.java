/*
 * Shows the details of one game, picked by a package name passed in the intent, and lets the user
 * download or operate it on a connected TV or on the phone. onCreate builds the views first.
 * initParam then looks the game up: in the remote installed list when a device is connected,
 * otherwise in the local cache, and it falls back to an HTTP request whose listener stores the
 * result and calls updateView. updateView fills the text, the icon and a looping screenshot pager
 * from mGameInfoEntity. Listeners added in onStart, onResume and initParam and removed in onStop
 * feed install, download, uninstall and connection events back into the entity's state and the two
 * operate buttons.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.game.GameInfoEntity;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.OnRequestGameInfoListener;
import com.renmevex.client.remote.OnDownloadListener;
import com.renmevex.client.remote.OnOperateApplicationListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.adapter.GameIntroductionViewPagerAdapter;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.utils.ViewHelper;
import com.calberio.client.view.CircleFlowIndicator;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GameIntroductionActivity extends GDActivity implements
		OnOperateApplicationListener, OnDownloadListener, DownloadHelper.LoacalDownloadDadaListener {
	
	/**
	 * Collapsed size of the introduction and information texts, in lines. The more buttons flip
	 * their flags only when a text has more lines than this.
	 */
	private static final int LESS_LINES = 4;
	private ImageView mGameIcon;
	private TextView mTitle;
	private TextView mGameType;
	private TextView mGameSize;
	private TextView mGameIntroduct;
	private TextView mAppArgument;
	private Button mDownloadBtn;
	private Button btnDownloadToPhone;
	private Button mIntroductMoreBtn;
	private TextView mFirstTabItem;
	private TextView mSecondTabItem;
	private View mGameIntroductPart;
	private View mGameInformationPart;
	private TextView mGameInformation;
	private Button mGameInformationMoreBtn;
	private ImageView mTabIndicatorV;
	private View mGameActivityPart;
	private AutoScrollViewPager mGameIntroductionViewPager;
	private GameIntroductionViewPagerAdapter<String> mGameIntroductionViewPagerAdapter;
	private CircleFlowIndicator mCircleFlowIndicator;

	private DeviceManager mDeviceManager;
	/**
	 * True while the introduction text is collapsed. The more button flips it only when the text
	 * is longer than LESS_LINES, and freshMorePart reads it only below Jelly Bean.
	 */
	private boolean isGameIntroductDisplayThumbnail = true;
	private boolean isGameInformationDisplayThumbnail = true;
	private BtnClickedListener mBtnClickedListener = new BtnClickedListener();
	/**
	 * The game this screen shows. It stays null until a lookup or the network response supplies
	 * it. Callbacks change its state in place and write it back into GameDataManager.
	 */
	private GameInfoEntity mGameInfoEntity;
	/**
	 * Icon options: the same default drawable for loading, an empty URI and failure; RGB_565
	 * bitmaps cached in memory and on disk; the application's image proxy passed to the
	 * downloader; drawn with 10-pixel rounded corners.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon_169_169)
			.showImageForEmptyUri(R.drawable.default_icon_169_169)
			.showImageOnFail(R.drawable.default_icon_169_169)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.extraForDownloader(CalberioApplication.IMAGE_PROXY)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_game_introduction);
		Log.d("xgp", "GameIntroductionActivity");
		// Order matters. initView creates the request listener and finds the views before
		// initParam may start a request, and updateView needs both the views and the entity that
		// initParam resolved.
		initView();
		initParam();
		updateView();
	}

	@Override
	protected void onRestart() {
		TL.d(CalberioApplication.TAG3, "[GameIntroductionActivity.onRestart]");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		TL.d(CalberioApplication.TAG3, "[GameIntroductionActivity.onStart]");
		// Paired with the removals in onStop, so download-helper and remote-control callbacks
		// reach this activity only while it is started.
		DownloadHelper.getInstance().addLoacalDownloadDadaListener(this);
		changeListener(true);
		super.onStart();
	}

	@Override
	protected void onResume() {
		
		TL.d(CalberioApplication.TAG3, "[GameIntroductionActivity.onResume]");
		// mDeviceManager is assigned in initParam during onCreate. onStop removes this listener,
		// so adding it here restores it when the activity comes back to the foreground.
		if (mDeviceManager != null) {
			mDeviceManager.addDeviceConnectListener(mDeviceConnectListener);
		}
		GameDataManager.getInstance().addGameInfoListener(mGameInfoListener);
		// Redraws the buttons on every resume, because the callbacks that track install and
		// download state are removed while the activity is stopped.
		updateOperateButton();
		// Broadcasts the start-timer action. onStop sends the matching stop-timer action only when
		// the app is no longer in the foreground.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		// Page tracking starts here and is ended in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	/**
	 * When a device is connected, copies the state of the matching entry in the remote installed
	 * list into mGameInfoEntity, then redraws the buttons. While connected it redraws both the TV
	 * button (last flag false) and the phone button (last flag true); otherwise it redraws only
	 * the phone button.
	 */
	private void updateOperateButton() {
		if (DeviceManager.isConnected() && mGameInfoEntity!=null) {
			List<GameInfoEntity> gameList = GameDataManager.getInstance()
					.getGamesInstaledList("remote installed app");
			// If several entries share the package name, the state of the last one wins.
			for (GameInfoEntity gameInfo : gameList){
				if(gameInfo.getPackageName().equals(mGameInfoEntity.getPackageName())){
					mGameInfoEntity.setState(gameInfo.getState());
				}
			}
		}
		
		if (DeviceManager.isConnected()) {
			// 电视下载
			if (mDownloadBtn != null && mGameInfoEntity != null)
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						mDownloadBtn, mGameInfoEntity,
						true, false);
			// 手机下载
			if (btnDownloadToPhone != null && mGameInfoEntity != null) {
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						btnDownloadToPhone, mGameInfoEntity,
						true, true);
			}
		} else {
			// 手机下载
			if (btnDownloadToPhone != null && mGameInfoEntity != null) {
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						btnDownloadToPhone, mGameInfoEntity,
						true, true);
			}
		}
	}

	@Override
	protected void onStop() {
		TL.d(CalberioApplication.TAG3, "[GameIntroductionActivity.onStop]");
		// Reverses onStart and onResume: it unregisters the remote-control, download-helper,
		// device and game-info listeners, so no callback updates the buttons while the activity is
		// stopped.
		changeListener(false);
		DownloadHelper.getInstance().removeLoacalDownloadDadaListener(this);
		if (mDeviceManager != null) {
			mDeviceManager.removeDeviceConnectListener(mDeviceConnectListener);
		}
		GameDataManager.getInstance().removeGameInfoListener(mGameInfoListener);
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
		super.onStop();
	}

	/**
	 * Adds this activity to the remote-control manager as both its application-operation listener
	 * and its download listener, or removes it from both. onStart passes true and onStop passes
	 * false.
	 */
	private void changeListener(boolean isRegistered) {
		if (isRegistered) {

			RemoteControlManager.getInstance().addOperateApplicationListener(
					this);
			RemoteControlManager.getInstance().addDownloadListener(this);
		} else {
			RemoteControlManager.getInstance()
					.removeOperateApplicationListener(this);
			RemoteControlManager.getInstance().removeDownloadListener(this);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 获取上个页面传递过来的数据
	private void initParam() {
		// When the package-name extra is missing, no lookup or request runs and mGameInfoEntity
		// stays null, so updateView draws nothing.
		Intent intent = getIntent();
		String appPackageName = intent.getStringExtra("appPackageName");

		TL.d(CalberioApplication.TAG2,
				"[GameIntroductionActivity]  appPackageName:" + appPackageName);

		if (!StringUtils.isEmpty(appPackageName)) {
			// While connected, the entity comes from the remote installed list, where the last
			// match wins. Otherwise it comes from the cache under the local-installed key for the
			// package.
			if (DeviceManager.isConnected()) {
				List<GameInfoEntity> gameList = GameDataManager.getInstance()
						.getGamesInstaledList("remote installed app");
				if(gameList!=null){
					Log.d("xgp", "gameLIst是"+gameList);
					for (GameInfoEntity gameInfo : gameList){
						if(gameInfo.getPackageName().equals(appPackageName)){
							mGameInfoEntity = gameInfo;
						}
					}
				}
			} else {
				mGameInfoEntity = GameDataManager.getInstance()
						.getGameInfoFromCache(
								GameDataManager
										.getGameKeyLocalInstalled(appPackageName));
			}
		}

		TL.d(CalberioApplication.TAG2,
				"[GameIntroductionActivity] mGameInfoEntity:"
						+ (mGameInfoEntity == null ? "null" : mGameInfoEntity
								.toString()));

		// Falls back to a network request when neither source had the game. The arguments are the
		// recommend URL, the channel id, the package, the manufacturer key, the connection flag
		// and the certificate path. The answer arrives later in RequestGameInfoListener.
		if (mGameInfoEntity == null && appPackageName != null) {

			GameManagerHttps
					.getInstance(getApplicationContext())
					.requestGameInfo(
							CalberioApplication.RECOMMEND_URL,
							GameChannelManager.getChannelId(getApplicationContext()),
							appPackageName,
							DeviceManager
									.getManufacturerKey(getApplicationContext()),
							DeviceManager.isConnected(),
							CalberioApplication.RECOMMEND_CER_PATH,
							mRequestGameInfoListener);
		}

		// Creates the device manager on first use, then registers the connection and game-info
		// listeners so that connection loss and list reloads redraw the buttons.
		if (mDeviceManager == null) {
			mDeviceManager = DeviceManager
					.getInstance(getApplicationContext());
		}
		mDeviceManager.addDeviceConnectListener(mDeviceConnectListener);
		GameDataManager.getInstance().addGameInfoListener(mGameInfoListener);
	}

	private RequestGameInfoListener mRequestGameInfoListener;

	/**
	 * Receives the game-info response while holding the activity only through a SoftReference, so
	 * a pending request does not keep the activity strongly reachable. Once the reference is
	 * cleared, the response is dropped.
	 */
	static class RequestGameInfoListener implements OnRequestGameInfoListener {

		private SoftReference<GameIntroductionActivity> ref;

		public RequestGameInfoListener(GameIntroductionActivity activity) {

			ref = new SoftReference<GameIntroductionActivity>(activity);
		}

		@Override
		public void onReceiveGameInfo(GameInfoEntity gameInfo, int state) {

			GameIntroductionActivity activity = ref.get();

			if (activity == null)

				return;

			// Only state 0 is applied: the entity's state is reset to 0, it is cached under its
			// bare package name, and the activity redraws. Any other state is ignored, so the page
			// stays empty.
			if (state == 0) {
				gameInfo.setState(0);
				GameDataManager
						.getInstance()
						.putGameInfoToCache(gameInfo.getPackageName(), gameInfo);
				activity.mGameInfoEntity = gameInfo;
				activity.updateView();
			}

		}
	}

	private void initView() {
		setTitle(R.string.game_introduct);
		// Created before the views are found, because initParam runs after initView and passes
		// this listener to the request.
		mRequestGameInfoListener = new RequestGameInfoListener(
				GameIntroductionActivity.this);
		mGameIcon = (ImageView) findViewById(R.id.game_icon);
		mTitle = (TextView) findViewById(R.id.title);
		mGameType = (TextView) findViewById(R.id.type);
		mGameSize = (TextView) findViewById(R.id.game_size);
		mGameIntroduct = (TextView) findViewById(R.id.game_introduct);
		mAppArgument = (TextView) findViewById(R.id.app_argument);
		mFirstTabItem = (TextView) findViewById(R.id.first_item);
		mSecondTabItem = (TextView) findViewById(R.id.second_item);
		mGameIntroductPart = findViewById(R.id.game_introduct_part);
		mGameInformationPart = findViewById(R.id.game_information_part);
		mDownloadBtn = (Button) findViewById(R.id.download);
		btnDownloadToPhone = (Button) findViewById(R.id.download_apk_to_phone);
		mIntroductMoreBtn = (Button) findViewById(R.id.game_introduct_more);
		mGameInformation = (TextView) findViewById(R.id.game_information);
		mGameInformationMoreBtn = (Button) findViewById(R.id.game_information_more);
		mTabIndicatorV = (ImageView) findViewById(R.id.tab_indicator);
		mGameActivityPart = findViewById(R.id.game_activity_part);
		// Hidden until updateView finds that the game has an action.
		mGameActivityPart.setVisibility(View.GONE);

		mDownloadBtn.setOnClickListener(mBtnClickedListener);
		btnDownloadToPhone.setOnClickListener(mBtnClickedListener);
		mIntroductMoreBtn.setOnClickListener(mBtnClickedListener);
		mGameInformationMoreBtn.setOnClickListener(mBtnClickedListener);
		mFirstTabItem.setOnClickListener(mBtnClickedListener);
		mSecondTabItem.setOnClickListener(mBtnClickedListener);
		// The tab indicator's width depends on the first tab's measured width, which is zero
		// before layout. This one-shot listener selects tab 0 after the first layout pass and
		// removes itself so it does not run on every later layout.
		ViewTreeObserver vto = mFirstTabItem.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mFirstTabItem.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				refreshTabItemView(0);
			}

		});
		initGameIntroductionViewPager();
	}

	/**
	 * Switches to tab 0 (introduction) or tab 1 (information): it colours the selected label,
	 * shows its part and moves the indicator under it. The indicator is the first tab's width
	 * minus 10 dp. Example: a 200 px first tab at 2x density gives a 180 px indicator at left 10
	 * px for tab 0 and at left 210 px for tab 1. Other positions do nothing.
	 */
	private void refreshTabItemView(int position) {
		switch (position) {
		case 0:
			mFirstTabItem.setTextColor(getResources().getColor(
					R.color.main_page_tab_indicator));
			mSecondTabItem.setTextColor(getResources().getColor(
					R.color.main_page_tab_not_select_text));
			mGameIntroductPart.setVisibility(View.VISIBLE);
			mGameInformationPart.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabIndicatorV
					.getLayoutParams();
			lp.width = mFirstTabItem.getWidth() - ViewHelper.dpToPx(10, this);
			lp.leftMargin = ViewHelper.dpToPx(5, this);
			lp.rightMargin = lp.rightMargin;
			mTabIndicatorV.setLayoutParams(lp);
			break;
		case 1:
			mFirstTabItem.setTextColor(getResources().getColor(
					R.color.main_page_tab_not_select_text));
			mSecondTabItem.setTextColor(getResources().getColor(
					R.color.main_page_tab_indicator));
			mGameIntroductPart.setVisibility(View.GONE);
			mGameInformationPart.setVisibility(View.VISIBLE);
			lp = (LinearLayout.LayoutParams) mTabIndicatorV.getLayoutParams();
			lp.width = mFirstTabItem.getWidth() - ViewHelper.dpToPx(10, this);
			lp.leftMargin = mFirstTabItem.getWidth()
					+ ViewHelper.dpToPx(5, this);
			lp.rightMargin = ViewHelper.dpToPx(5, this);
			mTabIndicatorV.setLayoutParams(lp);
			break;
		default:
			break;
		}
	}

	/**
	 * The pager starts hidden until updateView finds pictures. It cycles at both ends and spans
	 * the full screen width, with a height of 0.5347222 times that width, truncated: a width of
	 * 1080 px gives 577 px.
	 */
	private void initGameIntroductionViewPager() {
		mGameIntroductionViewPager = (AutoScrollViewPager) findViewById(R.id.auto_scroll_view_pager);
		mCircleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.circle_indicator);
		mGameIntroductionViewPager.setVisibility(View.GONE);
		mCircleFlowIndicator.setVisibility(View.GONE);
		mGameIntroductionViewPager
				.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
		ViewGroup.LayoutParams lp = mGameIntroductionViewPager
				.getLayoutParams();
		lp.width = ViewHelper.getScreenWidth(mGameIntroductionViewPager);
		lp.height = (int) (lp.width * 0.5347222f);
		mGameIntroductionViewPager.setLayoutParams(lp);
		mGameIntroductionViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The pager reports a virtual position so it can loop without end, so the
						// indicator gets that position modulo the real image count. Example:
						// position 30002 with 3 images selects dot 2.
						mCircleFlowIndicator
								.onSwitched(position
										% mGameIntroductionViewPagerAdapter
												.getRealSize());
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Fills every view from mGameInfoEntity and does nothing while it is null. It runs from
	 * onCreate and again when the network response arrives, and it builds a new pager adapter each
	 * time.
	 */
	@SuppressLint("DefaultLocale") private void updateView() {
		if (mGameInfoEntity != null) {

			Log.d(CalberioApplication.TAG2,
					"[GameIntroductionActivity] mGameInfoEntity:"
							+ (mGameInfoEntity == null ? "null"
									: mGameInfoEntity.toString()));

			CalberioApplication.getImageLoader(
					getApplicationContext()).displayImage(
					mGameInfoEntity.getIconUrl(), mGameIcon, defaultOptions);
			mTitle.setText(mGameInfoEntity.getGameName());
			mGameType.setText(getResources().getString(R.string.colon_category) + mGameInfoEntity.getSort());
			// Divides the size by 1024 twice before formatting. Example: 5242880 becomes 5.0.
			mGameSize.setText(getResources().getString(
					R.string.format_game_size,
					mGameInfoEntity.getSize() / 1024 / 1024.0));
			
			mGameIntroduct.setText(mGameInfoEntity.getSummary());
			mGameInformation.setText(R.string.temp_test_test);

			 // Splits on a literal '|', escaped because split takes a regex. Empty pieces, such as
			 // the one a leading separator produces, are dropped in the loop below.
			 urls = mGameInfoEntity.getImagesUrl().split("\\|");

			// While connected, the main button is relabelled for TV download and both buttons are
			// redrawn; otherwise only the phone button is redrawn.
			if (DeviceManager.isConnected()) {
				mDownloadBtn.setText(R.string.download_to_tv);
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						mDownloadBtn, mGameInfoEntity,
						true, false);
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						btnDownloadToPhone, mGameInfoEntity,
						true, true);
			} else {
				ViewHelper.updateGameOperateButton(getApplicationContext(),
						btnDownloadToPhone, mGameInfoEntity,
						true, true);
			}

			// Becomes true as soon as one non-empty URL is found. It decides whether the pager and
			// its dots are shown.
			boolean hasIntroductPic = false;

			List<String> urlS = new ArrayList<String>(5);

			for (String url : urls) {
				if (!url.equalsIgnoreCase("")) {
					urlS.add(url);
					hasIntroductPic = true;
				}
			}

			mGameIntroductionViewPagerAdapter = new GameIntroductionViewPagerAdapter<String>(
					this, urlS, R.layout.image);
			mGameIntroductionViewPager
					.setAdapter(mGameIntroductionViewPagerAdapter);

			// With more than one image, the pager auto-scrolls every 3000 ms and starts at
			// realSize × 10000, far from both ends. That is a multiple of realSize, so it maps to
			// dot 0: 3 images start at page 30000. With zero or one image, infinite looping is
			// turned off.
			int realSize = mGameIntroductionViewPagerAdapter.getRealSize();
			if (realSize > 1) {
				mGameIntroductionViewPager.setInterval(3000);
				mGameIntroductionViewPager.setCurrentItem(realSize * 10000);
				mCircleFlowIndicator.setCurrentPosition(0);
				mCircleFlowIndicator.setTotalCount(realSize);
			} else {
				mGameIntroductionViewPagerAdapter.setInfiniteLoop(false);
			}

			mGameIntroductionViewPagerAdapter.notifyDataSetChanged();

			if (mGameIntroductionViewPager != null) {
				if (!hasIntroductPic) {
					mGameIntroductionViewPager.setVisibility(View.GONE);
					mCircleFlowIndicator.setVisibility(View.GONE);
				} else {
					mGameIntroductionViewPager.setVisibility(View.VISIBLE);
					mCircleFlowIndicator.setVisibility(View.VISIBLE);
				}
			}

			// Version and download count, separated by a blank line.
			mAppArgument.setText(getResources().getString(R.string.colon_version) + mGameInfoEntity.getVersionCode() + "\n\n"
					+ getResources().getString(R.string.colon_downloads) + mGameInfoEntity.getDownloads());

			if (mGameInfoEntity.isHasAction()) {
				mGameActivityPart.setVisibility(View.VISIBLE);
			} else {
				mGameActivityPart.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One click handler for both download buttons, both tabs and both more buttons, chosen by view
	 * id.
	 */
	@SuppressLint("NewApi")
	class BtnClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.download:// 下载到电视按钮
				Log.d("xgp", "点击下载游戏");
				// A TV download runs only while a device is connected; otherwise a toast asks the
				// user to connect to the TV.
				if (DeviceManager.isConnected()) {
					ViewHelper.handleGameOperateButtonEvent(GameIntroductionActivity.this,
							mGameInfoEntity, true, false);
				} else {
					Toast.makeText(GameIntroductionActivity.this,
							"需要连接到电视", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.download_apk_to_phone:// 下载到手机按钮
				// A phone download runs whatever the connection state is.
				ViewHelper.handleGameOperateButtonEvent(GameIntroductionActivity.this,
						mGameInfoEntity, true, true);
				break;
			case R.id.first_item:
				refreshTabItemView(0);
				break;
			case R.id.second_item:
				refreshTabItemView(1);
				break;
			// 游戏介绍更多按钮
			case R.id.game_introduct_more:
				// freshMorePart uses the current flag first. The flag then flips only when the
				// text is longer than LESS_LINES, the same condition freshMorePart checks below
				// Jelly Bean.
				freshMorePart(mIntroductMoreBtn, mGameIntroduct,
						isGameIntroductDisplayThumbnail);
				if (mGameIntroduct.getLineCount() > LESS_LINES)
					isGameIntroductDisplayThumbnail = !isGameIntroductDisplayThumbnail;
				break;
			// 游戏信息更多按钮
			case R.id.game_information_more:
				freshMorePart(mGameInformationMoreBtn, mGameInformation,
						isGameInformationDisplayThumbnail);
				if (mGameInformation.getLineCount() > LESS_LINES)
					isGameInformationDisplayThumbnail = !isGameInformationDisplayThumbnail;
				break;
			default:
				break;
			}
		}

		/**
		 * Expands or collapses a text and swaps the button's label and arrow between pack-up and
		 * more.
		 */
		private void freshMorePart(Button btn, TextView txtV,
				boolean isThumbnail) {
			// Below Jelly Bean it uses the passed flag and a maximum height. Expanded is lineCount
			// × lineHeight + 4 px and collapsed is LESS_LINES × lineHeight + 4 px, so 40 px lines
			// collapse to 164 px. Texts of LESS_LINES lines or fewer are left alone.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				if (txtV.getLineCount() > LESS_LINES) {
					if (isThumbnail) {
						txtV.setMaxHeight(txtV.getLineCount()
								* txtV.getLineHeight() + 4);
						btn.setText(R.string.pack_up);
						btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.triangle_less_indicator_up, 0);
					} else {
						txtV.setMaxHeight(txtV.getLineHeight() * LESS_LINES
								+ 4);
						btn.setText(R.string.more);
						btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.triangle_more_indicator_down, 0);
					}
				}
			} else {
				// From Jelly Bean on, the flag is ignored and the TextView's current line limit
				// decides. Any limit below Integer.MAX_VALUE expands to unlimited, and anything
				// else collapses to LESS_LINES. A failed read returns -1, which counts as a limit,
				// so the text expands.
				int max = getMaxLines(txtV);
				if (max < Integer.MAX_VALUE) {
					txtV.setMaxLines(Integer.MAX_VALUE);
					btn.setText(R.string.pack_up);
					btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.triangle_less_indicator_up, 0);
				} else {
					txtV.setMaxLines(LESS_LINES);
					btn.setText(R.string.more);
					btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.triangle_more_indicator_down, 0);
				}
			}
		}

		// Reads TextView's private max-lines field via reflection; -1 on failure
		private int getMaxLines(Object obj) {
			int value = -1;
			try {
				// getDeclaredField looks only at the exact runtime class, not its superclasses, so
				// an object of a TextView subclass gets NoSuchFieldException and yields -1.
				Class cl = obj.getClass();
				Field field = cl.getDeclaredField("mMaximum");
				field.setAccessible(true);
				value = field.getInt(obj);
				TL.d(CalberioApplication.TAG3, "reflect value max line:" + value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return value;
		}
	}

	/**
	 * Screenshot URLs from the last updateView, split from the entity's image string.
	 */
	String[] urls;

	/**
	 * Applies a remote install result for the shown game. State 0 sets the entity's state to 3, 1
	 * sets it to 1, -1 sets it to 2, and any other value keeps it. The entity is then cached under
	 * the remote-installed key, its state is pushed into the remote installed list, and only the
	 * TV button is redrawn.
	 */
	@Override
	public void onInstallApplicationCallback(final String packageName,
			final int state) {
		// Callbacks can arrive while no game is loaded yet, so they return early then. Events for
		// other packages are ignored below.
		if (mGameInfoEntity == null)
			return;
		TL.d(CalberioApplication.TAG3,
				"[GameIntroductionActivity.onInstallApplicationCallback] packageName:"
						+ packageName
						+ " state:"
						+ state
						+ " currentPackageName:"
						+ mGameInfoEntity.getPackageName());
		if (packageName.equals(mGameInfoEntity.getPackageName())) {
			if (state == 0) {
				mGameInfoEntity.setState(3);
			} else if(1 == state){
				mGameInfoEntity.setState(1);
			}else if (-1 == state) {
				mGameInfoEntity.setState(2);
			}
			GameDataManager
					.getInstance()
					.putGameInfoToCache(
							GameDataManager.getGameKeyRemoteInstalled(packageName),
							mGameInfoEntity);
			GameDataManager.getInstance().updateGameInfo("remote installed app", mGameInfoEntity.getPackageName(), mGameInfoEntity.getState());
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					mDownloadBtn, mGameInfoEntity,
					true, false);
		}
	}

	/**
	 * Applies a remote download result for the shown game. A value of 0 sets the state to 4. Any
	 * other negative value except -3 resets the state to 0. Positive values and -3 leave it
	 * unchanged.
	 */
	@Override
	public void onDownloadCallback(String packageName, int value) {
		if (mGameInfoEntity == null)
			return;
		TL.d(CalberioApplication.TAG3,
				"[GameIntroductionActivity.onDownloadCallback] packageName:"
						+ packageName + " value:" + value
						+ " currentPackageName:"
						+ mGameInfoEntity.getPackageName());
		if (packageName.equals(mGameInfoEntity.getPackageName())) {
			if (value == 0) {
				mGameInfoEntity.setState(4);
			} else if (value < 0 && -3 != value) {
				mGameInfoEntity.setState(0);
			}
			
			// 真正拿来GameInfoEntity进行对象使用的需要放回到对应的list中
			GameDataManager
					.getInstance()
					.putGameInfoToCache(
							GameDataManager.getGameKeyRemoteInstalled(packageName),
							mGameInfoEntity);
			
			// Besides the keyed cache entry, the entity is added to the remote installed list,
			// which updateOperateButton and initParam read.
			GameDataManager.getInstance().addGameInfoToCache("remote installed app", mGameInfoEntity);
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					mDownloadBtn, mGameInfoEntity,
					true, false);
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					btnDownloadToPhone, mGameInfoEntity,
					true, true);
		}
	}

	/**
	 * Only an uninstall state of 1 resets the entity's state to 0. For the matching package the TV
	 * button is redrawn either way.
	 */
	@Override
	public void onUninstallApplicationCallback(String packageName, int state) {
		if (mGameInfoEntity == null)
			return;
		if (packageName.equals(mGameInfoEntity.getPackageName())) {
			if (1 == state) {
				mGameInfoEntity.setState(0);
			}
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					mDownloadBtn, mGameInfoEntity,
					true, false);
		}

	}

	/**
	 * Of these connection events, only loss of connection acts: it redraws the buttons so they
	 * follow the new connection state.
	 */
	private DeviceConnectListener mDeviceConnectListener = new DeviceConnectListener() {

		@Override
		public void startConnection(DeviceEntity deviceEntity) {
		}

		@Override
		public void connectionsucceed(DeviceEntity deviceEntity) {
		}

		@Override
		public void lossConnection(DeviceEntity deviceEntity, int reason) {
			updateOperateButton();
		}

		@Override
		public void connectingTimeout(DeviceEntity deviceEntity, Object data) {

		}

		@Override
		public void disconnectSucceed(DeviceEntity deviceEntity) {

		}

		@Override
		public void checkDeviceStateResult(DeviceEntity entity) {

		}
	};

	/**
	 * Redraws the buttons when the remote installed list arrives with state 0. The key comparison
	 * ignores case.
	 */
	private GameDataManager.GameInfoListener mGameInfoListener = new GameDataManager.GameInfoListener() {

		@Override
		public void receiveGameInfoList(String key,
				List<GameInfoEntity> gameInfoList, int state) {
			TL.d(CalberioApplication.TAG3,
					"[GameIntroductionActivity.receiveGameInfoList] key:" + key + ", state:" + state);
			if (state == 0
					&& key.equalsIgnoreCase("remote installed app")) {
				updateOperateButton();
			}
		}
	};

	/**
	 * Invoked through the download-helper registration made in onStart. It redraws the phone
	 * button, and the TV button too while a device is connected.
	 */
	@Override
	public void onChange() {
		if (DeviceManager.isConnected()) {
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					mDownloadBtn, mGameInfoEntity,
					true, false);
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					btnDownloadToPhone, mGameInfoEntity,
					true, true);
		} else {
			ViewHelper.updateGameOperateButton(getApplicationContext(),
					btnDownloadToPhone, mGameInfoEntity,
					true, true);
		}
	}
}
