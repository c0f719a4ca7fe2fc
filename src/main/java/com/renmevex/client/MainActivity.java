/*
 * Hosts the main screen, where a segmented bar switches between tabbed content fragments, the
 * action bar title shows or hides a device list panel, and a side drawer holds remote-control
 * buttons and a touch pad that drives a mouse controller. onCreate must set up the drawer first,
 * because the drawer installs the content view that the segmented bar and fragment containers are
 * found in. Fragments are added once under fixed tags and are then shown or hidden, not recreated.
 * Choosing a device connects the shared stream client to that device's address and hides the list.
 * One-time guide overlays are laid over the window's decor view, with a per-tag flag kept through
 * PhoneHelper.
 */
package com.renmevex.client;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.device.Device;
import com.renmevex.client.device.DeviceManager;
import com.renmevex.client.fragment.DevicesFragment;
import com.renmevex.client.fragment.MyAppFragment;
import com.renmevex.client.fragment.MyFragment;
import com.renmevex.client.fragment.MyInfoFragment;
import com.renmevex.client.fragment.RankListFragment;
import com.renmevex.client.fragment.RecommendFragment;
import com.renmevex.client.fragment.ToolbarAdapter;
import com.renmevex.client.service.RenmevexService;
import com.renmevex.client.utils.ApkDownloader.ForegroundListener;
import com.renmevex.client.utils.DensityUtils2;
import com.renmevex.client.utils.Logger;
import com.renmevex.client.utils.NetworkUtils;
import com.renmevex.client.utils.PhoneHelper;
import com.renmevex.client.utils.UserSession;
import com.renmevex.client.utils.VersionUtils;
import com.renmevex.client.views.DirectionPadView;
import com.renmevex.client.views.RenmevexAlertDialog;
import com.renmevex.client.views.segmentedbar.SegmentedBar;
import com.renmevex.data.Analytics;
import com.calberio.sdk.input.MouseController;
import com.calberio.sdk.stream.JoystickCalibration;
import com.calberio.sdk.stream.StreamClientManager;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends SherlockFragmentActivity implements TouchCallback, DevicesFragment.OnDeviceSelectedListener, ForegroundListener, SegmentedBar.OnSegmentedBarClickedListener {
	/**
	 * Content fragments. initFragments looks these up by tag or creates them. myFragment,
	 * myInfoFragment and the optional extraFragment are shown and hidden together as the group for
	 * tab index 3.
	 */
	Fragment recommendFragment;
	Fragment devicesFragment;
	Fragment myFragment;
	Fragment myInfoFragment;
	Fragment extraFragment;

	/**
	 * Set up in setupMenuDrawer, which also sets activity_main as the content view, so every later
	 * findViewById depends on it running first.
	 */
	protected MenuDrawer menuDrawer;

	/**
	 * The window decor view. guideView is added here so the overlay also covers the action bar.
	 */
	ViewGroup decorContainer;
	private View guideView;

	RenmevexAlertDialog dataNetworkDialog;

	DeviceManager deviceManager;

    private RenmevexService.PackageChangeReceiver packageReceiver;

	SegmentedBar segmentedBar;
	private TextView titleText;
	private TextView deviceNameText;
	
	DirectionPadView directionPadView;
	Button changeButton;
	View mousePanel;
	
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long lastBackPressTime = 0;
	
	private AlertButtonListener alertClickListener = new AlertButtonListener();

	/**
	 * Compared with 1 and 3 in back handling and the logo choice. The shown code assigns it only
	 * in initFragments and restoreMyFragment.
	 */
	private int currentTab = 0;
	/**
	 * True while the tab-3 group is shown. Together with currentTab it decides whether back and
	 * home restore myFragment.
	 */
	private boolean myTabVisible = false;

	JoystickCalibration streamClient = StreamClientManager.getClient();
	boolean inputFlag = false;
	/**
	 * Enabled in setupMenuDrawer. Its sensitivity is set statically in onStart from a stored
	 * preference.
	 */
	MouseController mouseController = new MouseController();
	private View.OnClickListener buttonClickListener = new RemoteButtonClickListener(this);

	/**
	 * Handles the no-network dialog. OK opens the system Wi-Fi settings, and cancel is the button
	 * labelled offline mode in showNoNetworkDialog.
	 */
	class AlertButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.alert_ok_btn:
				startActivity(new Intent().setAction(android.provider.Settings.ACTION_WIFI_SETTINGS));
				break;
			case R.id.alert_cancel_btn:
				alertDialog.dismiss();
				break;
			default:
				break;
			}

			// Runs after either branch, so the static dialog is closed whichever button was
			// pressed.
			if (null != alertDialog) {
				alertDialog.dismiss();
			}
		}

	}

	PopupWindow popupWindow = null;
	private View anchorView = null;
	private View.OnClickListener toolbarClickListener = new ToolbarClickListener(this);

	/**
	 * Gives the same tab switch as onClicked, but leaves the device list alone; keep the two in
	 * step. A fragment is shown only when it is the requested tab and is currently hidden. In
	 * every other case, including the requested tab already being visible, it is hidden.
	 */
	private void showTab(int position) {

		// The back logo appears only when moving to tab 3 while currentTab is 1.
		if (3 == position && 1 == currentTab) {
			getSupportActionBar().setLogo(R.drawable.ab_back);
		} else {
			getSupportActionBar().setLogo(R.drawable.icon_remote);
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// These tags must match those used in initFragments. A missing fragment would be null here
		// and isHidden would throw.
		Fragment f1 = fm.findFragmentByTag("recommend");
		Fragment f2 = fm.findFragmentByTag("found");
		Fragment f3 = fm.findFragmentByTag("my app");

		if (position == 0 && f1.isHidden()) {
			ft.show(f1);
			titleText.setText(R.string.recommend);
		} else {
			ft.hide(f1);
		}

		if (1 == position && f2.isHidden()) {
			ft.show(f2);
			titleText.setText(R.string.ranklist);
		} else {
			ft.hide(f2);
		}

		if (2 == position && f3.isHidden()) {
			ft.show(f3);
			titleText.setText(R.string.my_game);
		} else {
			ft.hide(f3);
		}

		if (3 == position && myFragment.isHidden()) {
			myTabVisible = true;
			ft.show(myFragment);
			ft.show(myInfoFragment);

			if (extraFragment != null) {
				ft.show(extraFragment);
			}

			titleText.setText(R.string.my);
		} else {
			ft.hide(myFragment);
			ft.hide(myInfoFragment);

			if (extraFragment != null) {
				ft.hide(extraFragment);
			}

			myTabVisible = false;
		}

		// A single commit applies all the show and hide steps together.
		ft.commit();

		// Guides follow the switch: the recommend guide for tab 0, and the login guide for tab 3
		// only when no user is logged in. showGuide itself limits each one to a single display.
		if (position == 0) {
			showGuide("recommend");
		} else if (3 == position) {
			if (!UserSession.getInstance().isLoggedIn()) {
				showGuide("login");
			}
		}
	}

	/**
	 * Built on the application context, so the window type is set to a system alert before show.
	 * The message and buttons are filled in after show.
	 */
	private void showNoNetworkDialog() {
		alertDialog = new RenmevexAlertDialog(getApplicationContext());
		alertDialog.setCancelable(false);
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
		alertDialog.setMessage(getString(R.string.nonetwork));
		alertDialog.setOKButton(getString(R.string.set_network), alertClickListener);
		alertDialog.setCanncelButton(getString(R.string.offline_mode), alertClickListener);
	}

	/**
	 * Static, so dismissAlertDialog can close the most recent no-network dialog without an
	 * activity reference.
	 */
	private static RenmevexAlertDialog alertDialog = null;

	public static void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * The two flags pick one of four arrow drawables. selected picks close or open, and online
	 * picks the online or offline set. For example, selected=true with online=false gives the
	 * offline close indicator. The text shows the current device name in green when online, and
	 * otherwise the offline-mode string in orange.
	 */
	private void updateDeviceIndicator(boolean selected) {

		boolean online = DeviceManager.isOnline();

		if (selected && online) {
			deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_device_panel_close_indicator, 0);
		} else if (!selected && online) {
			deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_device_panel_open_indicator, 0);
		} else if (selected && !online) {
			deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_device_panel_close_indicator, 0);
		} else {
			deviceNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.offline_device_panel_open_indicator, 0);
		}

		if (online) {
			deviceNameText.setTextColor(getResources().getColor(R.color.light_green));
			deviceNameText.setText(DeviceManager.getCurrentDevice().getName());
		} else {
			deviceNameText.setTextColor(getResources().getColor(R.color.light_orange));
			deviceNameText.setText(getResources().getString(R.string.offline_mode));
		}

	}

	private void setupActionBarTitle() {
		// Tapping anywhere on this custom title view toggles the device list. titleText is later
		// rewritten by each tab switch.
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.title_item, null);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDeviceList();
			}
		});

		titleText = (TextView) v.findViewById(R.id.title);
		titleText.setText(R.string.recommend);
		deviceNameText = (TextView) v.findViewById(R.id.device_name);
		// The view fills the whole action bar and is centred.
		ActionBar.LayoutParams localLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		localLayoutParams.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(v, localLayoutParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	/**
	 * Reuses any fragment the FragmentManager already holds under its tag and adds only the
	 * missing ones, all in one transaction. Only the recommend fragment is left visible among the
	 * tab fragments, and the devices fragment is added without being hidden.
	 */
	private void initFragments() {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		recommendFragment = fm.findFragmentByTag("recommend");

		if (recommendFragment == null) {
			recommendFragment = new RecommendFragment();
			((RecommendFragment) recommendFragment).setCallback(this);
			ft.add(R.id.recommend_container, recommendFragment, "recommend");
		}

		Fragment foundFragment = fm.findFragmentByTag("found");

		if (foundFragment == null) {
			foundFragment = new RankListFragment();
			Bundle args2 = new Bundle();
			// The rank list receives the key "found" as its argument.
			args2.putCharSequence("key", "found");
			foundFragment.setArguments(args2);
			((RankListFragment) foundFragment).setCallback(this);
			ft.add(R.id.ranklist_container, foundFragment, "found");
		}

		ft.hide(foundFragment);

		Fragment myAppFragment = fm.findFragmentByTag("my app");

		if (myAppFragment == null) {
			myAppFragment = new MyAppFragment();
			((MyAppFragment) myAppFragment).setCallback(this);
			ft.add(R.id.myapp_container, myAppFragment, "my app");
		}

		ft.hide(myAppFragment);

		// set as initial tab
		currentTab = 0;

		myFragment = fm.findFragmentByTag("my");

		if (myFragment == null) {
			myFragment = new MyFragment();
			((MyFragment) myFragment).setCallback(this);
			ft.add(R.id.my_container, myFragment, "my");
		}

		ft.hide(myFragment);

		if(myInfoFragment == null) {
			myInfoFragment = new MyInfoFragment();
			((MyInfoFragment) myInfoFragment).setCallback(this);
		}
		
		if (devicesFragment == null) {
			devicesFragment = new DevicesFragment();
			ft.add(R.id.devices_container, devicesFragment, "f2");
		}

		ft.commit();
	}

	/**
	 * The cast needs devicesFragment to exist, so this must run after initFragments.
	 */
	private void setupDeviceListener() {
		((DevicesFragment) devicesFragment).setDeviceListListener(new DeviceListListener(this));
	}

	/**
	 * Asks the my-app fragment to refresh if it has been added. It is called on data changes and
	 * after a device is selected.
	 */
	private void refreshMyAppFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment myAppFragment = fm.findFragmentByTag("my app");
		if (myAppFragment != null) {
			((MyAppFragment) myAppFragment).refresh();
		}
		ft.commit();
	}

	/**
	 * The order matters. The drawer provides the layout, then the bar and fragments are built,
	 * then the device listener. The title view has to exist before setDeviceListVisible, because
	 * the indicator update writes to deviceNameText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		super.onCreate(savedInstanceState);
		
		
		deviceManager = DeviceManager.getInstance(getApplicationContext());
		setupMenuDrawer();
		setupSegmentedBar();

		initFragments();
		setupDeviceListener();

		setupActionBarTitle();

		decorContainer = (ViewGroup) getWindow().getDecorView();
		guideView = new View(getApplicationContext());

		setDeviceListVisible(true);

		// A mobile connection brings up a confirm dialog about data use, -1 brings up the
		// no-network dialog, and any other type shows nothing.
		int networkType = NetworkUtils.getNetworkType(getApplicationContext());
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			dataNetworkDialog = DensityUtils2.showConfirmDialog(getApplicationContext(), R.string.data_network_pop, R.string.continued, R.string.exit,
					new DataNetworkDialogListener(this));
		} else if (-1 == networkType) {
			showNoNetworkDialog();
		}
		
		// The help screen opens on top only when PhoneHelper reports a first launch.
		if (PhoneHelper.getInstance(getApplicationContext()).isFirstLaunch()) {
			Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		registerPackageReceiver();
	}
	
	
	/**
	 * Listens for package added and removed broadcasts. These carry a package: data URI, so the
	 * filter needs that data scheme to match them. The null check prevents a double registration,
	 * and unregister clears the field so that a later register works again.
	 */
	private void registerPackageReceiver() {
		if(packageReceiver == null) {
			packageReceiver = new RenmevexService.PackageChangeReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	        intentFilter.addDataScheme("package");
	        this.registerReceiver(packageReceiver, intentFilter);
		}
	}
	
	private void unregisterPackageReceiver() {
		if(packageReceiver != null) {
			this.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}


	/**
	 * Does not call super, so no view or fragment state is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Releases PhoneHelper, broadcasts the finish action, reports the exit to analytics, and then
	 * hands the remaining work to ExitRunnable on a new thread.
	 */
	private void exitApp() {
		PhoneHelper.getInstance(getApplicationContext()).release();
        Intent finishIntent = new Intent("com.renmevex.finish.service.action");
        MainActivity.this.sendBroadcast(finishIntent);
        Analytics.onExit(this);
        Thread thread = new Thread(new ExitRunnable(this));
        thread.start();
	}
	
	
	/**
	 * Attaches an overlay drawer at the position and offset from the overridable getters. The menu
	 * width is set to the full screen width in pixels, and the background is tiled.
	 */
	private void setupMenuDrawer() {
		menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, getDrawerPosition(), getMenuOffset());
		
		menuDrawer.setMenuView(R.layout.remote_control);
		BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_remote_control);
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		menuDrawer.getMenuView().setBackgroundDrawable(background);
		menuDrawer.setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		menuDrawer.setMenuSize(dm.widthPixels);
		menuDrawer.setTouchMode(1);
		menuDrawer.s();
		inputFlag = false;
		// These views come from the layouts the drawer has just inflated, so they can only be
		// found after setMenuView and setContentView.
		directionPadView = (DirectionPadView) findViewById(R.id.directionPad);
		changeButton = (Button) findViewById(R.id.change);
		mousePanel = findViewById(R.id.mouse_panel);
		
		mouseController.setEnabled(true);
		mousePanel.setOnTouchListener(new MousePanelTouchListener(this));
		
		menuDrawer.setOnDrawerStateChangeListener(new DrawerStateListener(this));
		
		menuDrawer.setOnInterceptMoveEventListener(new DrawerMoveEventInterceptor(this));
		
		((Button)findViewById(R.id.home)).setOnClickListener(buttonClickListener);
		((Button)findViewById(R.id.menu)).setOnClickListener(buttonClickListener);
		((ImageButton)findViewById(R.id.volume_up)).setOnClickListener(buttonClickListener);
		((ImageButton)findViewById(R.id.volume_down)).setOnClickListener(buttonClickListener);
		changeButton.setOnClickListener(buttonClickListener);
		((Button)findViewById(R.id.back)).setOnClickListener(buttonClickListener);
	}

	/**
	 * The first segment starts selected, and clicks arrive in onClicked.
	 */
	private void setupSegmentedBar() {
		ToolbarAdapter adapter = new ToolbarAdapter(getApplicationContext());
		segmentedBar = (SegmentedBar) findViewById(R.id.toolbar);
		segmentedBar.setAdapter(adapter);
		segmentedBar.setOnClickedListener(this);
		segmentedBar.setSelected(0);
	}

	/**
	 * A subclass can override this and getDrawerPosition to move the drawer. Both are read once,
	 * in setupMenuDrawer.
	 */
	protected int getMenuOffset() {
		return 0;
	}

	protected Position getDrawerPosition() {
		return Position.LEFT;
	}

	public void setDeviceListVisible(boolean visible) {
		if (visible) {
			showDeviceList();
		} else {
			hideDeviceList();
		}
	}

	/**
	 * Does nothing when the list is already visible, so neither the indicator nor the fade
	 * transaction runs twice.
	 */
	private void showDeviceList() {
		if (devicesFragment.isHidden()) {
			updateDeviceIndicator(true);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (devicesFragment.isHidden()) {
				ft.show(devicesFragment);
			}
			ft.commit();
		}
	}

	private void hideDeviceList() {
		if (!devicesFragment.isHidden()) {
			updateDeviceIndicator(false);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			ft.hide(devicesFragment);
			ft.commit();
		}
	}

	/**
	 * Puts myFragment back into its container under the same tag, resets the logo, and sets
	 * currentTab to 0.
	 */
	public void restoreMyFragment() {
		getSupportActionBar().setLogo(R.drawable.icon_remote);
		FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
		fts.replace(R.id.my_container, myFragment, "my");
		fts.commit();

		currentTab = 0;
	}

	/**
	 * Unlike showDeviceList and hideDeviceList, this always commits. Hiding the list while the
	 * recommend tab is visible also tries the recommend guide.
	 */
	public void toggleDeviceList() {
		
		if (menuDrawer.a()) {
			menuDrawer.p();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (devicesFragment.isHidden()) {
			ft.show(devicesFragment);
			updateDeviceIndicator(true);
			
		} else {
			if (!recommendFragment.isHidden())
				showGuide("recommend");
			ft.hide(devicesFragment);
			updateDeviceIndicator(false);
		}
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		
	    PhoneHelper.getInstance(getApplicationContext()).release();

	    unregisterPackageReceiver();
		
		super.onDestroy();
	}

	@Override
	public void onDataChanged() {
		refreshMyAppFragment();
	}

	public void onActiveViewChanged(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Only the back key's down event is consumed here; every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((3 == currentTab || 1 == currentTab) && myTabVisible) {
				restoreMyFragment();
			} else {

				if (menuDrawer.a()) {
					menuDrawer.p();
				}else {
					// Two presses within 2000 ms exit. For example, with the last press at 10000,
					// a press at 11500 (1500 ms later) exits, while one at 12500 shows the toast
					// again and resets the timer.
					if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_exit_the_program),Toast.LENGTH_SHORT).show();
						lastBackPressTime = System.currentTimeMillis();
					} else {
						exitApp();
					}
				}
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * A null device connects the client with a null address. Either way, the list is hidden, the
	 * indicator shows closed, and the my-app tab refreshes.
	 */
	@Override
	public void onDeviceSelected(Device device) {
		Logger.log("large", "[MainActivity.onDeviceSelected] " + ((device == null) ? "null" : device.toString()));
		
		if (device != null) {
			StreamClientManager.getClient().connect(device.getAddress());
		} else {
			StreamClientManager.getClient().connect((String)null);
		}

		setDeviceListVisible(false);
		updateDeviceIndicator(false);
		
		refreshMyAppFragment();
	}

	@Override
	protected void onStart() {
		Logger.log("large", "[MainActivity.onStart]");
		((DevicesFragment) devicesFragment).setOnDeviceSelectedListener(this);
		
		// Mouse sensitivity comes from the stored preference and defaults to 6 when it is unset.
		MouseController.setSensitivity(PhoneHelper.getInstance(getApplicationContext()).getInt("mouse_sensitivity", 6));
		
		super.onStart();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		Logger.log("dev", "title: " + item.getTitle() + item.getItemId());

		// The home item hides the soft keyboard and then runs back navigation. The search item is
		// matched by a drawable resource id, so it must be added to the menu with that id.
		switch (item.getItemId()) {
		case android.R.id.home:
			hideKeyboard();
			handleBackNavigation();
			
			break;

		case R.drawable.icon_search:
			startActivity(new Intent(getApplicationContext(), SearchActivity.class));
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void hideKeyboard() {
		View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}

	/**
	 * Restores myFragment when the tab-3 group is visible and currentTab is 1 or 3. The last
	 * condition is true whenever myTabVisible is false or currentTab is 0. With myTabVisible true
	 * and any other currentTab, nothing happens.
	 */
	private void handleBackNavigation() {
		
		if (1 == currentTab && myTabVisible) {
			restoreMyFragment();
		} 
		else if (3 == currentTab && myTabVisible) {
			restoreMyFragment();
		} 
		else if (currentTab == 0 && myTabVisible || !myTabVisible) {
			if (menuDrawer.a()) {
				menuDrawer.p();
			} else {
				menuDrawer.o();
			}
		}
	}
	

	/**
	 * Touches reported by the content fragments close the device list.
	 */
	@Override
	public void onTouchCallback() {
		setDeviceListVisible(false);
	}

	@Override
	protected void onResume() {

		// The listener removed in onPause is registered again here, so device selections are
		// delivered only while this screen is in the foreground.
		updateDeviceIndicator(false);
		((DevicesFragment) devicesFragment).setOnDeviceSelectedListener(this);

		Analytics.onResume(this);
		Analytics.onPageStart(MainActivity.class.getSimpleName());
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Logger.log("large", "[MainActivity.onRestart]");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		//移开app后设置为空
		((DevicesFragment) devicesFragment).setOnDeviceSelectedListener((DevicesFragment.OnDeviceSelectedListener)null);
		
		// The analytics page end and pause pair with the page start and resume in onResume.
		Analytics.onPageEnd(MainActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides the device list first, then switches tabs with the same rules as showTab.
	 */
	@Override
	public void onClicked(View view, int index) {
		Logger.debug("[MainActivity] index:" + index);
		setDeviceListVisible(false);

		if (3 == index && 1 == currentTab) {
			getSupportActionBar().setLogo(R.drawable.ab_back);
		} else {
			getSupportActionBar().setLogo(R.drawable.icon_remote);

		}

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		Fragment f1 = fm.findFragmentByTag("recommend");
		Fragment f2 = fm.findFragmentByTag("found");
		Fragment f3 = fm.findFragmentByTag("my app");

		if (index == 0 && f1.isHidden()) {
			ft.show(f1);
			titleText.setText(R.string.recommend);
		} else {
			ft.hide(f1);
		}

		if (1 == index && f2.isHidden()) {
			ft.show(f2);
			titleText.setText(R.string.ranklist);
		} else {
			ft.hide(f2);
		}

		if (2 == index && f3.isHidden()) {
			ft.show(f3);
			titleText.setText(R.string.my_game);
		} else {
			ft.hide(f3);
		}

		if (3 == index && myFragment.isHidden()) {
			myTabVisible = true;
			ft.show(myFragment);
			ft.show(myInfoFragment);

			if (extraFragment != null) {
				ft.show(extraFragment);
			}

			titleText.setText(R.string.my);
		} else {
			ft.hide(myFragment);
			ft.hide(myInfoFragment);

			if (extraFragment != null) {
				ft.hide(extraFragment);
			}
			myTabVisible = false;
		}

		ft.commit();

		// try to show guide view
		if (index == 0) {
			showGuide("recommend");
		} else if (3 == index) {
			if (!UserSession.getInstance().isLoggedIn()) {
				showGuide("login");
			}
		}
	}

	/**
	 * Each tag is shown at most once. Its flag key, "isFrist_" plus the tag, is set to 1 before
	 * the overlay is added, and nothing is shown while an earlier guide is still attached. The
	 * background is chosen by tag prefix and API level, and an unknown tag gets a translucent
	 * colour. Any touch removes the overlay and consumes the event.
	 */
	public void showGuide(String tag) {
		if (guideView.getParent() == null && PhoneHelper.getInstance(getApplicationContext()).getInt("isFrist_" + tag, 0) == 0) {
			PhoneHelper.getInstance(getApplicationContext()).putInt("isFrist_" + tag, 1);
			if (tag.startsWith("recommend")) {
				if (VersionUtils.isBelowApi18()) {
					guideView.setBackgroundResource(R.drawable.guide_below18_recommend);
				} else {
					guideView.setBackgroundResource(R.drawable.guide_up18_recommend);
				}
			} else if (tag.startsWith("remoteControl")) {
				if (VersionUtils.isBelowApi18()) {
					guideView.setBackgroundResource(R.drawable.guide_below18_remote_control);
				} else {
					guideView.setBackgroundResource(R.drawable.guide_up18_remote_control);
				}
			}
			else if (tag.startsWith("login")) {
				if (VersionUtils.isBelowApi18())
					guideView.setBackgroundResource(R.drawable.guide_below18_login);
				else
					guideView.setBackgroundResource(R.drawable.guide_up18_login);
			} else {
				guideView.setBackgroundColor(0x4500ff00);
			}

			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					decorContainer.removeView(guideView);
					return true;
				}
			});
			decorContainer.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

}
