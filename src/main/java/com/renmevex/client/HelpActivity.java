/*
 * Full-screen help pager of eight pages. Each page's image, indicator, title and text resource is
 * found by adding the page position to the first resource id of its kind. A CircleFlowIndicator
 * starts at position 0 with the adapter's page count, and the enter button starts hidden. Page
 * changes and enter clicks are handled by PageChangeHandler and EnterClickHandler.
 */
package com.renmevex.client;

import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.renmevex.client.views.CircleFlowIndicator;
import com.renmevex.data.Analytics;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends SherlockActivity {

	ViewPager pager;
	CircleFlowIndicator indicator;
	Button enterButton;
	/**
	 * Inflated pages cached by position. Pages are appended as they are created, so an index
	 * equals its position only when positions are first requested in ascending order.
	 */
	private List pageViews = new ArrayList<View>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.help_main);
		BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(
				R.drawable.bg_commom_calberio);
		background.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		findViewById(android.R.id.content).setBackgroundDrawable(background);

		pager = (ViewPager) findViewById(R.id.help_pager);
		indicator = (CircleFlowIndicator) findViewById(R.id.circle_indicator);
		enterButton = (Button) findViewById(R.id.btn_enter);
		// The enter button starts hidden; only code outside onCreate can show it.
		enterButton.setVisibility(View.GONE);
		pager.setAdapter(new ImagePagerAdapter());
		indicator.setCurrentPosition(0);
		// The indicator's total is taken from the adapter, so it shows 8 dots.
		indicator.setTotalCount(pager.getAdapter().getCount());
		pager.setOnPageChangeListener(new PageChangeHandler(this));
		enterButton.setOnClickListener(new EnterClickHandler(this));

	}

	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Fixed at 8, which must match the number of consecutive help resources of each kind.
		 */
		private int pageCount = 8;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the container but kept in pageViews, so instantiateItem
			// re-adds the same view when the page comes back.
			container.removeView((View) pageViews.get(position));

		}

		@Override
		public int getCount() {

			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached page is reattached; beyond the cache, a new page is inflated, filled and
			// appended.
			if (position < pageViews.size()) {
				container.addView((View) pageViews.get(position));
				return pageViews.get(position);
			} else {// 没有当前则创建然后在缓存起来

				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.help_pager_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_help);
				ImageView indicator = (ImageView) view
						.findViewById(R.id.help_indicator);
				TextView title = (TextView) view.findViewById(R.id.help_title);
				TextView content = (TextView) view
						.findViewById(R.id.help_content);

				// Resource ids are offsets from the first one: position 2 uses
				// R.drawable.img_help1 + 2. This relies on the generated ids for each series being
				// consecutive in page order; the same holds for the indicator, title and content
				// ids.
				imageView.setBackgroundResource(R.drawable.img_help1 + position);
				indicator
						.setBackgroundResource(R.drawable.help_indicator_bg1 + position);
				title.setText(R.string.help_title1 + position);
				content.setText(R.string.help_content1 + position);

				pageViews.add(view);

				container.addView(view);
				return view;
			}

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// 判断是否是由对象生成的界面
			return (arg0 == arg1);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Page and session analytics are ended here and restarted in onResume.
		Analytics.onPageEnd(HelpActivity.class.getSimpleName());
		Analytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Analytics.onResume(this);
		Analytics.onPageStart(HelpActivity.class.getSimpleName());
		super.onResume();
	}

}
