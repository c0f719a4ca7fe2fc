/*
 * Runs the phone home screen: a side drawer with a user header, a banner carousel, two tabs that
 * each hold a fragment, and a device panel that lists TVs found on the local network and connects
 * to them. onCreate calls its setup steps in a fixed order: content view, preferences and debug
 * flag, action bar items, views and fragments, device search, then the network requests, session
 * restore, receivers and self update. DeviceManager reports search results to
 * LocalDeviceSearchListener and connection events to DeviceListAdapter. Both push changes into the
 * action bar, the panel, the fragments and the menu. The fields isFirstEnter, shouldShowGuide,
 * guideNextStep and canHideDevicePanel are shared by the guide overlay, auto-connect and the panel
 * toggle. The static mMenuAdapter and mSlideMenuList let static callbacks refresh the header
 * level.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.device.DeviceConnectListener;
import com.renmevex.client.device.DeviceEntity;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.device.DeviceSearchListener;
import com.renmevex.client.game.BannerEntity;
import com.renmevex.client.game.GameManager;
import com.renmevex.client.game.GameManagerHttps;
import com.renmevex.client.game.ModuleFunctionEntity;
import com.renmevex.client.game.OnRequestBannerListener;
import com.renmevex.client.game.OnSwitchFunctionListener;
import com.renmevex.client.remote.RemoteControlManager;
import com.renmevex.client.user.LoginManager;
import com.renmevex.client.user.OnGetRandomAccountListener;
import com.renmevex.client.user.OnGetUserinfoListener;
import com.renmevex.client.user.OnRefreshSessionListener;
import com.renmevex.client.user.OnRegisterListener;
import com.renmevex.client.user.ResponseFastRegisterEntity;
import com.renmevex.client.user.ResponseGeneralEntity;
import com.renmevex.client.user.ResponseRandomAccountEntity;
import com.renmevex.client.user.UserInfoEntity;
import com.calberio.autoconfig.utility.AutoconfigSavePreferencesData;
import com.calberio.autoconfig.utility.FileHelper;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.QRCodeScan.QrCodeScanActivity;
import com.calberio.client.adapter.MainAutoScrollViewPagerAdapter;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.ScoreRequestResultEntity;
import com.calberio.client.data.center.GameChannelManager;
import com.calberio.client.data.center.GameDataManager;
import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.fragment.GameFragment;
import com.calberio.client.fragment.MyAppFragment;
import com.calberio.client.level.LevelManager;
import com.calberio.client.level.TaskInfoEntity;
import com.calberio.client.level.UserLevelEntity;
import com.calberio.client.server.ApkUpdateBusiness;
import com.calberio.client.server.GameGiftManager;
import com.calberio.client.server.RenmevexService;
import com.calberio.client.server.WifiReceiver;
import com.calberio.client.utils.DBUtils;
import com.calberio.client.utils.DeviceHelper;
import com.calberio.client.utils.SavePreferencesData;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.ViewHelper;
import com.calberio.client.utils.WifiHelper;
import com.calberio.client.view.CircleFlowIndicator;
import com.calberio.client.view.DevicePanelView;
import com.calberio.client.view.RenmevexAlertDialog;
import com.calberio.client.view.LinearLayoutTouchCallback;
import com.calberio.client.view.SlideMenuUserPartView;
import com.calberio.client.view.UpdateAlertDialog;
import com.calberio.common.view.autoscrollviewpager.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import greendroid.app.GDFragmentActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;

/**手机首页，显示游戏、应用，连接电视**/
public class MainActivity extends GDFragmentActivity {
	
	/**
	 * Set in initDevice from the shared DeviceManager instance; the guide buttons, the search
	 * listener and the click handlers all use it, so none of them may run before onCreate reaches
	 * initDevice.
	 */
	public DeviceManager mDeviceManager;
	
	public GameFragment mGameFragment;
	public MyAppFragment mMyAppFragment;
	/**
	 * Loaded from the "should_show_guide" preference (default true) in initData, read again in
	 * showGuideView, and cleared in DeviceClickListener; while true, the search listener does not
	 * auto-connect.
	 */
	public boolean shouldShowGuide = false;
	/**
	 * Static, so every instance shares the server's module switch; SwitchFunctionListener sets it
	 * and handleControlButton reads it to decide whether the remote control item appears.
	 */
	private static boolean isDisplayRemoteControlButton = true;
	private RelativeLayout guideLayout;
	private Button btn_cancel_1;
	private Button btn_cancel_2;
	private Button btn_cancel_3;
	
	private AutoScrollViewPager mAutoScrollViewPager;
	private CircleFlowIndicator mCircleFlowIndicator;
	/**
	 * Static so that the static refreshLevel can check it; it is the list set up by the latest
	 * initView.
	 */
	private static ListView mSlideMenuList;
	private LinearLayoutTouchCallback mainContentPart;
	private ListView mDeviceList;
	public DevicePanelView mDevicePanelView;
	private Toast mToast;
	/**
	 * Half the visible window width, set in initTabIndicatorAndPage; refreshTabItemView uses it to
	 * centre the indicator under a tab.
	 */
	private int mTabCellWidth = 0;
	private BtnClickedListener mBtnClickedListener;
	private TextView mFirstTabItem;
	public TextView mSecondTabItem;
	private ImageView mTabIndicator;
	private MainAutoScrollViewPagerAdapter<BannerEntity> mAutoScrollViewPagerAdapter;
	public DeviceListAdapter mDeviceListAdapter;
	private MenuDrawer mDrawer;
	/** 配合mSecondTabItem使用，计算margin以便放置指示符*/
	private LinearLayout.LayoutParams mTabIndicatorLP;
	/** 是否能隐藏设备列表*/
	public boolean canHideDevicePanel = false;
	/**
	 * Button of the device row tapped last, set by DeviceClickListener; the connection callbacks
	 * and the occupied dialog update its text, and it stays null until a row is tapped.
	 */
	public Button connectBtn;
	private SwitchFunctionListener mSwitchListener;
	private BannerListener mBannerListener;
	private LocalDeviceSearchListener mLocalDeviceSearchListener;
	/**
	 * Time of the back press that last showed the exit toast; onKeyDown exits only when the next
	 * press comes within 2000 ms of it.
	 */
	private long exitTime;
	
	public SavePreferencesData savePreferencesData;
	private RenmevexService.PackageReceiver mPackageReceiver;
	/**
	 * A MainHandler built in initView; selfUpdate posts its results here so that the update dialog
	 * is shown on the thread that created the handler.
	 */
	private Handler updateHandler ;
	private RenmevexAlertDialog deviceOccupiedDialog;
    
    /** 当首页打开第一台电视时，需要显示没有连接过电视时的页面*/
	private boolean isFirstEnter = false;
	/**
	 * Set only by the first guide button; searchFinished shows the second guide step, and clears
	 * isFirstEnter, only once this is true.
	 */
	private boolean guideNextStep = false;
	
	/**
	 * Static so that static callbacks can reach the header views; initView replaces it each time
	 * it runs.
	 */
	public static SlideMenuAdapter mMenuAdapter;
	/**
	 * Five fixed rows with no backing data: row 0 is the user header and rows 1 to 4 are menu
	 * entries, matched by position in getView and in the item click listener of initView.
	 */
	public class SlideMenuAdapter extends BaseAdapter {
		
		private SlideMenuUserPartView mSlideMenuUserPartView;

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object getItem(int position) {
			// There is no item data; callers identify rows by position only.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// 第一个是用户部分，不可以点击
			return position == 0 ? false : super.isEnabled(position);
		}
		
		private boolean isLogin() {
			return UserHelper.getInstance().isLogined();
		}

		/**
		 * Rows are not recycled: each call inflates a new view, and position 0 also rebinds
		 * mSlideMenuUserPartView, so the refresh methods below act on the newest header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView;
			if (position == 0) {
				rootView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.slide_menu_login_item, parent, false);
				mSlideMenuUserPartView = (SlideMenuUserPartView) rootView;
				// The head and score clicks are wired only when
				// CalberioApplication.IS_GOOGLE_VERSION is false; otherwise the only clickable
				// part of the header is the sign-in button.
				if (!CalberioApplication.IS_GOOGLE_VERSION) {
					mSlideMenuUserPartView.findViewById(R.id.my_head)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the user centre when logged in and the login screen
									// otherwise, then closes the drawer.
									startActivity(new Intent(getApplicationContext(), isLogin()?UserCenterActivity.class:LoginActivity.class));
									mDrawer.closeMenu();
								}
							});
					
					/** 积分点击事件*/
					mSlideMenuUserPartView.findViewById(R.id.my_score_item)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Passes the scores last stored by refreshScore's callback; both
								// are 0 until a successful score response arrives, because int
								// fields start at 0.
								startActivity(new Intent(
												MainActivity.this,
												MyIntegralActivity.class)
												.putExtra(
														"currentScore",
														mCurrentScore)
												.putExtra(
														"totalScore",
														mTotalScore));
							}

						});
				}

				// Starts an asynchronous check whose result reaches enableSigninView through
				// mCheckSigninListener; mSlideMenuUserPartView must already be set for that result
				// to show.
				checkSignedinState();
				mSlideMenuUserPartView.findViewById(R.id.sign_in)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Does nothing unless the user is logged in; on success the button
								// is disabled through enableSigninView.
								refreshSignInView();
								Log.d("xgp", "点击签到按钮");
							}
						});
				refreshUserView();
			} else {
				rootView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.slide_common_menu_item, parent, false);
				ImageView iconV = (ImageView) rootView
						.findViewById(R.id.item_icon);
				TextView titleV = (TextView) rootView
						.findViewById(R.id.item_title);

				// The title of row 2 depends on the connection state; the connection callbacks
				// call mMenuAdapter.notifyDataSetChanged so that this row is rebuilt with the
				// matching text.
				switch (position) {
				case 1:
					titleV.setText(R.string.game_sort);
					iconV.setImageResource(R.drawable.ic_my_game_default);
					break;
				case 2:
					if (DeviceManager.isConnected()) {
						titleV.setText(R.string.my_tv);
					} else {
						titleV.setText(R.string.my_phone);
					}
					iconV.setImageResource(R.drawable.ic_my_equipment_default);
					break;
				case 3:
					titleV.setText(R.string.contact_us);
					iconV.setImageResource(R.drawable.ic_about_default);
					break;
				case 4:
					titleV.setText(R.string.setting);
					iconV.setImageResource(R.drawable.ic_set_up_default);
					break;
				}
			}
			return rootView;
		}

		
		/**
		 * No-op until the header row has been inflated; the "never_login" preference defaults to
		 * true, and the header view decides what to show from both flags.
		 */
		public void refreshUserView() {
			if (mSlideMenuUserPartView != null) {
				boolean neverLogin = SavePreferencesData.getSavePreferencesData(MainActivity.this).getBooleanData("never_login", true);
				mSlideMenuUserPartView.refreshView(isLogin(), neverLogin);
				checkSignedinState();
			}
		}

		public void refreshScore(int score) {
			if (mSlideMenuUserPartView != null) {
				mSlideMenuUserPartView.refreshScore(score);
			}
		}
		
		public void refreshLevel(int level) {
			if (mSlideMenuUserPartView != null) {
				mSlideMenuUserPartView.refreshLevel(level);
			}
		}

		/**
		 * Only enabled together with a logged-in user gives the blue "sign in" look with red dots
		 * on the header and on the action bar menu icon. Any other case, including a logged-out
		 * user with isEnable true, gets the grey "signed" look and the plain menu icon.
		 */
		public void enableSigninView(boolean isEnable) {
			if (mSlideMenuUserPartView != null) {
				// The header layout may lack the sign-in button; then nothing is changed.
				if (mSlideMenuUserPartView.findViewById(R.id.sign_in) == null) {
					return;

				}
				mSlideMenuUserPartView.findViewById(R.id.sign_in).setEnabled(
						isEnable);
				if (isEnable && isLogin()) {
					Log.d("xgp", "未签到");
					((Button) mSlideMenuUserPartView.findViewById(R.id.sign_in)).setText(getResources().getString(R.string.sign_in));
					((Button) mSlideMenuUserPartView.findViewById(R.id.sign_in)).setTextColor(Color.parseColor("#ff1dc2ff"));
					((ImageView)mSlideMenuUserPartView.findViewById(R.id.sign_in_red_dot)).setVisibility(View.VISIBLE);
					// The action bar menu icon mirrors the red dot so the pending sign-in is
					// visible while the drawer is closed.
					getGDActionBar().setHomeBackButton(R.drawable.icon_menu_reddot, "");
				} else {
					Log.d("xgp", "签到成功设置签到按钮为已经签到");

					((Button) mSlideMenuUserPartView.findViewById(R.id.sign_in)).setTextColor(Color.parseColor("#90cccccc"));
					((ImageView)mSlideMenuUserPartView.findViewById(R.id.sign_in_red_dot)).setVisibility(View.GONE);
					getGDActionBar().setHomeBackButton(R.drawable.icon_menu, "");
					((Button) mSlideMenuUserPartView.findViewById(R.id.sign_in)).setText(getResources().getString(R.string.signed));
				}
			}
		}
	}
	
	/**
	 * Order matters: setActionBarContentView creates the views that the later findViewById calls
	 * need, and initData sets savePreferencesData, which handleControlButton and initView read.
	 * initView creates mBannerListener for requestBannerData and updateHandler for selfUpdate. It
	 * also sets up the device list and panel before initDevice uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Log.d("xgp", "mainActivity");
		TL.d(CalberioApplication.TAG3, "[MainActivity.onCreate]");
		setActionBarContentView(R.layout.activity_main, R.layout.slide_menu);
		initData();
		handleControlButton();
		initView();
		initDevice();
		requestData();
		requestBannerData();
		requestUserInfo();
		initBroadcast();
		// Self update is skipped when CalberioApplication.IS_GOOGLE_VERSION is true.
		if (!CalberioApplication.IS_GOOGLE_VERSION)
			selfUpdate();
		
	}
	
	/**
	 * A null banner adapter means no banner list has been applied yet, so the switch and banner
	 * requests are retried on every resume until one arrives. After that the network look, user
	 * header, score, level and fragments are synced again.
	 */
	@Override
	protected void onResume() {
		// CalberioApplication.canTouch is set back to true whenever this screen returns.
		CalberioApplication.canTouch = true;
		TL.d(CalberioApplication.TAG3, "[MainActivity.onResume]");
		if (mAutoScrollViewPagerAdapter == null) {
			requestData();
			requestBannerData();
		}
		checkNetwork();
		refreshUserData();
		refreshScore();
		refreshLevel();
		refreshFragment();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// Starts the timer broadcast; onStop sends the matching stop broadcast when
		// isAppOnForeground is false, and stopServices sends it before exiting.
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		TL.d(CalberioApplication.TAG3, "[MainActivity.onPause]");
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onStop() {
		TL.d(CalberioApplication.TAG3, "[MainActiviy.onStop]");
		// Only when isAppOnForeground returns false is the stop-timer broadcast sent; switching to
		// another screen of the app leaves the timer running.
		if (!isAppOnForeground()) { //锁屏退出程序
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TL.d(CalberioApplication.TAG3, "[MainActiviy.onDestroy]");
		// Unregisters the receivers that initBroadcast registered, before the activity is torn
		// down.
		destroyBroadcast();
		super.onDestroy();
	}

	@Override
	/**Action bar点击事件处理*/
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Returns true for every item, including null and unknown ids, so the action bar click is
		// always consumed here.
		if (item != null) {
			switch (item.getItemId()) {
			// Item ids here are the ids passed to addActionBarItem, i.e. drawable resource ids, or
			// the action bar's HOME_ITEM (the home button) and TITLE_ITEM (the TV icon).
			case ActionBar.HOME_ITEM:
				if (getMenuDrawer() != null) {
					getMenuDrawer().openMenu();
				}
				break;

			case R.drawable.ic_list_control_default:
			case R.drawable.ic_list_control_red_dot:
				// The first tap on the remote clears "never_click_remote", so handleControlButton
				// swaps the red-dot icon for the default one before the remote screen opens.
				savePreferencesData.putBooleanData("never_click_remote", false);
				handleControlButton();
				// Request code 2; the extra asks the remote screen to hide its action bar.
				startActivityForResult(
						new Intent(this, RemoteControlActivity.class)
								.putExtra(
										"greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY",
										View.GONE), 2);

				break;
			case ActionBar.TITLE_ITEM: //电视图标
				// The panel toggles only after canHideDevicePanel turned true through a connect,
				// the offline button, skipGuide or a finished search with a connection; starting a
				// search sets it back to false.
				if (canHideDevicePanel) { // 如果可以，则隐藏
					switchDevicePartDisplay();
				}
				break;
			case R.drawable.ic_scan_qrcode: //二维码扫描
				startActivity(new Intent(MainActivity.this, QrCodeScanActivity.class));
				
				break;
			}
		}
		return true;
	}
	
	/**第一次进入手机需要展示引导界面*/
	private void showGuideView() {
		
		// The overlay has two steps: step one (guide_open_devices) enables buttons 1 and 3; step
		// two (guide_connect_device) is shown later by searchFinished, which enables button 2. The
		// "open_main_first" flag is stored as false whenever the guide is shown.
		shouldShowGuide = SavePreferencesData.getSavePreferencesData(this).getBooleanData("should_show_guide", true);
		
		if(shouldShowGuide) {
			SavePreferencesData.getSavePreferencesData(this).putBooleanData("open_main_first", false);
			// The overlay and its buttons are inflated once and reused on later calls.
			if (guideLayout == null) {
				guideLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.guide_main, null);
				
				btn_cancel_1 = (Button) guideLayout.findViewById(R.id.btn_cancle_1);
				btn_cancel_2= (Button) guideLayout.findViewById(R.id.btn_cancle_2);
				btn_cancel_3 = (Button) guideLayout.findViewById(R.id.btn_cancle_3);
			}
			
			guideLayout.setBackgroundResource(R.drawable.guide_open_devices);
			
			btn_cancel_1.setEnabled(true);
			btn_cancel_2.setEnabled(false);
			btn_cancel_3.setEnabled(true);
			
			// Step one: hides the overlay, arms guideNextStep and shows the device panel. Outside
			// debug mode, a network state of 0 or -1 shows the Wi-Fi hint; any other state starts
			// a search, and its result can bring back step two.
			btn_cancel_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					guideNextStep = true;

					guideLayout.setVisibility(View.GONE);
					int networkState = WifiHelper
							.getNetworkState(getApplicationContext());

					mDevicePanelView.setVisibility(View.VISIBLE);

					// The network states match checkNetwork: 0 is Wi-Fi without network, -1 is no
					// network, and positive is connected.
					if (networkState == 0 && !isOpenDebugMode) {
						if (mDevicePanelView != null) {
							mDevicePanelView.showWIFIIndicatorPart();
						}

						getGDActionBar()
								.setBackgroundResource(
										R.drawable.action_bar_background);
					} else if (-1 == networkState && !isOpenDebugMode) {
						if (mDevicePanelView != null) {
							mDevicePanelView.showWIFIIndicatorPart();
						}

						getGDActionBar()
								.setBackgroundResource(
										R.drawable.action_bar_background);
					} else {
						mDeviceManager.startSearch();

					}
				}
			});
			// Sorts the found devices with ComparatorDeviceList and, when nothing is connected,
			// checks the state of the first one, which has the lowest address; then it closes the
			// guide.
			btn_cancel_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					List<DeviceEntity> deviceList = mDeviceManager.getDevices();
					if (deviceList != null) {
						Collections.sort(deviceList, new ComparatorDeviceList());
					}
					if (!DeviceManager.isConnected() && deviceList != null && deviceList.size() >= 1) {
						mDeviceManager.checkDeviceState(deviceList.get(0));
					}
					skipGuide();
				}

			});
			// Closes the guide and starts a fresh search.
			btn_cancel_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					skipGuide();
					DeviceManager.getInstance(getApplicationContext()).startSearch();
				}
			});
			// Full-screen parameters, so the overlay covers the whole content area and takes the
			// touches above it.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 0;
			addContentView(guideLayout, params);
			
		}
	}
	/**
	 * Persists "should_show_guide" as false so later launches skip the guide; the shouldShowGuide
	 * field keeps its value until DeviceClickListener clears it.
	 */
	private void skipGuide() {
		guideLayout.setVisibility(View.GONE);
		
		btn_cancel_1.setEnabled(false);
		btn_cancel_2.setEnabled(false);
		btn_cancel_3.setEnabled(false);
		
		savePreferencesData.putBooleanData("should_show_guide", false);
		
		
		
		enableMainPart(true);
		// Clearing isFirstEnter stops auto-connect in the search listener; the panel is hidden and
		// the title toggle is enabled.
		isFirstEnter = false;
		mDevicePanelView.setVisibility(View.GONE);
		canHideDevicePanel = true;
	}

	/**
	 * Back closes an open drawer first. Otherwise, with exitTime 0 a first press at t=5000 shows
	 * the toast and records 5000; a press at t=6500 (1500 ms later) stops services, and one at
	 * t=7500 would show the toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mDrawer != null && mDrawer.isMenuVisible()) { // 侧拉框可见，则隐藏
				mDrawer.closeMenu();
			} else if(System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_exit_the_program), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				stopServices();
				DBUtils.getInstance(getApplicationContext()).closeDatabase();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// Back always returns true here, so the default back handling never finishes the activity;
		// leaving goes through stopServices.
		return result;
	}
	
	private WifiReceiver mWifiReceiver;
	private WiFiDisconnectReceiver mWifiDisconnectReceiver;
	/**
	 * The null checks make repeated calls register each receiver only once.
	 */
	private void initBroadcast() {
		if (mPackageReceiver == null) {
			mPackageReceiver = new RenmevexService.PackageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package added and removed broadcasts carry a package: URI, so the filter must
			// declare that data scheme or it matches nothing.
			filter.addDataScheme("package");
			registerReceiver(mPackageReceiver, filter);
		}
		
		if (mWifiDisconnectReceiver == null) {//监听wifi的连接状态 即是否连上了一个有效无线路由
			mWifiDisconnectReceiver = new WiFiDisconnectReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //wifi状态改变
			filter.addAction("com.renmevex.wifi.CHANGE"); //自定义
			registerReceiver(mWifiDisconnectReceiver, filter);
		}
		
		if (mWifiReceiver == null) {// 监听wifi的打开与关闭，与wifi的连接无关 同时监听wifi状态是否改变
			mWifiReceiver = new WifiReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(mWifiReceiver, filter);
		}
	}
	
	/**
	 * The fields are set back to null so a later initBroadcast can register new receivers.
	 */
	private void destroyBroadcast() {
		if (mPackageReceiver != null) {
			unregisterReceiver(mPackageReceiver);
			mPackageReceiver = null;
		}
		
		if (mWifiDisconnectReceiver != null) {
			unregisterReceiver(mWifiDisconnectReceiver);
			mWifiDisconnectReceiver = null;
		}
		
		if (mWifiReceiver != null) {
			unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
	}
	/**停止服务*/
	private void stopServices() {
		sendBroadcast(new Intent("com.renmevex.stop.timer"));

		// Runs on a new thread, so the disconnect message is sent off the main thread; it then
		// stops RenmevexService and ends the process with System.exit(0).
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DeviceManager.isConnected()) {
					mDeviceManager.sendDisConnectMsg(DeviceManager.getConnectedDevice().getIpAddress());
				}
				Intent renmevexService = new Intent(MainActivity.this.getApplicationContext(),RenmevexService.class);
				MainActivity.this.stopService(renmevexService);
				
				System.exit(0);
			}
		}).start();
	}

	/**在onResume调用*/
	private void refreshFragment() {
		// Only when no TV is connected, Wi-Fi is available and the game fragment's pop_info view
		// is visible is the game fragment refreshed in unconnected mode; the if governs just the
		// next line.
		if (!DeviceManager.isConnected() && WifiHelper.isWifiAvailable(getApplicationContext()) && mGameFragment.getView().findViewById(R.id.pop_info).getVisibility() == View.VISIBLE)
		mGameFragment.refreshView(false);
		// "switchToRecomend" is a one-shot flag: it is cleared before the tab switch, so the
		// switch happens once per setting.
		if (savePreferencesData.getBooleanData("switchToRecomend", false)) {
			savePreferencesData.putBooleanData("switchToRecomend", false);
			showRecommendFragment();
		}
		mMyAppFragment.resetAdapterData();
	}
	
	/**
	 * Both statics must be set, which happens in initView; before that the call does nothing.
	 */
	public void refreshUserData() {
		if (mSlideMenuList != null && mMenuAdapter != null)
		mMenuAdapter.refreshUserView();
	}
	
	/**
	 * Asynchronous; state 0 with a result stores the current and total score for the score screen
	 * and shows the current score in the header. Any other state leaves everything as it was.
	 */
	public void refreshScore() {
		AwardManager.getInstance().requestUserScore(
				UserHelper.getInstance().getUserKey(),
				UserHelper.getInstance().getUserSecret(),
				new AwardManager.RequestUserScoreListener() {

					@Override
					public void onRequestUserScore(int state,
							ScoreRequestResultEntity scoreResult) {
						if (state == 0 && scoreResult != null) {
							
							TL.d(CalberioApplication.TAG3, "ScoreRequestResultEntity:" + scoreResult);
							if (scoreResult != null && mSlideMenuList != null && mMenuAdapter != null) {
								mCurrentScore = scoreResult.getCurrentScore();
								mTotalScore = scoreResult.getTotalScore();
								mMenuAdapter.refreshScore(scoreResult.getCurrentScore());
							}
						}

					}
				});
	}
	
	/**
	 * Static so that the static session and level callbacks can call it without an activity; it
	 * updates the header held by the static mMenuAdapter.
	 */
	static void refreshLevel() {
		if (mSlideMenuList != null && mMenuAdapter != null) {
			mMenuAdapter.refreshLevel(UserHelper.getInstance().getLevel());
		}
	}
	
	private int mCurrentScore;
	private int mTotalScore;
	
	/**
	 * True when the autoconfig mode preference is 1; then the network checks are bypassed, so
	 * searches run without Wi-Fi, and selfUpdate is skipped.
	 */
	private boolean isOpenDebugMode = false;
	
	private void initData() {
		
		// With no stored value the default -2 applies, which leaves debug mode off.
		int autoconfigMode = AutoconfigSavePreferencesData
				.getIntegerData("autoconifg_mode_key", -2);
		isOpenDebugMode = (autoconfigMode == 1);

		GameDataManager.getInstance().setContext(this);
		savePreferencesData = SavePreferencesData.getSavePreferencesData(this);
		canHideDevicePanel = false;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The stored width is read back by initView to size the drawer at 75 percent, for example
		// 1080 px gives an 810 px drawer.
		savePreferencesData.putIntegerData("screenWidth", metrics.widthPixels);
		savePreferencesData.putIntegerData("screenHeight", metrics.heightPixels);
		
		showRedDot(false);
		shouldShowGuide = savePreferencesData.getBooleanData("should_show_guide", true);

	}
	
	/**
	 * Rebuilds the action bar items from scratch. When a TV is connected and the remote is
	 * enabled, the remote item is added, in its red-dot form while "never_click_remote" is still
	 * true. The QR scan item is added last in every case. Each item id is its drawable id, which
	 * onHandleActionBarItemClick switches on.
	 */
	public void handleControlButton() {
		
		//remove existing action bar items
		while (getGDActionBar().getItem(0) != null) {
			getGDActionBar().removeItem(0);
		}

		if (DeviceManager.isConnected()) {
			
			//connected the device
			
			if (isDisplayRemoteControlButton) {
				
				if (!getGDActionBar().hasItem(R.drawable.ic_list_control_default) && !getGDActionBar().hasItem(R.drawable.ic_list_control_red_dot)) {
					//has't exist control button
					
					if (savePreferencesData.getBooleanData("never_click_remote", true)) {
						//not click remote button
						addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.ic_list_control_red_dot), R.drawable.ic_list_control_red_dot);	
					} else {
						addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.ic_list_control_default), R.drawable.ic_list_control_default);	
					}
					
				} 
				
			} else { //remote disable
				
				if (getGDActionBar().hasItem(R.drawable.ic_list_control_default) || getGDActionBar().hasItem(R.drawable.ic_list_control_red_dot)) {
					for (int pos = 0; getGDActionBar().getItem(pos)!=null; pos++) {
						if (getGDActionBar().getItem(pos).getItemId() == R.drawable.ic_list_control_red_dot || getGDActionBar().getItem(pos).getItemId() == R.drawable.ic_list_control_default) {
							getGDActionBar().removeItem(pos);
							break;
						}
					}
				}
				
			}
			
		} else {

			//no device connected

			if (getGDActionBar().hasItem(R.drawable.ic_list_control_default) || getGDActionBar().hasItem(R.drawable.ic_list_control_red_dot)) {
				for (int pos = 0; getGDActionBar().getItem(pos)!=null; pos++) {
					if (getGDActionBar().getItem(pos).getItemId() == R.drawable.ic_list_control_red_dot || getGDActionBar().getItem(pos).getItemId() == R.drawable.ic_list_control_default) {
						getGDActionBar().removeItem(pos);
						break;
					}
				}
			}
			
		}
		// Added after the remote item, so the QR scan item always appears last.
		addActionBarItem(getGDActionBar().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.ic_scan_qrcode), R.drawable.ic_scan_qrcode);	

	}

	/**
	 * Holds the activity only through a SoftReference, so a pending request does not keep it
	 * reachable; if it is gone, the reply is dropped. Status 1 stores the user info, head image
	 * and name, and finishes the activity when it is a ChangeAdressActivity; any other status
	 * shows a failure toast.
	 */
	static class GetUserinfo implements OnGetUserinfoListener {
		
		private Reference<Activity> myActivityRef;
		
		public GetUserinfo(Activity myActivity) {
			super();
			myActivityRef = new SoftReference<Activity>(myActivity);
		}

		@Override
		public void onGetUserinfo(ResponseGeneralEntity entity,UserInfoEntity userinfo) {
			
			Activity myActivity = myActivityRef.get();
			
			Log.d("ddp", "onGetUserinfo--ResponseGeneralEntity--"+entity.toString());
			if (myActivity != null) {
				if(1 == entity.getStatus()) {
					Log.d("ddp", "onGetUserinfo--UserInfoEntity--"+userinfo.toString());
					UserHelper.getInstance().setUserinfo(userinfo);
					
					UserHelper.getInstance().setHeadImgUrl(userinfo.getHeadImgUrl());
					UserHelper.getInstance().setUserName(userinfo.getUserName());
					
					if (myActivity instanceof ChangeAdressActivity) {
						myActivity.finish();
						
					}
				
				}else {
					Toast.makeText(myActivity, R.string.get_userinfo_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * On status 1 it stores the new key and secret and updates UserHelper. It then refreshes the
	 * header, sends the user info to a connected TV, and chains the full user info, score, sign-in
	 * check, login task report and level requests. Any other status shows a toast and clears the
	 * stored user info.
	 */
	static class RefreshSessionListener implements OnRefreshSessionListener {
		
		Reference<MainActivity> activityRef;
		
		public RefreshSessionListener(MainActivity activity) {
			activityRef = new SoftReference<MainActivity>(activity);
			// Preferences are fetched here, while the activity passed in is certainly reachable,
			// and kept for the later callback.
			savePreferencesData = SavePreferencesData.getSavePreferencesData(activityRef.get());
		}
		
		private SavePreferencesData savePreferencesData;

		@Override
		public void onRefreshSession(ResponseGeneralEntity entity,UserInfoEntity userInfo) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				Log.d("ddp", "---ResponseLoginEntity---"+entity.toString());
				if(entity.getStatus() == 1){
	
					String userKey = userInfo.getUserKey();
					String userSecret = userInfo.getUserSecret();
					// requestUserInfo reads these two keys back on the next launch to refresh the
					// session.
					savePreferencesData.putStringData("arg0",userKey);
					savePreferencesData.putStringData("arg1",userSecret);
					
					UserHelper.getInstance().setUserKey(userKey);
					UserHelper.getInstance().setUserSecret(userSecret);
					UserHelper.getInstance().setOpenId(userInfo.getOpenId());
					UserHelper.getInstance().setUserKey(userInfo.getUserKey());
					UserHelper.getInstance().setUserSecret(userInfo.getUserSecret());
					UserHelper.getInstance().setHeadImgUrl(userInfo.getHeadImgUrl());
					UserHelper.getInstance().setUserName(userInfo.getUserName());
					activity.refreshUserData();
					
					if (DeviceManager.isConnected()) {
						RemoteControlManager.getInstance().sendUserInfoToTV(DeviceManager.getConnectedDevice().getIpAddress(), UserHelper.buildUserInfoJSON(UserHelper.getInstance().getOpenId()));
					}
					
					LoginManager.getInstance(activity).asynRequestUserInfo(CalberioApplication.URL_RESOURCE,userKey, userSecret,CalberioApplication.LOGIN_CER_PATH, new GetUserinfo(activity));
					activity.refreshScore();
					activity.checkSignedinState();
					reportLoginTask();
					requestUserLevelInfo(userInfo.getOpenId());
				}else {
					Toast.makeText(activityRef.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
					UserHelper.getInstance().clearInfo();
				}
			}
		}

		/**上报登陆事件*/
		private void reportLoginTask() {
			LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 1, 2, new LevelManager.ReportTaskListener() {
				
				@Override
				public void onReportResult(int state, TaskInfoEntity taskInfo, int level) {
					if (state == 1) {
						MainActivity activity = activityRef.get();
						if (activity != null) {
							Toast.makeText(activity, activity.getResources().getString(R.string.login_success)+","+activity.getResources().getString(R.string.experience_add)+taskInfo.getExperience(), Toast.LENGTH_LONG).show();
						}
						UserHelper.getInstance().setLevel(level);
						refreshLevel();
					}
				}
			});
		}
	}
	
	/**
	 * An empty openId sends no request; state 1 stores the returned level and refreshes the
	 * header.
	 */
	private static void requestUserLevelInfo(String openId) {
		if (!TextUtils.isEmpty(openId)) {
			LevelManager.getInstance().requestUserLevel(openId, new LevelManager.RequestUserLevelListener() {
				
				@Override
				public void onRequestUserLevelResult(int state,
						UserLevelEntity userLevelEntity) {
					if (state == 1) {
						UserHelper.getInstance().setLevel(userLevelEntity.getLevel());	
						refreshLevel();
					}
				}
			});
		}
	}
	
	/**
	 * Stored credentials refresh the session. Without them, fastSignup runs only while
	 * "first_open_app" is true (its default), and otherwise the user stays logged out.
	 */
	private void requestUserInfo() {
		
		String userKey = savePreferencesData.getStringData("arg0");
		String userSecert = savePreferencesData.getStringData("arg1");
		if(!TextUtils.isEmpty(userKey)&&!TextUtils.isEmpty(userSecert)) {
			Log.d("ddp", "refresh session with saved user credentials");
			LoginManager.getInstance(getApplicationContext()).asynRefreshSession(CalberioApplication.URL_RESOURCE,userKey, userSecert,CalberioApplication.LOGIN_CER_PATH, new RefreshSessionListener(this));
		} else {
			if (savePreferencesData.getBooleanData("first_open_app", true))
				fastSignup();
		}
	}
	
	/**
	 * Two chained calls: get a random account name, then register it with empty extra fields. Only
	 * when registration returns a non-empty key and secret is "first_open_app" set to false and
	 * the session refreshed. A failure at any step leaves the flag true, so the next launch tries
	 * again.
	 */
	private void fastSignup() {
		
		LoginManager.getInstance(getApplicationContext()).asynRequestRandomAccount(CalberioApplication.URL_LOGIN, "tiny", CalberioApplication.LOGIN_CER_PATH, new OnGetRandomAccountListener() {
			
			@Override
			public void onGetRandomAccount(ResponseRandomAccountEntity entity) {
				if (!TextUtils.isEmpty(entity.getAccount())) {
				
				LoginManager.getInstance(getApplicationContext()).asynFastSignup(CalberioApplication.URL_LOGIN, entity.getAccount(), "", "", CalberioApplication.LOGIN_CER_PATH, new OnRegisterListener() {
					
					@Override
					public void onRegister(ResponseGeneralEntity arg0,ResponseFastRegisterEntity entity) {
						if (entity != null) {
							String userKey = entity.getUserKey();
							String userSecert = entity.getUserSecret();
							
							if(!TextUtils.isEmpty(userKey)&&!TextUtils.isEmpty(userSecert)) {
								savePreferencesData.putBooleanData("first_open_app", false);
								LoginManager.getInstance(getApplicationContext()).asynRefreshSession(CalberioApplication.URL_RESOURCE,userKey, userSecert,CalberioApplication.LOGIN_CER_PATH, new RefreshSessionListener(MainActivity.this));
							}
						}
					}
				});
				}
				
			}
		});


	}
	
	/**
	 * The constructor shows the cached banner.json at once, so the carousel has content before the
	 * network answers. State 0 writes the raw response to that cache and applies the new list.
	 */
	static class BannerListener implements OnRequestBannerListener {

		
		private SoftReference<MainActivity> activityRef;
		
		public BannerListener(MainActivity activity) {
			Log.d("xgp", "加载海报");
			activityRef = new SoftReference<MainActivity>(activity);
			// The constructor runs at the end of initView, after the pager and indicator exist, so
			// setAutoPagerData can use them.
			loadBannerFromCache(activity);
		}

		@Override
		public void onRequestBanner(String originListDataS,
				List<BannerEntity> datas, int state) {
			
			MainActivity activity = activityRef.get();
			
			if (activity != null) {
				if (state == 0) {
					if (originListDataS != null) {
						TL.d(CalberioApplication.TAG2, "BannerListener originListDataS:" + originListDataS);
						FileHelper.writeFileToFilesDir(originListDataS, "banner.json");
					}
					
					activity.setAutoPagerData(datas);
				}
			}
		}

		private void loadBannerFromCache(MainActivity activity) {
			String originListDataS = FileHelper.readFileFromFilesDir("banner.json");
			// A missing or empty cache is skipped; a parse error is printed and leaves the
			// carousel unchanged.
			if (originListDataS != null && !"".equals(originListDataS)) {
				TL.d(CalberioApplication.TAG2, "BannerListener cache originListDataS:" + originListDataS);
				try {
					List<BannerEntity> datas = GameManager.getInstance().parseBannerJson(originListDataS);
					activity.setAutoPagerData(datas);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**请求banner数据*/
	private void requestBannerData() {
		// The reply goes to mBannerListener, which initView creates, so this must not run before
		// initView.
		GameManagerHttps.getInstance(getApplicationContext()).requestBanner(CalberioApplication.RECOMMEND_URL, 
				GameChannelManager.getChannelId(getApplicationContext()), 
				DeviceManager.getManufacturerKey(getApplicationContext()), "3.0", "辣椒Android", CalberioApplication.RECOMMEND_CER_PATH, mBannerListener);
	}
	
	/**请求切换开关等信息*/
	public void requestData() {
		// A new listener is created on each call; it runs from onCreate, onResume, the Wi-Fi
		// receiver and a successful connection.
		mSwitchListener = new SwitchFunctionListener(this);
		GameManagerHttps.getInstance(getApplicationContext()).requestSwitchFunction(CalberioApplication.RECOMMEND_URL, DeviceManager.getManufacturerKey(getApplicationContext()), CalberioApplication.RECOMMEND_CER_PATH, mSwitchListener);
	}
	
	/**处理切换开关、设备列表、推荐信息等数据*/
	static class SwitchFunctionListener implements OnSwitchFunctionListener {
		
		private SoftReference<MainActivity> activityRef;
		
		public SwitchFunctionListener(MainActivity activity) {
			activityRef = new SoftReference<MainActivity>(activity);
		}
		
		@Override
		public void onRequestSwitchFunction(List<ModuleFunctionEntity> datas,
				int state) {
			
			TL.d(CalberioApplication.TAG3, "[SwitchFunction] state:" + state);

			// The module data is stored globally on state 0 even when the activity is gone; the
			// remote-button flag, the game fragment and the action bar are updated only while the
			// activity is reachable.
			if (state == 0) {
				GameChannelManager.setModuleControlDatas(datas);
			}
			
			MainActivity activity = activityRef.get();
			
			if (activity != null) {
				if (state == 0) {
					isDisplayRemoteControlButton = GameChannelManager.isDisplayRemoteControl();
					activity.mGameFragment.refreshDisplayMoreGame();
					activity.handleControlButton();
				}
			}
		}
	}

	private void initView() {
		mBtnClickedListener = new BtnClickedListener(); 
		// Starts with the red-dot menu icon; enableSigninView later sets the plain or the dotted
		// icon from the sign-in state.
		getGDActionBar().setHomeBackButton(R.drawable.icon_menu_reddot, "");
		
		mDeviceList = (ListView) findViewById(R.id.devices_list);
		// Arms auto-connect in LocalDeviceSearchListener; skipGuide, or a finished search after
		// guide step one, clears it.
		isFirstEnter = true;
		updateHandler = new MainHandler(this);
		
		
		mDevicePanelView = (DevicePanelView) findViewById(R.id.device_part);
		// The offline button hides the panel, enables the main content and, if a TV is connected,
		// sends it a disconnect message.
		mDevicePanelView.setClickOfflineListener(new DevicePanelView.EnterOfflineListener() {
			
			@Override
			public void onClickOfflineButton() {
				
				canHideDevicePanel = true;
				setDevicePartShow(false);
				enableMainPart(true);
				
				if (DeviceManager.isConnected()) {
					String ip = DeviceManager.getConnectedDevice().getIpAddress();
					DeviceManager.getInstance(getApplicationContext()).sendDisConnectMsg(ip);
				}
			}
		});
		
		// With the guide pending and Wi-Fi available the panel starts hidden behind the overlay;
		// guide button 1 shows it again.
		if (shouldShowGuide && WifiHelper.isWifiAvailable(this)) {
			mDevicePanelView.setVisibility(View.GONE);
		}
		mCircleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.circle_indicator);
		mainContentPart = (LinearLayoutTouchCallback) findViewById(R.id.main_content_part);
		mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.auto_scroll_view_pager);
		mSlideMenuList = (ListView) findViewById(R.id.slide_menu_list);
		mFirstTabItem = (TextView) findViewById(R.id.first_item); //游戏
		mSecondTabItem = (TextView) findViewById(R.id.second_item);//电视
		mTabIndicator = (ImageView) findViewById(R.id.tab_indicator);
		mMenuAdapter = new SlideMenuAdapter();
		mSlideMenuList.setAdapter(mMenuAdapter);
		
		// Positions match the rows built in SlideMenuAdapter.getView; row 0 is disabled by
		// isEnabled, and the drawer closes after every click.
		mSlideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 1://游戏排行
						startActivity(new Intent(MainActivity.this, SearchActivity.class));
						break;
					case 2://设备清理
						startActivity(new Intent(MainActivity.this, DeviceCleanActivity.class));
						break;
					case 3://关于我们
						startActivity(new Intent(getApplicationContext(),ContactUsActivity.class));
						break;
					case 4://设置
						startActivity(new Intent(MainActivity.this, SettingActivity.class).putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", getResources().getString(R.string.setting)));
						break;
					default:
						break;
				}
				mDrawer.closeMenu();
			}
		});

		mAutoScrollViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_CYCLE);
		ViewGroup.LayoutParams lp = mAutoScrollViewPager.getLayoutParams();
		lp.width = ViewHelper.getScreenWidth(mAutoScrollViewPager);
		// The banner keeps a 9:4 shape: a 1080 px wide pager gets a height of 480 px.
		lp.height = (int) (lp.width * 0.44444444f);
		mAutoScrollViewPager.setLayoutParams(lp);
		mCircleFlowIndicator.setActiveColor(0xb204ffea);
		mCircleFlowIndicator.setInActiveColor(0xb2ffffff);
		mCircleFlowIndicator.setShowDirection(1);
		mCircleFlowIndicator.setDotSpace(ViewHelper.dpToPx(12, MainActivity.this));
		mFirstTabItem.setOnClickListener(mBtnClickedListener);
		mSecondTabItem.setOnClickListener(mBtnClickedListener);

		// Both fragments are placed once in their own containers; the tabs only hide and show
		// them, so each keeps its state.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mGameFragment == null) {
			mGameFragment = new GameFragment();
		}
		
		if (mMyAppFragment == null) {
			mMyAppFragment = new MyAppFragment();
		}
		
		ft.replace(R.id.game_fragment_container, mGameFragment);
		ft.replace(R.id.my_app_fragment_container, mMyAppFragment);
		
		ft.hide(mMyAppFragment);
		ft.show(mGameFragment);
		
		ft.commit();

		initTabIndicatorAndPage();
		
		mDrawer = getMenuDrawer();
		mDrawer.setDropShadow(R.drawable.transparent);
		mDrawer.setMenuSize((int) (savePreferencesData.getIntegerData("screenWidth", 800) * 0.75f));

		// The main content starts dimmed and untouchable; a connection, the offline button or
		// skipGuide enables it.
		enableMainPart(false);
		
		mBannerListener = new BannerListener(this);
	}
	
	/**
	 * Besides the alpha change, setTouchable on the custom layout turns its touch handling on or
	 * off.
	 */
	public void enableMainPart(boolean enable) {
		if (enable) {
			mainContentPart.setAlpha(1.0f);
		} else {
			mainContentPart.setAlpha(0.2f);
		}
		mainContentPart.setTouchable(enable);
	}
	
	/**
	 * A null or empty list is ignored, which keeps any earlier adapter. Once an adapter exists,
	 * onResume and the Wi-Fi receiver stop retrying the requests.
	 */
	private void setAutoPagerData(List<BannerEntity> data) {
		if (data == null || data.size() == 0) {
			return;
		}

		mAutoScrollViewPagerAdapter = new MainAutoScrollViewPagerAdapter<BannerEntity>(this, data, R.layout.image);
		mAutoScrollViewPager.setAdapter(mAutoScrollViewPagerAdapter);
		final int realSize = mAutoScrollViewPagerAdapter.getRealSize();
		if (realSize > 1) {
			mAutoScrollViewPager.setInterval(3000);
			mAutoScrollViewPager.startAutoScroll();
			// The start page is the largest multiple of realSize not above 10000, so it shows
			// banner 0 with room to scroll both ways: for 3 banners, 10000 % 3 = 1 gives page
			// 9999, and 9999 % 3 = 0.
			mAutoScrollViewPager.setCurrentItem(10000 - 10000 % realSize);
			mCircleFlowIndicator.setCurrentPosition(0);
			mCircleFlowIndicator.setTotalCount(realSize);
		} else {
			// With a single banner looping is turned off and one dot is shown; the page listener
			// then maps every position to 0.
			mAutoScrollViewPagerAdapter.setInfiniteLoop(false);
			mCircleFlowIndicator.setTotalCount(1);
		}
		mAutoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Maps the virtual page to its banner index for the dots, for example page 10001
				// with 3 banners is dot 2.
				mCircleFlowIndicator.onSwitched(position % realSize);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mAutoScrollViewPagerAdapter.notifyDataSetChanged();
	}
	

	private void initDevice() {
		
		mDeviceManager = DeviceManager.getInstance(getApplicationContext());
		
		mLocalDeviceSearchListener = new LocalDeviceSearchListener(); //搜索设备监听

		// The listener is registered before any search starts, so no result is missed.
		mDeviceManager.setDeviceSearchListener(mLocalDeviceSearchListener);
		// A positive network state or debug mode allows discovery; with the guide pending the
		// overlay is shown instead, and its first button starts the search.
		if (WifiHelper.getNetworkState(getApplicationContext()) > 0 || isOpenDebugMode) {//连上wifi热点

			if (!shouldShowGuide) { //无需要引导,主动搜索设备
				mDeviceManager.startSearch();
			} else {
				showGuideView(); //引导
			}
		}
		
		mDeviceListAdapter = new DeviceListAdapter(this); //设置设备列表适配器
		mDeviceList.setAdapter(mDeviceListAdapter);
		// The adapter also receives connection events, which refresh the list, the action bar and
		// the fragments.
		mDeviceManager.addDeviceConnectListener(mDeviceListAdapter);
		
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Only checks the device state; DeviceManager decides whether to connect and
				// reports back through the adapter's callbacks.
				mDeviceManager.checkDeviceState((DeviceEntity) mDeviceListAdapter.getItem(position));
			}
		});
		
		findViewById(R.id.start_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search makes the panel non-hideable until a connection succeeds or a
				// search finishes while connected.
				canHideDevicePanel = false;
				mDeviceManager.startSearch();
			}
		});
		
		ImageButton searchView = (ImageButton) findViewById(R.id.search_device);
		if (searchView != null) {
			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					canHideDevicePanel = false;
					mDeviceManager.startSearch();
				}
			});
		}
	}

	/**
	 * Outside debug mode, states 0 and -1 show the Wi-Fi hint with the plain action bar. Otherwise
	 * the hint is replaced by the search results, and the action bar background shows whether a TV
	 * is connected.
	 */
	private void checkNetwork() {

		int networkState = WifiHelper.getNetworkState(getApplicationContext());

		if (networkState == 0 && !isOpenDebugMode) {
			// Wifi without network
			if (mDevicePanelView != null) {
				mDevicePanelView.showWIFIIndicatorPart();
			}

			getGDActionBar().setBackgroundResource(
					R.drawable.action_bar_background);
		} else if (-1 == networkState && !isOpenDebugMode) { // 网络不可用
			if (mDevicePanelView != null) {
				mDevicePanelView.showWIFIIndicatorPart();
			}

			getGDActionBar().setBackgroundResource(
					R.drawable.action_bar_background);
		} else {
			if (mDevicePanelView != null
					&& mDevicePanelView.isShowWIFIIndicatorPart()) {
				mDevicePanelView.showSearchFinished();
			}
			if (DeviceManager.isConnected()) {// 已经连接上

				getGDActionBar().setBackgroundResource(
						R.drawable.action_bar_has_device_background);
			} else {// 未连接

				getGDActionBar().setBackgroundResource(
						R.drawable.action_bar_background);
			}
		}
	}
	
	/**电视图标点击事件
	 * 显示搜索结果*/
	private void switchDevicePartDisplay() {
		if (mDevicePanelView != null) {
			if (mDevicePanelView.getVisibility() != View.VISIBLE) {
				mDevicePanelView.setVisibility(View.VISIBLE);
				enableMainPart(false);
			} else {
				mDevicePanelView.setVisibility(View.INVISIBLE);
				enableMainPart(true);
			}
		}
		refreshTitleDeviceIndicator();
	}

	/**控制设备列表是否显示*/
	public void setDevicePartShow(boolean isShow) {
		if (mDevicePanelView != null) {

			if (isShow) {
				if (mDevicePanelView.getVisibility() != View.VISIBLE) {
					mDevicePanelView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mDevicePanelView.getVisibility() == View.VISIBLE) {
					mDevicePanelView.setVisibility(View.INVISIBLE);
				}
			}

		}
		refreshTitleDeviceIndicator();
	}

	private void refreshTitleDeviceIndicator() {
		if (mDevicePanelView != null) {
			getGDActionBar().setDevicePartIndicator(mDevicePanelView.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Centres the indicator under the chosen tab: with a 540 px cell and a 440 px indicator, tab 1
	 * gets 540 + 270 - 220 = 590 px. It relies on mTabIndicatorLP from initTabIndicatorAndPage.
	 */
	private void refreshTabItemView(int position) {
		switch (position) {
		case 0: //第一个Tab
			mFirstTabItem.setTextColor(getResources().getColor(R.color.main_page_tab_indicator));
			mSecondTabItem.setTextColor(getResources().getColor(R.color.main_page_tab_not_select_text));
			break;
		case 1://第二个Tab
			mFirstTabItem.setTextColor(getResources().getColor(R.color.main_page_tab_not_select_text));
			mSecondTabItem.setTextColor(getResources().getColor(R.color.main_page_tab_indicator));
			break;
		}
		
		mTabIndicatorLP.leftMargin = mTabCellWidth * position + (mTabCellWidth >> 1) - (mTabIndicator.getWidth() >> 1);
		mTabIndicator.setLayoutParams(mTabIndicatorLP);
	}
	
	/**点击签到按钮*/
	private void refreshSignInView() {
		if (UserHelper.getInstance().isLogined()) {
			AwardManager
			.getInstance()
			.requestOperateScore(
					UserHelper.getInstance().getUserKey(),
					UserHelper.getInstance().getUserSecret(),
					"EVENT_CHECK_IN",
					new AwardManager.RequestOperateScoreListener() {
						@Override
						public void onOperateScore(int state) {
							if (state == 0) {
								refreshScore();
								// 设置不能签到
								if (mMenuAdapter != null) {
									mMenuAdapter.enableSigninView(false);
								}
								// 上报任务完成
								reportSigninTask();
							} else if (state == -242) {
								showText(R.string.error_network);
							} else if (state == -1) {
								showText(R.string.error_data_parse);
							} else {
								showText(R.string.signin_failed);
							}
						}
					});
		}
	}
	
	/**
	 * State 1 shows the experience gained, stores the new level and refreshes the header.
	 */
	private void reportSigninTask() {
		LevelManager.getInstance().reportTask(UserHelper.getInstance().getOpenId(), 2, 2, new LevelManager.ReportTaskListener() {
			
			@Override
			public void onReportResult(int state, TaskInfoEntity taskInfo, int level) {
				if (state == 1) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.signin_success)+taskInfo.getExperience(), Toast.LENGTH_SHORT).show();
					UserHelper.getInstance().setLevel(level);	
					refreshLevel();
				}
			}
		});
	}

	/**
	 * With both credentials the server decides through mCheckSigninListener. Without them the view
	 * is enabled, which enableSigninView shows in its signed look because no user is logged in.
	 */
	public void checkSignedinState() {
		if (!TextUtils.isEmpty(UserHelper.getInstance().getUserKey()) && !TextUtils.isEmpty(UserHelper.getInstance().getUserSecret())) {
			Log.d("xgp","checking signin state");
			AwardManager.getInstance()
					.checkUserSignin(UserHelper.getInstance().getUserKey(),
					UserHelper.getInstance().getUserSecret(),
					mCheckSigninListener);
		} else {
			if (mMenuAdapter != null) {
				mMenuAdapter.enableSigninView(true);
			}
		}

	}

	/**
	 * The state code is ignored; only isChecked decides, so a user who has not signed in today
	 * gets the active button.
	 */
	private AwardManager.CheckUserSigninListener mCheckSigninListener = new AwardManager.CheckUserSigninListener() {
		@Override
		public void onCheckUserSignin(int state, boolean isChecked) {
			if (mMenuAdapter != null) {
				Log.d("xgp", "判断用户今天是否签到过");
				mMenuAdapter.enableSigninView(!isChecked);
			}
		}
	};

	/**显示Toast*/
	private void showText(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		}
		mToast.setText(resId);
		mToast.show();
	}
	
	/**
	 * Selects tab 0 in colour and indicator, shows the game fragment over the hidden app fragment,
	 * and scrolls it to the top.
	 */
	public void showRecommendFragment() {

		refreshTabItemView(0);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(mMyAppFragment);
		ft.show(mGameFragment);
		ft.commit();
		
		mGameFragment.scrollToFirstItem();
		 
	}

	private class BtnClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tab 1 mirrors showRecommendFragment: it shows the app fragment instead and scrolls
			// that fragment to the top.
			switch (v.getId()) {
			case R.id.first_item: //第一个Tab
				showRecommendFragment();
				break;
			case R.id.second_item://第二个Tab
					refreshTabItemView(1);

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.hide(mGameFragment);
					ft.show(mMyAppFragment);
					ft.commit();
					
					mMyAppFragment.scrollToFirstItem();
				
				break;
			}
		}
	}

	private void initTabIndicatorAndPage() {
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		ViewGroup.LayoutParams params = mTabIndicator.getLayoutParams();
		// The indicator is 7 px high and half the screen width minus 100 px wide, for example 440
		// px on a 1080 px screen.
		params.height = 7;
		params.width = w_screen / 2 - 100;
		
		mTabIndicator.setLayoutParams(params);

		if (mTabIndicator.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			// mTabIndicatorLP stays null unless the parent is a LinearLayout, and
			// refreshTabItemView writes to it.
			mTabIndicatorLP = (LinearLayout.LayoutParams) mTabIndicator.getLayoutParams();
		}
		Rect rect = new Rect();
		mTabIndicator.getWindowVisibleDisplayFrame(rect);
		// each tab takes half of the visible width
		mTabCellWidth = (rect.right - rect.left) / 2;
		// When the visible width equals a 1080 px screen width, the centring formula for tab 0
		// gives 270 - 220 = 50 as well.
		mTabIndicatorLP.leftMargin = 50;
		
		ViewTreeObserver vto = mTabIndicator.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs once after the first layout pass and then removes itself, so the stored
				// parameters are not applied again on every layout.
				mTabIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (mTabIndicatorLP != null) {
					mTabIndicator.setLayoutParams(mTabIndicatorLP);
				}
			}
		});
	}

	private void selfUpdate() {
		
		
		// Requires a positive network state and debug mode off.
		if (WifiHelper.getNetworkState(getApplicationContext()) > 0 && !isOpenDebugMode) {
			GameGiftManager.getInstance().requestPackageUpdate(CalberioApplication.APK_UPDATE_MYSELF_URL, getPackageName(), "android", new GameGiftManager.PackageUpdateListener() {
				@Override
				public void onPackageUpdate(int state, RenmeVexUpdateEntity entity) {
					if (state == 0) {
						try {
							if (ApkUpdateBusiness.shouldUpdate(getApplicationContext(), entity.getApkVersion())) {
								// Message 0 carries the update entity, 1 means up to date and 2
								// means the version check threw; MainHandler acts only on 0.
								updateHandler.sendMessage(updateHandler.obtainMessage(0, entity));
							} else {
								updateHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							updateHandler.sendEmptyMessage(2);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Holds the activity through a SoftReference and drops messages once it is gone. What 0 opens
	 * a non-cancelable update dialog that is 90 percent of the screen width.
	 */
	static class MainHandler extends Handler {
		
		private SoftReference<MainActivity> activityRef;
		
		public MainHandler(MainActivity activity) {
			activityRef = new SoftReference<MainActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			MainActivity activity = activityRef.get();
			
			if (activity != null) {
				switch (msg.what) {
				case 0:
					
					RenmeVexUpdateEntity renmeVexUpdateEntity = (RenmeVexUpdateEntity) msg.obj;
					UpdateAlertDialog apkUpdateDialog = new UpdateAlertDialog(activity);
					apkUpdateDialog.setCancelable(false);
					apkUpdateDialog.show();
					apkUpdateDialog.setRenmeVexUpdateEntity(renmeVexUpdateEntity);
	
					DisplayMetrics metrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					ViewHelper.setDialogSize(apkUpdateDialog, (int) (metrics.widthPixels * 0.9f), ViewGroup.LayoutParams.MATCH_PARENT);
					break;
				}
				
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * For a Wi-Fi network change or the app's own Wi-Fi action it repeats onResume's refresh
	 * sequence. If the intent's NetworkInfo reports DISCONNECTED it also shows the unconnected
	 * title, the plain action bar and the Wi-Fi hint. An intent without that extra skips the last
	 * part.
	 */
	class WiFiDisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()) || "com.renmevex.wifi.CHANGE".equals(intent.getAction())) {
				if (mAutoScrollViewPagerAdapter == null) {
					requestData();
					requestBannerData();
				}
				checkNetwork();
				refreshUserData(); //侧边栏重新刷新
				refreshScore();
				refreshLevel();
				refreshFragment();
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
				sendBroadcast(new Intent("com.renmevex.start.timer"));

				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (parcelableExtra != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();//wifi网络连接上会是CONNECTED，断网是DISCONNECTED
					// The block below handles loss of network.
					boolean isDisconnected = (state == NetworkInfo.State.DISCONNECTED) ? true : false;
					
					if (isDisconnected && mDevicePanelView != null) { //断网
						setTitle(R.string.unconnect);
						getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
						mDevicePanelView.showWIFIIndicatorPart();
						
					}
				}

		}}
		
	}
	
	class LocalDeviceSearchListener implements DeviceSearchListener {

		@Override
		public void searchDevice(DeviceEntity device) {
			
			// Each result is added to the visible list first; the auto-connect below only applies
			// on first entry with the guide done.
			if (mDeviceListAdapter != null) {
				mDeviceListAdapter.addDevice(device);
			}
			
			List<DeviceEntity> deviceList = mDeviceManager.getDevices();//TV列表
			// Needs more than one known device: it checks the new device if it was the last one
			// connected, otherwise the first listed device if that one was. The single-device case
			// is left to searchFinished.
			if (isFirstEnter && device != null && deviceList != null && deviceList.size() > 1 && !shouldShowGuide) {
				if (DeviceHelper.isLastConnectedDevice(device.getIpAddress(), MainActivity.this)) { //该设备是上次连接的设备
					Log.i("checkdevicestate", "search device no show guide"); //检测设备状态
					mDeviceManager.checkDeviceState(device);
				} else if (DeviceHelper.isLastConnectedDevice(deviceList.get(0).getIpAddress(), MainActivity.this)) {//第一个是上次连接的设备
					mDeviceManager.checkDeviceState(deviceList.get(0));
					Log.i("checkdevicestate", "search device show guide");
				}
			}
		}

		@Override
		public void lossDevice(DeviceEntity device) {
			
			// removeDevice does not notify, so the refresh here is needed.
			mDeviceListAdapter.removeDevice(device);
			mDeviceListAdapter.notifyDataSetChanged();
			
		}

		@Override
		public void searchFinished() {
			
			if (mDevicePanelView != null) {
				mDevicePanelView.showSearchFinished();
			}
			List<DeviceEntity> deviceList = mDeviceManager.getDevices();
			// An empty result means no Wi-Fi, so the hint is shown, unless debug mode is on; with
			// Wi-Fi it shows the check-connection text.
			if (mDevicePanelView != null && (deviceList == null || deviceList.size() == 0)) {//连接wifi，但是没找到设备
				if (!WifiHelper.isWifiAvailable(MainActivity.this.getApplicationContext()) && !isOpenDebugMode) {
					
					mDevicePanelView.showWIFIIndicatorPart();
				} else {
					mDevicePanelView.setCheckCheckNetworkTxtVText(R.string.check_connect);
				}
			}
			
			// If the first start up and only devices found
			if (isFirstEnter && !DeviceManager.isConnected() && deviceList != null && deviceList.size() == 1 && !shouldShowGuide) {
				// On first entry exactly one device found and nothing connected, so that device is
				// checked and possibly connected without a tap.
				mDeviceManager.checkDeviceState(deviceList.get(0));
				Log.i("checkdevicestate", "search finish isFirst entry");
			}
			// Guide step two appears only after step one was passed and at least one device was
			// found while nothing is connected; it enables button 2.
			if (shouldShowGuide && !DeviceManager.isConnected() && deviceList != null
					&& deviceList.size() >= 1 && guideLayout != null && isFirstEnter && guideNextStep ) {

				guideLayout.setBackgroundResource(R.drawable.guide_connect_device);
				guideLayout.setVisibility(View.VISIBLE);
				btn_cancel_2.setEnabled(true);

			}
			// Without the guide, guideNextStep stays false, so isFirstEnter keeps its value and
			// later searches can still auto-connect.
			if (isFirstEnter && guideNextStep) {
				isFirstEnter = false;
			}
			if (DeviceManager.isConnected()) {
				canHideDevicePanel = true;
			}
			
		}

		@Override
		public void startSearch() {
			// Each new search clears the list, so results from earlier searches are not kept.
			mDevicePanelView.showSearching();
			mDeviceListAdapter.clearDevices();
		}
	}

	/**
	 * Keeps its own list of found devices, sorted by ComparatorDeviceList after each add, and also
	 * receives DeviceManager's connection events. Those events update the rows, the panel, the
	 * action bar, the tabs and the menu.
	 */
	class DeviceListAdapter extends BaseAdapter implements DeviceConnectListener {
		private Context context;
		private ViewHolder holder;
		private DeviceClickListener mDeviceClickListener = new DeviceClickListener();

		DeviceListAdapter(Context ct) {
			super();
			context = ct;
		}
		
		private List<DeviceEntity> deviceList = new ArrayList<DeviceEntity>(8);
		private ComparatorDeviceList mComparatorDeviceList = new ComparatorDeviceList();
	
		/**
		 * No duplicate check: a device reported twice appears twice.
		 */
		public void addDevice(DeviceEntity device) {
			deviceList.add(device);
			Collections.sort(deviceList, mComparatorDeviceList);
			notifyDataSetChanged();

		}

		/**
		 * Does not notify; lossDevice notifies itself, and the connection callbacks that call this
		 * notify later in the same call.
		 */
		public void removeDevice(DeviceEntity device) {
			deviceList.remove(device);
		}

		public void clearDevices() {
			deviceList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (deviceList == null) ? 0 : deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return (deviceList == null) ? null : deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row already holds its ViewHolder in the tag, set when it was first
			// inflated below.
			if (convertView != null) { // convertView只有在事先对其进行试初始化才是真实值
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.devices_list_item, null);

				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.ipAddress = (TextView) convertView
						.findViewById(R.id.device_listitme_ip);
				holder.connectBtn = (Button) convertView
						.findViewById(R.id.device_op);
				convertView.setTag(holder);
			}

			DeviceEntity tempDevice = deviceList.get(position);

			holder.deviceName.setText(tempDevice.getDisplayName());
			holder.ipAddress.setText(tempDevice.getIpAddress());

			holder.connectBtn.setOnClickListener(mDeviceClickListener);
			convertView.setOnClickListener(mDeviceClickListener);
			// DeviceClickListener reads this tag to decide between connect and disconnect.
			holder.connectBtn.setTag(tempDevice.clone());// 把对象保存，省去再次new，需要再次深度克隆

			// Device is already connected
			if (isConnectedDevice(tempDevice)) {
				holder.connectBtn.setText(R.string.disconnect);
				holder.connectBtn.setEnabled(true);
				holder.connectBtn
						.setBackgroundResource(R.drawable.btn_device_disconnect_bg);
				convertView
						.setBackgroundResource(R.drawable.list_device_item_connected_bg);
			} else {
				// Device is not connected
				if (tempDevice.getState() == 1) {
					holder.connectBtn.setText(R.string.already_take_up);
					holder.connectBtn.setEnabled(false);
					holder.connectBtn
							.setBackgroundResource(R.drawable.btn_device_connect_bg);
					convertView
							.setBackgroundResource(R.drawable.list_device_item_bg);
				} else {
					holder.connectBtn.setText(R.string.connect);
					holder.connectBtn.setEnabled(true);
					holder.connectBtn
							.setBackgroundResource(R.drawable.btn_device_connect_bg);
					convertView
							.setBackgroundResource(R.drawable.list_device_item_bg);
				}
			}

			return convertView;
		}

		class ViewHolder {
			Button connectBtn;
			TextView deviceName;
			TextView ipAddress;
		}

		/**
		 * Compares with DeviceEntity.equals, whereas DeviceClickListener compares IP addresses.
		 */
		private boolean isConnectedDevice(DeviceEntity tempDevice) {
			return DeviceManager.getConnectedDevice() != null
					&& DeviceManager.getConnectedDevice().equals(tempDevice);
		}

		@Override
		public void startConnection(DeviceEntity device) {
			if (connectBtn != null) {
				connectBtn.setText(R.string.connecting);
			}
		}

		@Override
		public void connectionsucceed(DeviceEntity device) {
			canHideDevicePanel = true;
			requestData();
			if (connectBtn != null) {
				connectBtn.setText(R.string.connected);
			}
			if (device != null) {
				setTitle(device.getDisplayName());
				showRedDot(false);
				SavePreferencesData.getSavePreferencesData(MainActivity.this).putBooleanData("never_connectted", false);
			}
			getGDActionBar().setBackgroundResource(
					R.drawable.action_bar_has_device_background);

			if (mDevicePanelView != null) {
				mDevicePanelView.showSearchFinished();
			}
			notifyDataSetChanged();
			setDevicePartShow(false);
			enableMainPart(true);

			mGameFragment.refreshView(true);
			
			handleControlButton();
			mSecondTabItem.setText(R.string.my_tv);
			mMenuAdapter.notifyDataSetChanged();
			mMyAppFragment.startRefreshing();
		}

		@Override
		public void lossConnection(DeviceEntity device, int state) {
			if (state == 0) {
				mDeviceListAdapter.removeDevice(device);
			}
			getGDActionBar().setBackgroundResource(
					R.drawable.action_bar_background);
			if (mDevicePanelView != null) {
				if (!WifiHelper.isWifiAvailable(context) && !isOpenDebugMode) {
					mDevicePanelView.showWIFIIndicatorPart();
				} else {
					mDevicePanelView.showSearchFinished();
				}
			}
			notifyDataSetChanged();
			setTitle(R.string.unconnect);
			showRedDot(false);
			mGameFragment.refreshView(false);
			mMyAppFragment.startRefreshing();
			handleControlButton();
			mDeviceManager.hasDevice();
			mSecondTabItem.setText(R.string.my_phone);
			mMenuAdapter.notifyDataSetChanged();
		}

		@Override
		public void disconnectSucceed(DeviceEntity device) {
			TL.d(CalberioApplication.TAG3, "[DevicesFrament.disconnectSucceed] " + device);
			
			//device should no hide for new user
			if (mDevicePanelView.getVisibility() == View.VISIBLE) {
				canHideDevicePanel = false;
			}
			
			notifyDataSetChanged();
			setTitle(R.string.unconnect);
			showRedDot(false);
			getGDActionBar().setBackgroundResource(
					R.drawable.action_bar_background);
			if (mDevicePanelView != null) {
				mDevicePanelView.showSearchFinished();
			}
			mGameFragment.refreshView(false);
			mMyAppFragment.startRefreshing();
			handleControlButton();
			mDeviceManager.hasDevice();
			mSecondTabItem.setText(R.string.my_phone);
			mMenuAdapter.notifyDataSetChanged();
		}

		@Override
		public void connectingTimeout(DeviceEntity device, Object obj) {
			TL.d("[DevicesFrament.connectingTimeout] " + device);
			// Only a null obj shows the timeout toast; the panel and the row button reset in
			// either case.
			if (obj == null) {
				Toast.makeText(MainActivity.this, R.string.connect_time_out_please_reconnect, Toast.LENGTH_LONG).show();
			}
			
			getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
			if (mDevicePanelView != null) {
				if (!WifiHelper.isWifiAvailable(context) && !isOpenDebugMode) {
					mDevicePanelView.showWIFIIndicatorPart();
				} else {
					mDevicePanelView.showSearchFinished();
				}

			}
			if (connectBtn != null) {
				connectBtn.setText(R.string.connect);
			}
		}

		@Override
		public void checkDeviceStateResult(DeviceEntity device) {
		}

		/**
		 * A tap on the button uses that button, and a tap on the row uses the button from the
		 * row's ViewHolder. If the tagged device has the connected device's IP (case ignored), a
		 * disconnect is sent on a new thread. Otherwise the guide is cleared for good and the
		 * device state is checked.
		 */
		class DeviceClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				TL.d("tiny", "device clicked");
				if (v instanceof Button) {
					connectBtn = (Button) v;
				} else {
					connectBtn = ((ViewHolder) v.getTag()).connectBtn;
				}

				final DeviceEntity tempDeviceEntity = (DeviceEntity) connectBtn.getTag();
				if (DeviceManager.isConnected() && tempDeviceEntity.getIpAddress().equalsIgnoreCase(DeviceManager.getConnectedDevice().getIpAddress())) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (DeviceManager.isConnected()) {
								mDeviceManager.sendDisConnectMsg(tempDeviceEntity.getIpAddress());
							}
						}
					}).start();
				} else {
					if (shouldShowGuide) {
						shouldShowGuide = false;
						savePreferencesData.putBooleanData("should_show_guide", false);
					}
					mDeviceManager.checkDeviceState((DeviceEntity) connectBtn.getTag());
				}
			}
		}
	}
	
	/**
	 * The dialog labels are swapped: alert_cancel_btn carries "connect" and alert_ok_btn carries
	 * "cancel". So the cancel id starts a connection to the tapped device, or to the last
	 * connected device when no row was tapped.
	 */
	private View.OnClickListener btnOccupiedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_ok_btn:
				if (deviceOccupiedDialog != null) {
					deviceOccupiedDialog.dismiss();
				}
				
				if (connectBtn != null) {
					connectBtn.setText(R.string.connect);
				}
				break;
			case R.id.alert_cancel_btn:
				DeviceEntity tempDeviceEntity = new DeviceEntity();
				if (connectBtn != null && connectBtn.getTag() != null) {
					tempDeviceEntity = (DeviceEntity) connectBtn.getTag();
				} else {
					tempDeviceEntity = DeviceHelper.getLastConnectedDevice(MainActivity.this);
				}
				
				mDeviceManager.startConnect(tempDeviceEntity, null, "");
				if (deviceOccupiedDialog != null) {
					deviceOccupiedDialog.dismiss();
				}
				break;
			default:
				if (deviceOccupiedDialog != null) {
					deviceOccupiedDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Nothing happens for a null device. The dialog is built once with a transparent window
	 * background, and its texts and buttons are set again on each show. Any dismissal resets the
	 * tapped row's button text to "connect".
	 */
	public void popDeviceOccupied(DeviceEntity deviceEntity) {
		if (deviceEntity != null) {
			
			if (deviceOccupiedDialog == null) {
				deviceOccupiedDialog = new RenmevexAlertDialog(this);
				deviceOccupiedDialog.setCancelable(true);
				deviceOccupiedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			}
			
			deviceOccupiedDialog.show();
			deviceOccupiedDialog.setTitleMessage(R.string.device_occupied);
			deviceOccupiedDialog.setMessage(R.string.device_occupied_info);
			deviceOccupiedDialog.setCanncelButton(getString(R.string.connect), btnOccupiedListener);
			deviceOccupiedDialog.setOKButton(getString(R.string.cancel), btnOccupiedListener);
			deviceOccupiedDialog.setRightButtonRequestFocus();
			deviceOccupiedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (connectBtn != null) {
						connectBtn.setText(R.string.connect);
					}
				}
			});
		}
	}

	class ComparatorDeviceList implements Comparator<DeviceEntity> {

		@Override
		public int compare(DeviceEntity lhs, DeviceEntity rhs) {
			String leftIp = lhs.getIpAddress().trim();
			String rightIp = rhs.getIpAddress().trim();
			if (leftIp.length() != rightIp.length()) {
				String[] lSlpitIp = leftIp.split("\\.");
				String[] rSlpitIp = rightIp.split("\\.");

				if (lSlpitIp != null && lSlpitIp.length > 0
						&& rSlpitIp != null && rSlpitIp.length > 0) {
					int leftLastIpValue = Integer
							.valueOf(lSlpitIp[lSlpitIp.length - 1]);
					int rightLastIpValue = Integer
							.valueOf(rSlpitIp[rSlpitIp.length - 1]);

					return leftLastIpValue - rightLastIpValue;
				}
			}

			return lhs.getIpAddress().compareToIgnoreCase(rhs.getIpAddress());
		}
	}

}
