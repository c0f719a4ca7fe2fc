/*
 * Hosts a GameListFragment for the list named by the intent extras "key", "type", "listName" and
 * "imageTypeEntity". listName becomes the centered action-bar title, and the other extras are
 * passed to the fragment as arguments. The home item closes the screen and the search item opens
 * SearchActivity.
 */
package com.renmevex.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.fragment.GameListFragment;
import com.renmevex.client.utils.Logger;
import com.renmevex.data.Analytics;

import net.simonvt.menudrawer.a.a;

public class GameListActivity extends SherlockFragmentActivity {

	/**
	 * 列表中key
	 */
	String key = null;
	String listName = "";
	String type = null;

	/**
	 * Puts the intent's listName into a centered, white, 20sp TextView used as the action-bar
	 * title.
	 */
	private void initActionBar() {
		listName = getIntent().getStringExtra("listName");
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(listName);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		getSupportActionBar().setCustomView(titleView, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Home-as-up is turned off only on Ice Cream Sandwich and later, but the home icon stays
		// clickable so android.R.id.home still reaches onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);// 设置图标能够响应点击事件

		new a(this).a();
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		// Reuses a fragment already registered under the tag "game list", for example one restored
		// after recreation, so it is never added twice. The transaction is committed even when
		// nothing was added.
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = supportFragmentManager.beginTransaction();
		Fragment gameListFragment = supportFragmentManager
				.findFragmentByTag("game list");
		if (gameListFragment == null) {
			gameListFragment = new GameListFragment();
			// The arguments come from the key and type fields, so onCreate must set those before
			// calling initFragment.
			Bundle bundle = new Bundle();
			bundle.putCharSequence("key", key);
			bundle.putCharSequence("type", type);
			bundle.putSerializable("imageTypeEntity",
					getIntent().getSerializableExtra("imageTypeEntity"));
			gameListFragment.setArguments(bundle);
			ft.add(R.id.game_list_container, gameListFragment, "game list");

		}
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist_main);

		// Read before initFragment, which copies these fields into the fragment's arguments.
		key = getIntent().getStringExtra("key");
		Logger.log("small", "key:" + key + " listName:" + listName);
		type = getIntent().getStringExtra("type");
		initActionBar();
		initFragment();
	}

	/**
	 * 设置ActionBar菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Matches a menu item whose id was set to the drawable resource id R.drawable.icon_search.
		case R.drawable.icon_search:
			startActivity(new Intent(getApplicationContext(),
					SearchActivity.class));
			break;
		default:
			// Items this screen does not handle fall back to the superclass, whose result is
			// returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Page and session analytics are ended here and restarted in onResume.
		Analytics.onPageEnd(GameListActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onResume(this);
		Analytics.onPageStart(GameListActivity.class.getSimpleName());
		super.onResume();
	}

}
