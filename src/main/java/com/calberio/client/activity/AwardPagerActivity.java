/*
 * Hosts three award lists in a swipeable pager, one fragment per tab for effective, used and
 * overdue awards, with a thin indicator under the tab labels. Tab clicks switch pages, page scroll
 * callbacks slide the indicator, and page selection recolors the labels. On creation it also
 * requests the user's score and award list and writes the score and the list size into two header
 * text views. A fragment in the first tab can make the used tab reload through a shared listener,
 * and the adapter keeps that link current when fragments are restored.
 */
package com.calberio.client.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.autoconfig.utility.TL;
import com.calberio.client.CalberioApplication;
import com.calberio.client.award.AwardEntity;
import com.calberio.client.award.AwardManager;
import com.calberio.client.award.ScoreRequestResultEntity;
import com.calberio.client.fragment.AwardFragment;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.view.JazzyViewPager;

import greendroid.app.GDFragmentActivity;

import java.util.List;

public class AwardPagerActivity extends GDFragmentActivity {
	/**
	 * A fragment calls this when the used-awards list must be reloaded.
	 */
	public static interface ShouldRefreshUsedDataLintener {
		void onRefresh();
	}
	private static final String TAG = AwardPagerActivity.class.getSimpleName();
	private JazzyViewPager mAwardViewPager;
	private int mTabCellWidth = 0;
	private TextView mEffectiveAward, mUsedAward, mOverdueAward,currentScoreText,awardCountText;
	private ImageView mTabIndicator;
	private LinearLayout.LayoutParams mTabIndicatorLP;
	/**
	 * This is the fragment on page 1. It is set when the pages are built and replaced whenever the
	 * adapter instantiates page 1.
	 */
	private AwardFragment mUsedAwardFragment;
	
	private ShouldRefreshUsedDataLintener mRefreshUsedListener = new ShouldRefreshUsedDataLintener() {
		
		@Override
		public void onRefresh() {
		    // Until the used fragment exists, a refresh request does nothing.
		    if (mUsedAwardFragment != null) {
                mUsedAwardFragment.requestData();
            }
		}
	};
	
	private enum State {
        IDLE, GOING_LEFT, GOING_RIGHT
    }
	
    /**
     * Tracks the swipe direction so the tab indicator follows the finger between tab cells.
     */
    private ViewPager.OnPageChangeListener mAwardPageChangeListener = new ViewPager.OnPageChangeListener() {
        // The page that was current when the present swipe started.
        private int oldPage;
        private State mState = State.IDLE;
        
        @Override
		public void onPageScrolled(int position, float positionOffset,
        		int positionOffsetPixels) {
        	
        	// A new swipe starts when the state is idle and the offset leaves zero. The pager
        	// reports the leftmost page in view, so if that page equals the current page the user
        	// is moving toward the next page; otherwise the user is moving toward the previous
        	// one.
        	if (mState == State.IDLE && positionOffset > 0) {
                oldPage = mAwardViewPager.getCurrentItem();
                mState = position == oldPage ? State.GOING_RIGHT : State.GOING_LEFT;
            }
            
            boolean goingRight = position == oldPage;

            // The direction flips when the finger crosses back over the starting page during the
            // same swipe.
            if (mState == State.GOING_RIGHT && !goingRight)
                mState = State.GOING_LEFT;
            else if (mState == State.GOING_LEFT && goingRight)
                mState = State.GOING_RIGHT;
            
            // Offsets below 0.0001 count as zero, so the indicator lands on a cell and the swipe
            // ends.
            float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;
            
            TL.d(TAG, "oldPage:" + oldPage
                    + ", currentPage:" + position
                    + ", state:" + mState
                    + ", effectOffset:" + effectOffset);
            
            if (mState != State.IDLE) {
            	
        		if (mTabIndicatorLP != null) {
        			// Centers the indicator on the moving point: the cell start, plus half a cell,
        			// plus the offset fraction of a cell, minus half the indicator width. Example:
        			// with a cell of 360, an indicator 360 wide, position 0 and offset 0.5, the
        			// margin is 0 + 180 + 180 - 180 = 180.
        			mTabIndicatorLP.leftMargin = mTabCellWidth * position + (mTabCellWidth >> 1) + (int)(mTabCellWidth * effectOffset) - (mTabIndicator.getWidth() >> 1);
    				mTabIndicator.setLayoutParams(mTabIndicatorLP);
    			}
			}

            // Going back to idle lets the next nonzero offset start a fresh direction check.
            if (effectOffset == 0) {
                mState = State.IDLE;
            }
        }

        @Override
        public void onPageSelected(int position) {
            refreshView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
        
    	private boolean isSmall(float positionOffset) {
            return Math.abs(positionOffset) < 0.0001;
            
    	}
    };
	
	private View.OnClickListener mBtnClickedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The three labels map to pages 0, 1 and 2, and the page change listener then moves
			// the indicator and recolors the labels.
			int id = v.getId();
			switch (id) {
			case R.id.effective_award:
				mAwardViewPager.setCurrentItem(0);
				break;
			case R.id.used_award:
				mAwardViewPager.setCurrentItem(1);
				break;
			case R.id.overdue_award:
				mAwardViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.my_award);
		setTitle(R.string.my_awards);
		initView();
		initTabIndicatorAndPage();
		
		// Both requests use the stored user key and secret, and their results only update the two
		// header texts.
		AwardManager.getInstance().requestUserScore(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), 
				mRequestUserScoreListener);
		
		AwardManager.getInstance().requestUserAwardList(UserHelper.getInstance().getUserKey(), UserHelper.getInstance().getUserSecret(), new AwardManager.RequestUserAwardListListener() {
			
			@Override
			public void onRequestUserAwardList(int state, List<AwardEntity> awardList) {
				// A nonzero state or a null list leaves the count unchanged; otherwise the text
				// shows the list size, for example "3" for three awards.
				if (state == 0 && awardList != null) {
					awardCountText.setText(new StringBuilder().append(awardList.size()).toString());
				}
				
			}
		});
		
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	sendBroadcast( new Intent("com.renmevex.start.timer"));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if(!isAppOnForeground()){
    		sendBroadcast(new Intent("com.renmevex.stop.timer"));
    	}
    	
    }
	
	private void initView() {
		mAwardViewPager = (JazzyViewPager) findViewById(R.id.award_pager);
		mEffectiveAward = (TextView) findViewById(R.id.effective_award);
		mUsedAward = (TextView) findViewById(R.id.used_award);
		mOverdueAward = (TextView) findViewById(R.id.overdue_award);
		mTabIndicator = (ImageView) findViewById(R.id.tab_indicator);
		currentScoreText = (TextView) findViewById(R.id.scroe_tx);
		awardCountText = (TextView) findViewById(R.id.scroe_tx2);
		
		// Keys 0 to 2 are the page positions, and the adapter's count is the number of entries
		// stored here.
		SparseArray<Object> data = new SparseArray<Object>();
		
		Bundle arg1 = new Bundle();
		AwardFragment f1 = new AwardFragment();
		// currentDisplayType tells each fragment which list to show: 0 for the first tab, 1 for
		// used awards and -1 for overdue awards.
		arg1.putInt("currentDisplayType", 0);
		f1.setArguments(arg1);
		data.put(0, f1);
		// Changes made in the first tab make the "used" tab reload. This reaches it through
		// mUsedAwardFragment, which is set just below and again when the pager attaches the tab.
		f1.setShouldRefreshUsedDataLintener(mRefreshUsedListener);
		
		Bundle arg2 = new Bundle();
		AwardFragment f2 = new AwardFragment();
		arg2.putInt("currentDisplayType", 1);
		f2.setArguments(arg2);
		data.put(1, f2);
		mUsedAwardFragment = f2;
		
		Bundle arg3 = new Bundle();
		AwardFragment f3 = new AwardFragment();
		arg3.putInt("currentDisplayType", -1);
		f3.setArguments(arg3);
		data.put(2, f3);
		
		mAwardViewPager.setAdapter(new AwardPagerAdapter(getSupportFragmentManager(), data));
		mEffectiveAward.setOnClickListener(mBtnClickedListener);
		mUsedAward.setOnClickListener(mBtnClickedListener);
		mOverdueAward.setOnClickListener(mBtnClickedListener);
		mAwardViewPager.setOnPageChangeListener(mAwardPageChangeListener);
	}
	
    private void initTabIndicatorAndPage(){
    	// 设置标签栏
        DisplayMetrics dm = getResources().getDisplayMetrics();     
        int w_screen = dm.widthPixels; 
		
        ViewGroup.LayoutParams params = mTabIndicator.getLayoutParams();
		
		// The height of 5 is in pixels, and the width is a third of the screen width, which is one
		// tab cell.
		params.height = 5;
		params.width = w_screen / 3;
        mTabIndicator.setLayoutParams(params);
        
        // The indicator can move only if its parent supplies LinearLayout params; otherwise
        // mTabIndicatorLP stays null and neither scrolling nor layout repositions it.
        if (mTabIndicator.getLayoutParams() instanceof LinearLayout.LayoutParams) {
        	mTabIndicatorLP = (LinearLayout.LayoutParams) mTabIndicator.getLayoutParams();
		}
        
        Rect frame = new Rect(); 
        mTabIndicator.getWindowVisibleDisplayFrame(frame);
        // The cell width is a third of the visible window frame, and the scroll math multiplies it
        // by the page position.
        mTabCellWidth = (frame.right - frame.left) / 3;
        
        mAwardViewPager.setCurrentItem(0);
        
        ViewTreeObserver vto = mTabIndicator.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this run once, after the first layout, when
				// the measured width is known.
				mTabIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (mTabIndicatorLP != null) {
					TL.d(TAG,"mTabIndicator width:" + mTabIndicator.getMeasuredWidth());
        			// Centers the indicator under the first tab; with a cell of 360 and a measured
        			// width of 360, the margin is 0 + 180 - 180 = 0.
        			mTabIndicatorLP.leftMargin = mTabCellWidth * 0 + (mTabCellWidth >> 1) - (mTabIndicator.getMeasuredWidth() >> 1);
        			mTabIndicator.setLayoutParams(mTabIndicatorLP);
        			
				}
			}
		});
        // Colors the first label as selected to match page 0.
        refreshView(0);
    }
    
    private void refreshView(int postion) {
		// The selected tab turns light blue and the other two light gray; positions outside 0 to 2
		// change nothing.
		switch (postion) {
		case 0:
			mEffectiveAward.setTextColor(getResources().getColor(R.color.light_blue));
			mUsedAward.setTextColor(getResources().getColor(R.color.light_gray));
			mOverdueAward.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 1:
			mEffectiveAward.setTextColor(getResources().getColor(R.color.light_gray));
			mUsedAward.setTextColor(getResources().getColor(R.color.light_blue));
			mOverdueAward.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 2:
			mEffectiveAward.setTextColor(getResources().getColor(R.color.light_gray));
			mUsedAward.setTextColor(getResources().getColor(R.color.light_gray));
			mOverdueAward.setTextColor(getResources().getColor(R.color.light_blue));
			break;
		default:
			break;
		}
	}
	
	class AwardPagerAdapter extends FragmentPagerAdapter{
		private SparseArray<Object> data;
		public AwardPagerAdapter(FragmentManager fm, SparseArray<Object> data) {
			super(fm);
			this.data = data;
		}
		@Override
		public Fragment getItem(int position) {
			// Registers the fragment for its position with the JazzyViewPager before returning it
			// to the fragment manager.
			mAwardViewPager.setObjectForPosition(data.get(position), position);
			return (Fragment) data.get(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After re-creation the fragment manager may return a restored fragment without calling getItem.
			Object item = super.instantiateItem(container, position);
			mAwardViewPager.setObjectForPosition(item, position);
			// A restored first-tab fragment gets the refresh listener again, and a restored page 1
			// becomes the fragment that the listener reloads.
			if (position == 0) {
				((AwardFragment) item).setShouldRefreshUsedDataLintener(mRefreshUsedListener);
			} else if (position == 1) {
				mUsedAwardFragment = (AwardFragment) item;
			}
			return item;
		}
		
		@Override
		public int getCount() {
			// This is 3, the number of fragments put in the array by initView.
			return data.size();
		}
		
	}
	
	private AwardManager.RequestUserScoreListener mRequestUserScoreListener = new AwardManager.RequestUserScoreListener() {
		
		@Override
		public void onRequestUserScore(int state, ScoreRequestResultEntity scoreResultEntity) {
			// Only state 0 with a result updates the score text; any other outcome leaves the
			// previous text in place.
			if (state == 0 && scoreResultEntity != null) {
				TL.d(CalberioApplication.TAG3, "ScoreRequestResultEntity:" + scoreResultEntity);
				if (scoreResultEntity != null) {
					currentScoreText.setText(new StringBuilder().append(scoreResultEntity.getCurrentScore()).toString());
				}
			}
			
		}
	};

}
