/*
 * Shows the user's awards on three swipeable pages, each an AwardListFragment whose
 * "currentDisplayType" argument is 0, 1 or -1, with matching tab labels above the pager. Tab taps
 * and page changes are handled by AwardTabClickListener and AwardPageChangeListener, both given
 * this activity, and highlightTab colours the selected tab. onCreate builds the views before
 * initIndicator, which sizes the tab indicator to a third of the screen and selects page 0. It
 * then requests the user's score twice, each time with a different listener.
 */
package com.renmevex.client;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.renmevex.client.award.AwardService;
import com.renmevex.client.fragment.AwardListFragment;
import com.renmevex.client.utils.JazzyViewPager;
import com.renmevex.client.utils.UserSession;

public class AwardPagerActivity extends BaseFragmentActivity {
	
	static final String TAG = AwardPagerActivity.class.getSimpleName();
	JazzyViewPager pager;
	private TextView effectiveTab;
	private TextView usedTab;
	private TextView overdueTab;
	ImageView tabIndicator;
	TextView scoreView;
	TextView scoreView2;
	/**
	 * Set only when the indicator's layout params are LinearLayout.LayoutParams; otherwise it
	 * stays null.
	 */
	LinearLayout.LayoutParams indicatorParams;
	/**
	 * One third of the visible display frame's width, which is one tab's width.
	 */
	int indicatorOffset = 0;

	private ViewPager.OnPageChangeListener pageChangeListener = new AwardPageChangeListener(this);

	private View.OnClickListener tabClickListener =
			new AwardTabClickListener(this);

	enum ScrollState {IDLE, GOING_LEFT, GOING_RIGHT};

	/**
	 * Index 0, 1 or 2 turns that tab light blue and the other two light gray; any other index
	 * leaves the colours unchanged.
	 */
	final void highlightTab(int index){
		switch(index){
		case 0:
			effectiveTab.setTextColor(getResources().getColor(R.color.light_blue));
			usedTab.setTextColor(getResources().getColor(R.color.light_gray));
			overdueTab.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 1:
			effectiveTab.setTextColor(getResources().getColor(R.color.light_gray));
			usedTab.setTextColor(getResources().getColor(R.color.light_blue));
			overdueTab.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 2:
			effectiveTab.setTextColor(getResources().getColor(R.color.light_gray));
			usedTab.setTextColor(getResources().getColor(R.color.light_gray));
			overdueTab.setTextColor(getResources().getColor(R.color.light_blue));
			break;
			default:
			break;
		}
	}

	private void initActionBar() {
		TextView titleView = new TextView(getApplicationContext());
		titleView.setText(R.string.my_award);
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

	private void initViews(){
		this.pager = (JazzyViewPager)this.findViewById(R.id.award_pager);
		effectiveTab = (TextView) this.findViewById(R.id.effective_award);
		usedTab = (TextView) this.findViewById(R.id.used_award);
		overdueTab = (TextView) this.findViewById(R.id.overdue_award);
		tabIndicator = (ImageView) this.findViewById(R.id.tab_indicator);
		scoreView = (TextView) this.findViewById(R.id.scroe_tx);
		scoreView2 = (TextView) this.findViewById(R.id.scroe_tx2);
		FragmentManager fm = getSupportFragmentManager();
		// Keys are page positions 0 to 2, so the adapter reports three pages.
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		Bundle bundle1 = new Bundle();
		Fragment  fragment1 = new AwardListFragment();
		bundle1.putInt("currentDisplayType", 0);
		fragment1.setArguments(bundle1);
		fragments.put(0, fragment1);
		Bundle bundle2 = new Bundle();
		Fragment fragment2 = new AwardListFragment();
		bundle2.putInt("currentDisplayType", 1);
		fragment2.setArguments(bundle2);
		fragments.put(1, fragment2);

		Bundle bundle3 = new Bundle();
		Fragment fragment3 = new AwardListFragment();
		bundle3.putInt("currentDisplayType", -1);
		fragment3.setArguments(bundle3);
		fragments.put(2, fragment3);
		AwardPagerAdapter adapter = new AwardPagerAdapter(fm, fragments);
		this.pager.setAdapter(adapter);

		this.effectiveTab.setOnClickListener(this.tabClickListener);
		this.usedTab.setOnClickListener(this.tabClickListener);
		this.overdueTab.setOnClickListener(this.tabClickListener);

		this.pager.setOnPageChangeListener(this.pageChangeListener);
	}

	private void initIndicator(){
		int w = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
		// The indicator is 5 pixels high and one third of the screen wide, for example 360 pixels
		// on a 1080-pixel-wide screen.
		params.height = 5;
		params.width = w / 3;
		tabIndicator.setLayoutParams(params);
		if(tabIndicator.getLayoutParams() instanceof LinearLayout.LayoutParams){
			this.indicatorParams = (LinearLayout.LayoutParams)tabIndicator.getLayoutParams();
		}

		Rect rect = new Rect();
		tabIndicator.getWindowVisibleDisplayFrame(rect);
		// Taken from the window's visible frame rather than the display metrics above, so the two
		// widths can differ when the frame is narrower than the screen.
		this.indicatorOffset = (rect.right - rect.left) / 3;
		// Page 0 is selected here, and highlightTab(0) below keeps the tab colours in step with
		// it.
		this.pager.setCurrentItem(0);
		tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
				new IndicatorLayoutListener(this));
		highlightTab(0);
	}

	class AwardPagerAdapter extends FragmentPagerAdapter{

		private SparseArray<Fragment> fragments;
		public AwardPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is registered with the JazzyViewPager for its position before it is
			// returned; FragmentPagerAdapter calls getItem only when no fragment exists yet for
			// that position.
			pager.setObjectForPosition(fragments.get(position), position);
			return this.fragments.get(position);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_award);
		initActionBar();
		initViews();
		initIndicator();
		
		// Two score requests go out with different listeners: dataListener and a new
		// AwardScoreCallback.
		AwardService.getInstance().requestUserScore(UserSession.getInstance().getUserId(), 
				UserSession.getInstance().getToken(), 
				this.dataListener);
		
		AwardService.getInstance().requestUserScore(UserSession.getInstance().getUserId(), 
				UserSession.getInstance().getToken(), 
				new AwardScoreCallback(this));
	}
	/**
	 * Field initializers run at construction, so this is already set when onCreate passes it to
	 * requestUserScore, even though it is declared below.
	 */
	private AwardService.AwardListener dataListener = new AwardScoreListener(this);

}
