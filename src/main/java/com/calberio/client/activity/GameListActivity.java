/*
 * Hosts a single RanklistFragment that shows one game list. The list is chosen by the "key",
 * "type" and "imageTypeEntity" extras of the launching intent. The fragment is added under the tag
 * "game list" on the first resume. Later resumes find it by that tag and refresh it instead of
 * adding it again.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renmevex.client.R;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.fragment.RanklistFragment;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDFragmentActivity;

public class GameListActivity extends GDFragmentActivity {
	String key = null;
	String listName = "";
	String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.gamelist_main);

		// The extras are read once here and handed to the fragment as arguments the first time
		// initFragment adds it.
		key = getIntent().getStringExtra("key");
		TL.d(CalberioApplication.TAG2, "key:" + key + " listName:" + listName);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void onResume() {
		// Run before super.onResume on every resume, so the list is either created or refreshed
		// each time the screen returns.
		initFragment();
		super.onResume();

		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			sendBroadcast(new Intent("com.renmevex.stop.timer"));
		}
	}

	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The tag lookup also finds a fragment that the fragment manager restored after the
		// activity was recreated, so no second copy is added.
		RanklistFragment gameListFragment = (RanklistFragment) fm.findFragmentByTag("game list");
		if (gameListFragment == null) {
			gameListFragment = new RanklistFragment();
			Bundle bundle = new Bundle();
			bundle.putCharSequence("key", key);
			bundle.putCharSequence("type", type);
			bundle.putSerializable("imageTypeEntity", getIntent().getSerializableExtra("imageTypeEntity"));
			gameListFragment.setArguments(bundle);
			ft.add(R.id.game_list_container, gameListFragment, "game list");
			ft.commit();
		} else {
			gameListFragment.showPopInfo(1, false);
			gameListFragment.refreshingListView();
		}
	}
}
