/*
 * Turns a JSON array of picture URLs from the launching intent into swipeable full-screen pages.
 * onCreate builds every ImageView up front, asks the app's image loader to fill each one, and
 * stores them in pages. The adapter then only attaches and detaches those same views, so pages
 * must be filled before setAdapter is called.
 */
package com.calberio.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calberio.client.CalberioApplication;
import com.renmevex.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The event pages of the gamepad's ad tips: the pictures whose URLs the extra "imgListUrl" (a
 * JSON array of URLs) names, one page each. A tap on a page closes the screen.
 */
public class AdViewPageMainActivity extends Activity {
	/**
	 * Read by PagesAdapter; it is filled only in onCreate, so getCount does not change while the
	 * screen is open.
	 */
	private List<ImageView> pages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_viewpage_layout);

		String imgListUrl = getIntent().getStringExtra("imgListUrl");
		try {
			// A malformed extra throws JSONException, which the catch below logs; the pager then
			// still opens, with no pages when the string itself fails to parse.
			JSONArray urls = new JSONArray(imgListUrl);
			for (int i = 0; i < urls.length(); i++) {
				ImageView page = new ImageView(this);
				page.setScaleType(ImageView.ScaleType.FIT_CENTER);
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// One page per URL, in array order, so page i shows element i of the array.
				CalberioApplication.getImageLoader(this).displayImage(urls.getString(i), page);
				pages.add(page);
			}
		} catch (JSONException e) {
			Log.d("xgp", "imgListUrl is not a list of pictures: " + imgListUrl);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.ad_view_page);
		viewPager.setAdapter(new PagesAdapter());
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(pages.get(position));
			return pages.get(position);
		}

		/**
		 * The view is detached but stays in pages, so swiping back attaches the same instance
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(pages.get(position));
		}
	}
}
