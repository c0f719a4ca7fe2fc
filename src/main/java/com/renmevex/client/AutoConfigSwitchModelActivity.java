/*
 * Shows a horizontal gallery of fingerprint images for the app whose package name arrives in the
 * launching intent, and lets the user pick one. onCreate reads that package name before
 * initGallery, which uses it to fetch the fingerprint list behind FingerprintAdapter, and taps on
 * gallery items go to FingerprintItemClickListener. A fingerprint update listener is added to
 * FingerprintEventManager in onCreate and removed in onDestroy, so the two calls stay paired over
 * the activity's life. The action bar shows a centred custom title, the home button closes the
 * screen, and analytics page tracking brackets each resume and pause.
 */
package com.renmevex.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.renmevex.client.utils.Logger;
import com.renmevex.data.Analytics;
import com.calberio.sdk.core.ImageLoaderProvider;
import com.calberio.sdk.entity.FingerprintInfo;
import com.calberio.sdk.event.FingerprintEventManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AutoConfigSwitchModelActivity extends SherlockActivity{
	static final String TAG = AutoConfigSwitchModelActivity.class.getSimpleName();
	private Gallery modeGallery;
	Handler handler = new SwitchModelHandler(this);
	/**
	 * Package name taken from the "packageName" intent extra; it must be set before initGallery
	 * passes it to the fingerprint lookup.
	 */
	String appId;
	FingerprintAdapter adapter;
	/**
	 * The title is a 20sp white TextView installed as the action bar's custom view;
	 * setDisplayShowCustomEnabled(true) is what makes that custom view appear.
	 */
	private void showTitle(int resId){
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(resId);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		LayoutParams layout = new LayoutParams(
    			LayoutParams.WRAP_CONTENT,
    			LayoutParams.WRAP_CONTENT
    			);
    	layout.gravity=Gravity.CENTER;
    	getSupportActionBar().setCustomView(titleView, layout);
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	private void initGallery(){

    	// Home-as-up is turned off only from API 14 on, but the home button is enabled on every
    	// level so android.R.id.home still reaches onOptionsItemSelected.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
    		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    	}
    	getSupportActionBar().setHomeButtonEnabled(true);
    	new net.simonvt.menudrawer.helper.ActionBarHelper(this).init();

		modeGallery = (Gallery) findViewById(R.id.mode_gallery);
       // getCount reads the size of this list, so the list ImageLoaderProvider returns for appId
       // has to be non-null.
       adapter = new FingerprintAdapter(ImageLoaderProvider.getInstance().getFingerprints(appId), this); 
		modeGallery.setAdapter(adapter);
		modeGallery.setSpacing(15);
		modeGallery.setOnItemClickListener(new FingerprintItemClickListener(this));
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchmode_layout);
		// Read before initGallery runs, because the gallery's data depends on it.
		appId = getIntent().getStringExtra("packageName");
		
		Logger.log(TAG, "appId:"+appId);
	   	initGallery();
	    showTitle(R.string.please_select_fingerprint);
        // Paired with removeListener in onDestroy.
        FingerprintEventManager.getInstance().addListener(fingerprintListener);
		
	}
	/**
	 * Field initializers run at construction, so this is already non-null when onCreate registers
	 * it, even though it is declared below onCreate.
	 */
	private FingerprintEventManager.Listener fingerprintListener = new FingerprintUpdateListener(this);
	@Override
	protected void onDestroy() {
		FingerprintEventManager.getInstance().removeListener(fingerprintListener);
		super.onDestroy();
	}
	class FingerprintAdapter extends BaseAdapter {
		/**
		 * Raw list of FingerprintInfo; setItems only swaps the reference, and the gallery redraws
		 * from it after notifyDataSetChanged.
		 */
		List items;

		public FingerprintAdapter(List items, Context context) {
			super();
			this.items = items;
			this.context = context;
		}

		public FingerprintInfo getItemAt(int position) {
			return (FingerprintInfo) items.get(position);
		}
		public void setItems(List items){
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids are not stable if the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			// A fresh view stores itself as its own tag, so the tag of a recycled view is that
			// same ImageView.
			if (convertView != null) {
				view = (ImageView) convertView.getTag();
			} else {
				view = new ImageView(context);
				view.setTag(view);
			}
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every cell is fixed at 640x384 pixels, and FIT_XY stretches the image to fill it
			// whatever its aspect ratio.
			Gallery.LayoutParams params = new Gallery.LayoutParams(640, 384);
			view.setLayoutParams(params);

			FingerprintInfo item = (FingerprintInfo) items
					.get(position);
			// The URL is the base URL and path joined with no separator added, so the slash
			// between them has to come from one of the two values.
			ImageLoader.getInstance().displayImage(item.getImageBaseUrl()+item.getImagePath(), view, displayOptions);
			
			return view;
		}

		private Context context;
		/**
		 * Images are decoded as RGB_565 and drawn with 20-pixel rounded corners.
		 */
		private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().a(R.drawable.default_thumbnails)
		.b(R.drawable.default_thumbnails).c(R.drawable.default_thumbnails).bitmapConfig(Bitmap.Config.RGB_565).a(true).b(true)
		.c(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}
	 public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean ret = false;
    	switch (item.getItemId()) {
    	// Home closes the screen and returns true to mark the item handled; every other item goes
    	// to the superclass.
    	case android.R.id.home:
    		    this.finish();
    		    ret =true;
    		break;
    	default:
    		ret = super.onOptionsItemSelected(item);
    		break;
    	}
    	return ret;
    }
	@Override
	protected void onPause() {
		// Page end and pause are reported before super.onPause, the mirror of onResume, which
		// reports resume and then page start.
		Analytics.onPageEnd(AutoConfigSwitchModelActivity.class.getSimpleName());
    	Analytics.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Analytics.onResume(this);
        Analytics.onPageStart(AutoConfigSwitchModelActivity.class.getSimpleName());
		super.onResume();
	}

}
