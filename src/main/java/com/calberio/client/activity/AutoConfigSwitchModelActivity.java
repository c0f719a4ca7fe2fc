/*
 * Shows the game modes for the package name passed in the intent as a Gallery of rounded
 * thumbnails. Tapping a thumbnail stores that mode id under a per-package preference key, opens
 * AutoConfigMainActivity for the same package, and finishes. A mode-load listener, registered in
 * onCreate and removed in onDestroy, posts UPDATE_MODEL to the handler. The handler re-fetches the
 * list from GameModeViewManager and refreshes the adapter.
 */
package com.calberio.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renmevex.client.R;
import com.calberio.autoconfig.control.GameModeManager;
import com.calberio.autoconfig.control.GameModeViewManager;
import com.calberio.autoconfig.control.OnModelLoadListener;
import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.SavePreferencesData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import greendroid.app.GDActivity;

import java.util.List;

public class AutoConfigSwitchModelActivity extends GDActivity {

	private static final String TAG = AutoConfigSwitchModelActivity.class
			.getSimpleName();
	private static final int UPDATE_MODEL = 0xff01;
	private Gallery modeGallery;
	private ImageAdapter adapter;
	/**
	 * Package name from the launching intent; it is used both to fetch the modes and to build the
	 * preference key.
	 */
	private String appId;

	/**
	 * Created during activity construction, so it is bound to that thread's looper; adapter
	 * updates run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MODEL:
				// Replaces the whole list with a fresh fetch for appId rather than inserting only
				// the loaded entity.
				adapter.setGameModeList(GameModeViewManager.getInstance()
						.getGameModeListByAppId(appId));
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.switchmode_layout);
		appId = getIntent().getStringExtra("packageName");
		TL.d("AutoConfigSwitchModelActivity", "appId:" + appId);
		initView();
		GameModeManager.getInstance().addModeLoadListener(modeLoadListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendBroadcast(new Intent("com.renmevex.start.timer"));
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		GameModeManager.getInstance().removeModeLoadListener(modeLoadListener);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// The home item closes the activity; every other item is handled by the superclass.
		case android.R.id.home:
			this.finish();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	private void initView() {
		modeGallery = (Gallery) findViewById(R.id.mode_gallery);
		adapter = new ImageAdapter(GameModeViewManager.getInstance()
				.getGameModeListByAppId(appId), this);
		modeGallery.setAdapter(adapter);
		modeGallery.setSpacing(15);

		modeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Item ids equal positions, so the clicked position indexes straight into the
				// adapter's current list.
				GameModeEntity gameMode = adapter.getItem(position);
				String modeId = gameMode.getModeId();
				TL.d("[AutoConfigSwitchModelActivity] modeId:" + modeId);
				// The key joins appId and modeId with no separator, for example com.example.game
				// becomes com.example.gamemodeId.
				SavePreferencesData
						.getSavePreferencesData(getApplicationContext())
						.putStringData(appId + "modeId", modeId);
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; finishing
				// afterward keeps this picker out of the back stack.
				getApplicationContext().startActivity(
						new Intent(getApplicationContext(),
								AutoConfigMainActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra("packageName", appId));
				finish();
			}
		});

	}

	/**
	 * Backs the Gallery. setGameModeList replaces the list wholesale, so callers must follow it
	 * with notifyDataSetChanged, as the handler does.
	 */
	class ImageAdapter extends BaseAdapter {

		List<GameModeEntity> gameModeList;
		private Context context;
		/**
		 * Loading, empty and failed images all show the default thumbnail. Bitmaps are RGB_565,
		 * cached in memory and on disk, and drawn with 20 px rounded corners. The downloader
		 * receives the image proxy as an extra.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_thumbnails)
				.showImageForEmptyUri(R.drawable.default_thumbnails)
				.showImageOnFail(R.drawable.default_thumbnails)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.extraForDownloader(CalberioApplication.IMAGE_PROXY).build();

		public ImageAdapter(List<GameModeEntity> gameModeList, Context context) {
			this.gameModeList = gameModeList;
			this.context = context;
		}

		public void setGameModeList(List<GameModeEntity> gameModeList) {
			this.gameModeList = gameModeList;
		}

		@Override
		public int getCount() {
			return gameModeList.size();
		}

		@Override
		public GameModeEntity getItem(int position) {
			return gameModeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ImageView imageView;
			// Each new ImageView stores itself as its tag, so the tag lookup on a recycled view
			// returns that same view.
			if (converView != null) {
				imageView = (ImageView) converView.getTag();
			} else {
				imageView = new ImageView(context);
				imageView.setTag(imageView);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Size comes from the thumbnail dimension resources and is reapplied on every bind,
			// recycled views included.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					getResources().getDimensionPixelSize(
							R.dimen.thumbnail_width), getResources()
							.getDimensionPixelSize(R.dimen.thumbnail_height)));

			final GameModeEntity gameMode = gameModeList.get(position);
			// The URL is the base URL followed directly by the thumbnail path, with no separator
			// added.
			ImageLoader.getInstance().displayImage(
					new StringBuilder(String.valueOf(gameMode.getBaseUrl()))
							.append(gameMode.getThumbnailUrl()).toString(),
					imageView, defaultOptions);

			return imageView;
		}
	}

	/**
	 * Forwards each load event through the handler instead of touching the adapter, so list
	 * changes happen on the handler's thread.
	 */
	private OnModelLoadListener modeLoadListener = new OnModelLoadListener() {
		@Override
		public void onModelLoaded(GameModeEntity gameModeEntity, String type,
				int cause) {
			TL.d(TAG, "send onModelLoaded message; type:" + type + " cause:"
					+ cause);
			Message msg = Message.obtain();
			msg.what = UPDATE_MODEL;
			msg.obj = gameModeEntity;
			handler.sendMessage(msg);
		}
	};
}
