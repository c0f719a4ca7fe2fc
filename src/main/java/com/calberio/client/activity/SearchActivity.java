/*
 * Shows a search page and a my-app page as two fragments in separate containers, and switches
 * between them by hiding one and showing the other rather than replacing them. Two radio buttons
 * drive the switch, and a back button closes the activity. Switching to search raises the soft
 * keyboard, while switching away or leaving hides it. Lifecycle hooks report page resume and pause
 * to LDataCenter and send start and stop timer broadcasts.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.renmevex.client.R;
import com.calberio.client.fragment.MyAppFragment;
import com.calberio.client.fragment.SearchFragment;
import com.lajoindata.sdk.LDataCenter;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SearchActivity extends FragmentActivity implements View.OnClickListener{

	private RadioButton gameSearch;
	private RadioButton myApp;
	private SearchFragment searchFragment;
	private MyAppFragment myAppFragment;
	private ImageButton actionBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}
	
	private void initView(){
		gameSearch=(RadioButton)findViewById(R.id.radio_game_search);
		myApp=(RadioButton)findViewById(R.id.radio_my_app);
		actionBack = (ImageButton)findViewById(R.id.action_back);
		
		FragmentManager fm=getSupportFragmentManager();
		// Existing fragments are looked up first so that, after the activity is recreated, the
		// ones the FragmentManager restored are reused instead of adding second copies into the
		// same containers.
		searchFragment=(SearchFragment)fm.findFragmentById(R.id.search_fragment_container);
		myAppFragment=(MyAppFragment)fm.findFragmentById(R.id.my_app_fragment_container);
		FragmentTransaction ft=fm.beginTransaction();
		if(myAppFragment==null){
			myAppFragment=new MyAppFragment();
			ft.add(R.id.my_app_fragment_container, myAppFragment);
			// Only a newly created my-app fragment is hidden here, so the search page is what
			// shows at first; a restored one is left as the FragmentManager restored it.
			ft.hide(myAppFragment);
		}
		if(searchFragment==null){
			searchFragment=new SearchFragment();
			ft.add(R.id.search_fragment_container, searchFragment);
		}
		// The fragments are kept in fields so the click handlers can hide and show them in later
		// transactions without looking them up again.
		ft.commit();
		gameSearch.setOnClickListener(this);
		myApp.setOnClickListener(this);
		actionBack.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		
		// calberio_data "page-onResume" event
		if(getIntent().getBooleanExtra("isStartedFromMainActivity", false)){
			LDataCenter.getInstance(this.getApplicationContext()).pageResume("page_search_from_home", this.getLocalClassName());
		}
		
		/** Renmevex */
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		
		super.onResume();
	}

	@Override
	protected void onPause() {

		// calberio_data "page-onPause" event
		LDataCenter.getInstance(getApplicationContext()).pagePause();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The stop broadcast is sent only when this app's process is no longer in the foreground,
		// so a stop caused by another of the app's screens coming forward does not send it.
		super.onStop();
		
		/** Renmevex */
		if (!isAppOnForeground())
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.radio_game_search:
			
			swithToSearchPage();
			break;
		case R.id.radio_my_app:
			
			switchToMyAppPage();
			break;
			
			case R.id.action_back:
				// The keyboard is hidden before finish so it does not stay up over the screen that
				// comes back.
				hideSoftInput();
				finish();
			break;
		default: break;
		}
	}
	private void switchToMyAppPage(){
		hideSoftInput();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.hide(searchFragment);
		ft.show(myAppFragment);
		ft.commit();
	}
	
	private void swithToSearchPage(){
		// The keyboard is raised because the search page is the one that takes text input.
		showSoftInput();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.hide(myAppFragment);
		ft.show(searchFragment);
		ft.commit();
	}
	
	private void hideSoftInput() {
		// hideSoftInputFromWindow needs a window token, taken from the focused view; with no
		// focused view nothing is hidden.
		View v = getCurrentFocus();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);                
		View v = getCurrentFocus();
		if (null != v) {
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			// toggleSoftInput needs no view, so it is used when nothing has focus; it toggles the
			// keyboard rather than only showing it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Returns true only when a running process whose name equals the package name has
	 * IMPORTANCE_FOREGROUND. A null process list gives false, and processes with other names do
	 * not count.
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
}
