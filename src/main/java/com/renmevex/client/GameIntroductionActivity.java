/*
 * Shows one game's details, chosen by the "appPackageName" intent extra: icon, name, category,
 * size, description, screenshots, a gift button and a download button. onCreate binds the views,
 * then looks the game up in GameInfoCache; if it is not cached, it asks HttpRequester to fetch it,
 * and the reply comes back through onGameInfoReceived, which redraws the screen. Download and
 * install events from DeviceEventBus change the shown entry's state, write it back to
 * GameInfoCache and refresh the download button. Event, foreground and device listeners are added
 * in onStart/onResume and removed in onStop, while the game-info and game-list listeners live from
 * loadGameInfo until onDestroy.
 */
package com.renmevex.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.entity.GameInfoEntity;
import com.renmevex.client.entity.GiftEntity;
import com.renmevex.client.entity.GiftRequest;
import com.renmevex.client.event.DeviceEventBus;
import com.renmevex.client.manager.GameInfoCache;
import com.renmevex.client.manager.GiftCache;
import com.renmevex.client.manager.HttpRequester;
import com.renmevex.client.manager.MarketConfig;
import com.renmevex.client.utils.ApkDownloader;
import com.renmevex.client.utils.DensityUtils2;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.views.ObtainGiftAlertDialog;
import com.renmevex.client.views.imageloader.RelayoutImageViewAware;
import com.renmevex.data.Analytics;
import com.calberio.common.util.StringUtils;

import java.lang.reflect.Field;
import java.util.List;

public class GameIntroductionActivity extends BaseActivity implements
		HttpRequester.GameInfoListener, HttpRequester.GameListListener,
		DeviceEventBus.DownloadListener,
		DeviceEventBus.InstallListener,
		ApkDownloader.ForegroundListener {

	/**
	 * Gift ("get activation code") view; shown only when the game has a gift, and made unclickable
	 * while the gift dialog is open.
	 */
	View giftView;// 礼包

	private Button downloadButton;// 下载按钮
	private Button moreButton;
	private Button newFeatureMoreButton;
	private TextView titleView,// 游戏名称
			typeView,// 游戏类别
			sizeView,// 游戏大小
			introductView,
			// 游戏简介
			argumentView; // 参数信息
	private ImageView hotView, gameIconView;// 热门
	private ViewGroup imagesLayout;// 简介图片容器
	private DeviceManager deviceManager;// 设备管理器
	/**
	 * Entry currently on screen. It is null until found in the cache or received from the server,
	 * and it is replaced by refreshGameInfo and by the info callbacks.
	 */
	GameInfoEntity gameInfo;// 游戏信息bean
	/**
	 * 游戏图标的options
	 */
	@SuppressWarnings("deprecation")
	private com.b.a.b.c_2 iconOptions = new com.b.a.b.c_2.a()
			.a(R.drawable.default_icon_169_169)
			.b(R.drawable.default_icon_169_169)
			.c(R.drawable.default_icon_169_169)
			.a(Bitmap.Config.RGB_565)
			.a(true)
			.b(true)
			.c(true)
			.a(new com.b.a.b.c.b(10))
			.a();
	/**
	 * Options for the screenshots added to imagesLayout in updateView; iconOptions serves only the
	 * single game icon.
	 */
	@SuppressWarnings("deprecation")
	private com.b.a.b.c_2 imageOptions = new com.b.a.b.c_2.a()
			.a(R.drawable.default_icon_440_220)
			.b(R.drawable.default_icon_440_220)
			.c(R.drawable.default_icon_440_220)
			.a(Bitmap.Config.RGB_565)
			.a(true)
			.b(true)
			.c(true)
			.a(com.b.a.b.a.d.IN_SAMPLE_POWER_OF_2)
			.a();

	private ButtonClickListener clickListener = new ButtonClickListener();
	private HttpRequester.GameRequestListener gameRequestListener = new GameRequestHandler(
			this);
	/**
	 * Used only on the pre-Jelly Bean path. It starts as true, so the first click on "more"
	 * expands the text, and it flips after each click that acts.
	 */
	private boolean introExpanded = true;

	/**
	 * One listener shared by the download, "more", new-feature and gift views; it dispatches on
	 * the clicked view's id.
	 */
	class ButtonClickListener implements View.OnClickListener {

		/**
		 * Reads the TextView's private "mMaximum" field by reflection. It returns -1 when the
		 * field is missing or unreadable; onClick treats that as collapsed, so a failed read leads
		 * to expanding.
		 */
		private int getMaxLinesReflect(Object object) {
			Field field;
			int value = -1;
			try {
				field = object.getClass().getDeclaredField("mMaximum");
				field.setAccessible(true);
				value = field.getInt(object);
				Logger.log("large", "reflect value max line:" + value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return value;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download:

				// Download handling, whatever the entry's state, is left to DensityUtils2 with the
				// current entry.
				DensityUtils2.handleDownloadClick(getApplicationContext(), gameInfo);

				break;
			case R.id.op_gift:
				if (UserSession.getInstance().isLoggedIn()) {// 登陆。

					GiftEntity giftEntity = GiftCache.getInstance().getGift(
							gameInfo.getPackageName());
					// A cached gift counts only if its code is non-empty; otherwise requestGift
					// asks the server and the reply goes to GiftRequestCallback.
					if (giftEntity != null
							&& StringUtils
									.isNotEmpty(giftEntity.getCode())) {// 缓存中有，直接取
						Logger.log("large", "get gift from cache!");
						showGiftDialog(giftEntity);
					} else {// 缓存中没有，请求服务器
						requestGift();
					}

				} else {
					Toast.makeText(GameIntroductionActivity.this,
							R.string.hint_obtain_gift_unlogined,
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.game_introduct_more:
				// On Jelly Bean and later, any max-lines value below Integer.MAX_VALUE counts as
				// collapsed and expands to unlimited lines; otherwise the text collapses back to 4
				// lines.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					int maxline = getMaxLinesReflect(introductView);
					if (maxline < Integer.MAX_VALUE) {
						introductView.setMaxLines(Integer.MAX_VALUE);
						moreButton.setText(R.string.pack_up);
						moreButton
								.setCompoundDrawablesWithIntrinsicBounds(0,
										0, R.drawable.triangle_less_indicator_up,
										0);
					} else {
						introductView.setMaxLines(4);
						moreButton.setText(R.string.more);
						moreButton
								.setCompoundDrawablesWithIntrinsicBounds(0,
										0,
										R.drawable.triangle_more_indicator_down,
										0);
					}

				} else {
					// Older versions limit height instead: line count times line height plus 4 px
					// of slack. For example, 10 lines of 30 px expand to 304 px and collapse to
					// 30*4+4 = 124 px. Text of 4 lines or fewer ignores the click.
					int introductLines = introductView.getLineCount();// 获得textView的行数

					if (introductLines > 4) {// 如果行数大于4行才显示更多按钮
						if (introExpanded) {
							introductView.setMaxHeight(introductView
									.getLineCount()
									* introductView.getLineHeight() + 4);
							moreButton.setText(R.string.pack_up);
							moreButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0, R.drawable.triangle_less_indicator_up,
											0);
						} else {
							introductView.setMaxHeight(introductView
									.getLineHeight() * 4 + 4);
							moreButton.setText(R.string.more);
							moreButton
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0,
											R.drawable.triangle_more_indicator_down,
											0);
						}
						introExpanded = !introExpanded;
					}
				}

				break;
			case R.id.new_feature_more:// 暂时无用

				break;
			default:
				break;
			}

		}

	}

	/**
	 * Disabling the gift view stops a second dialog opening while this one is up. The dialog is
	 * not cancelable, so it closes only through its own controls and GiftDialogCallback.
	 */
	private void showGiftDialog(final GiftEntity giftCardEntity) {
		giftView.setClickable(false);

		ObtainGiftAlertDialog aDialog = new ObtainGiftAlertDialog(
				GameIntroductionActivity.this, giftCardEntity,
				new GiftDialogCallback(GameIntroductionActivity.this,
						giftCardEntity));
		aDialog.setCancelable(false);
		aDialog.show();
	}

	/**
	 * Adds or removes both DeviceEventBus listeners together, so onStart and onStop keep the
	 * registrations paired.
	 */
	private void setListening(boolean listen) {
		if (listen) {
			DeviceEventBus.getInstance().addInstallListener(
					this);
			DeviceEventBus.getInstance().addDownloadListener(
					this);
		} else {
			DeviceEventBus.getInstance().removeInstallListener(
					this);
			DeviceEventBus.getInstance().removeDownloadListener(
					this);
		}
	}

	private DeviceManager.DeviceConnectListener deviceConnectListener = new DeviceConnectHandler(
			this);

	/**
	 * While a device is connected, it adopts the cached entry (keyed by getCacheKey) only when
	 * that entry's state differs from the shown one; then it redraws the download button either
	 * way.
	 */
	final void refreshGameInfo() {
		if (DeviceManager.isConnected()
				&& gameInfo != null) {
			GameInfoEntity temp = GameInfoCache.getInstance().getGameInfo(
					GameInfoCache.getCacheKey(gameInfo.getPackageName()));
			if (temp != null
					&& gameInfo.getState() != temp
							.getState()) {
				gameInfo = temp;
			}
		}

		if (downloadButton != null && gameInfo != null) {// 刷新下载按钮状态
			DensityUtils2.refreshDownloadButton(getApplicationContext(), downloadButton,
					gameInfo);
		}
	}

	/**
	 * Replaces the action-bar title with a centered, white, 20sp TextView.
	 */
	private void initActionBar() {

		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(R.string.game_introduct);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView, params);// 添加控件居中显示
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * 加载游戏信息
	 */
	private void loadGameInfo() {
		// Looks up the entry and registers every listener this screen needs; it must run after
		// bindViews, because updateView follows it in onCreate.
		Intent preIntent = getIntent();
		String appPackageName = preIntent.getStringExtra("appPackageName");// 获取包名
		Logger.log("small",
				"[GameIntroductionActivity]  appPackageName:" + appPackageName);
		if (appPackageName != null)
			gameInfo = GameInfoCache.getInstance().getGameInfo(appPackageName);
		Logger.log(
				"small",
				"[GameIntroductionActivity] mGameInfoEntity:"
						+ (gameInfo == null ? "null" : gameInfo.toString()));
		// The network request goes out only when nothing is cached; its result arrives in
		// onGameInfoReceived, which is registered just below.
		if (gameInfo == null && appPackageName != null) {// 缓存中没有数据
			HttpRequester.getInstance().requestGameInfo(
					"http://market.appstore.example/AppService/api.aspx",
					appPackageName, DeviceManager.getDeviceInfo(),
					DeviceManager.isConnected());
		}
		// Added once per instance and removed only in onDestroy, unlike the listeners tied to
		// onStart/onStop.
		HttpRequester.getInstance().addGameInfoListener(this);
		HttpRequester.getInstance().addGameListListener(this);

		// Created lazily from the application context; onResume and onStop check for null before
		// using it.
		if (deviceManager == null) {
			deviceManager = DeviceManager
					.getInstance(getApplicationContext());
		}
		deviceManager.addDeviceConnectListener(deviceConnectListener);
		HttpRequester.getInstance().addGameRequestListener(gameRequestListener);
	}

	private void bindViews() {
		// Tiles the shared background bitmap in both directions across the whole content view.
		BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_commom_calberio);
		background.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		findViewById(android.R.id.content).setBackgroundDrawable(background);

		gameIconView = (ImageView) findViewById(R.id.game_icon);
		titleView = (TextView) findViewById(R.id.title);
		typeView = (TextView) findViewById(R.id.type);
		sizeView = (TextView) findViewById(R.id.game_size);
		hotView = (ImageView) findViewById(R.id.game_hot);
		introductView = (TextView) findViewById(R.id.game_introduct);

		argumentView = (TextView) findViewById(R.id.app_argument);

		imagesLayout = (ViewGroup) findViewById(R.id.introduction_images);
		giftView = findViewById(R.id.op_gift);

		this.downloadButton = ((Button) findViewById(R.id.download));
		moreButton = ((Button) findViewById(R.id.game_introduct_more));
		newFeatureMoreButton = ((Button) findViewById(R.id.new_feature_more));

		// All four clickable views share clickListener, which picks the action by view id.
		downloadButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		newFeatureMoreButton.setOnClickListener(clickListener);
		giftView.setOnClickListener(clickListener);
	}

	/**
	 * Does nothing while gameInfo is null; otherwise it fills every bound view. It is called from
	 * onCreate and from both info callbacks.
	 */
	private void updateView() {
		if (gameInfo != null) {
			Logger.log("small",
					"[GameIntroductionActivity.updateView]"
							+ gameInfo.toString());
			BaseApplication.getImageLoader(getApplicationContext()).a(
					gameInfo.getIconUrl(), gameIconView, iconOptions);

			titleView.setText(gameInfo.getName());
			Logger.log("small", "sort:" + gameInfo.getCategory());
			typeView.setText(getResources()
					.getString(R.string.colon_category)
					+ gameInfo.getCategory());
			// The size is divided by 1024 twice, the second time as a double; for example
			// 5,242,880 becomes 5120 and then 5.0.
			sizeView.setText(getResources()
					.getString(
							R.string.format_game_size,
							Double.valueOf(gameInfo.getSize() / 1024 / 1024.0)));

			introductView.setText(gameInfo.getIntroduction());
			if (gameInfo.hasGift())// 是否显示“领激活码”按钮
				giftView.setVisibility(View.VISIBLE);
			else
				giftView.setVisibility(View.GONE);

			// Screenshot URLs come as one "|"-separated string; "a.png||b.png" splits into three
			// pieces, and the empty one is skipped in the loop below.
			String[] urls = gameInfo.getImageUrls().split("\\|");
			if (urls != null) {
				Logger.log("small", "urls.length:" + urls.length);
			}
			DensityUtils2.refreshDownloadButton(getApplicationContext(), this.downloadButton,
					gameInfo);
			DensityUtils2.setHotIcon(hotView, (int) gameInfo.getHotLevel());
			// Clearing the old screenshots first keeps a redraw after a callback from stacking
			// duplicates.
			imagesLayout.removeAllViews();
			boolean visible = false;
			for (String url : urls) {
				if (!url.equalsIgnoreCase("")) {
					ImageView view = new ImageView(getApplicationContext());// 将图片显示到ImageView中
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.leftMargin = 5;
					params.rightMargin = 5;
					params.topMargin = 15;
					params.bottomMargin = 15;
					params.gravity = Gravity.CENTER;
					view.setLayoutParams(params);
					Logger.log("small", "url:" + url);
					// Each screenshot view is handed to the shared image loader wrapped in
					// RelayoutImageViewAware, using imageOptions.
					BaseApplication.getImageLoader(getApplicationContext())
							.a(url,
									new RelayoutImageViewAware(view),
									imageOptions);
					imagesLayout.addView(view);

					visible = true;
				}
			}
			// The whole introduction_part section is hidden when no non-empty URL was found, for
			// example when the URL string is empty.
			if (!visible) {
				findViewById(R.id.introduction_part).setVisibility(View.GONE);
			} else {
				findViewById(R.id.introduction_part).setVisibility(
						View.VISIBLE);
			}

			// The version and download count are shown separated by a blank line.
			argumentView.setText(getResources().getString(R.string.version)
					+ gameInfo.getVersion() + "\n\n"
					+ getResources().getString(R.string.downloads)
					+ gameInfo.getDownloads());
		}

	}

	/**
	 * 请求游戏礼包
	 */
	private void requestGift() {
		// Returns silently unless an entry is loaded, it offers a gift and the user is logged in.
		// The request carries the account as "name,type", and the reply goes to
		// GiftRequestCallback.
		if (gameInfo == null || !gameInfo.hasGift()
				|| !UserSession.getInstance().isLoggedIn())
			return;
		Logger.log("large",
				"[requestGift] request present! openID:"
						+ UserSession.getInstance().getOpenId());

		GiftRequest request = new GiftRequest();
		request.setOpenId(UserSession.getInstance().getOpenId());
		request.setChannel(MarketConfig.getChannel());
		request.setRequestType("1");
		request.setPackageName(gameInfo.getPackageName());
		request.setAccount(UserSession.getInstance().getAccountName() + ","
				+ UserSession.getInstance().getAccountType());
		HttpRequester.getInstance().requestGift(
				"http://market.appstore.example/AppService/api.aspx", request,
				new GiftRequestCallback(this));

	}

	/**
	 * Called through the ApkDownloader foreground listener registered in onStart; it only redraws
	 * the download button.
	 */
	@Override
	public void onForegroundRefresh() {
		DensityUtils2.refreshDownloadButton(getApplicationContext(), downloadButton,
				gameInfo);

	}

	@Override
	public void onGameInfoReceived(GameInfoEntity gameInfo, int errorCode) {
		Logger.log("large", "state:" + errorCode
				+ ", [GameIntroductionActivity.receiveGameInfo]: " + gameInfo);

		// Only error code 0 replaces the entry; any other code leaves the current view untouched.
		if (errorCode == 0) {
			this.gameInfo = gameInfo;
			updateView();
		}
	}

	@Override
	public void onDownloadCallback(String gamePkgName, int state) {
		if (gameInfo == null)
			return;
		Logger.log("large", "[GameIntroductionActivity.onDownloadCallback] "
				+ "packageName:" + gamePkgName + " value:"
				+ state + " currentPackageName:"
				+ gameInfo.getPackageName());

		// Download state 0 sets entry state 4, and a negative state other than -3 sets 0. For -3
		// and positive states the state is unchanged, but the entry is still written back and the
		// button redrawn.
		if (gamePkgName.equals(gameInfo.getPackageName())) {// 如果是当前游戏
			if (state == 0) {
				gameInfo.setState(4);
			} else if (state < 0 && -3 != state) {// 失败
				gameInfo.setState(0);
			}

			// Writing back under getCacheKey lets refreshGameInfo pick up the same state later.
			GameInfoCache.getInstance().putGameInfo(
					GameInfoCache.getCacheKey(gamePkgName), gameInfo);

			DensityUtils2.refreshDownloadButton(getApplicationContext(), downloadButton,
					gameInfo);
		}
	}

	/**
	 * 游戏信息跟新回调
	 * 
	 * @param tv_game_package
	 * @param gameInfo
	 */
	@Override
	public void onGameInfoUpdated(String tv_game_package, GameInfoEntity gameInfo) {
		// Replaces the shown entry with the given one and redraws everything.
		this.gameInfo = gameInfo;
		updateView();
	}

	/**
	 * This and the other list callbacks have empty bodies, so list events from HttpRequester
	 * change nothing on this screen.
	 */
	@Override
	public void onListLoaded(String key, List games) {

	}

	@Override
	public void onListPageLoaded(List data, String key, int count) {

	}

	@Override
	public void onListCountUpdated(List data, int countAll) {

	}

	@Override
	public void onInstallCallback(String gamePkgName, int state) {
		if (gameInfo == null)
			return;
		Logger.log("large",
				"[GameIntroductionActivity.onInstallApplicationCallback] "
						+ "packageName:" + gamePkgName + " state:" + state
						+ " currentPackageName:"
						+ gameInfo.getPackageName());

		// Install state 0 sets entry state 3, 1 sets 1 and -1 sets 2; other values keep the state
		// but still cache it and redraw the button.
		if (gamePkgName.equals(gameInfo.getPackageName())) {// 当前的游戏都要刷新
			if (state == 0)
				gameInfo.setState(3);
			else if (1 == state)
				gameInfo.setState(1);
			else if (-1 == state)
				gameInfo.setState(2);

			GameInfoCache.getInstance().putGameInfo(
					GameInfoCache.getCacheKey(gamePkgName), gameInfo);

			DensityUtils2.refreshDownloadButton(getApplicationContext(), downloadButton,
					gameInfo);
		}
	}

	@Override
	public void onListLoadedSimple(List apks) {

	}

	@Override
	public void onListPageUpdated(String key, List games, int count) {

	}

	@Override
	public void onListRemoved(String key, List data) {
	}

	@Override
	public void onStateCallback(String packageName, int state) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before bindViews, and bindViews before
		// loadGameInfo and updateView, which write into the bound views.
		super.onCreate(savedInstanceState);
		Logger.log("large", "[GameIntroductionActivity.onCreate]");
		setContentView(R.layout.game_introduction);
		initActionBar();
		bindViews();
		loadGameInfo();
		updateView();
	}

	@Override
	protected void onDestroy() {
		// Removes the two HttpRequester listeners that loadGameInfo added.
		HttpRequester.getInstance().removeGameInfoListener(this);
		HttpRequester.getInstance().removeGameListListener(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(GameIntroductionActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.log("large", "[GameIntroductionActivity.onRestart]");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger.log("large", "[GameIntroductionActivity.onResume]");

		// Re-adds the device and game-request listeners that onStop removed; refreshGameInfo then
		// picks up state changes made while the screen was stopped.
		if (deviceManager != null)
			deviceManager.addDeviceConnectListener(deviceConnectListener);

		HttpRequester.getInstance().addGameRequestListener(gameRequestListener);

		refreshGameInfo();
		Analytics.onPageStart(GameIntroductionActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.log("large", "[GameIntroductionActivity.onStart]");
		// Paired with onStop, which removes this listener and the DeviceEventBus listeners.
		ApkDownloader.getInstance().addForegroundListener(this);
		setListening(true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.log("large", "[GameIntroductionActivity.onStop]");
		setListening(false);
		ApkDownloader.getInstance().removeForegroundListener(this);
		if (deviceManager != null)
			deviceManager.removeDeviceConnectListener(deviceConnectListener);

		HttpRequester.getInstance().removeGameRequestListener(gameRequestListener);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
