/*
 * Shows a slide menu's user section, which switches between a logged-in view (name, avatar, level
 * and score) and a logged-out placeholder. onFinishInflate binds the child views. refreshView then
 * picks the state, reading the name and avatar URL from UserHelper and replaying the last values
 * given to refreshScore and refreshLevel. Those two methods format a resource string and color its
 * tail, at a split point that depends on whether the locale is Chinese.
 */
package com.calberio.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.UserHelper;
import com.calberio.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.utils.Log;

public class SlideMenuUserPartView extends LinearLayout {
	private TextView mNickNameV;
	private TextView mUserLevelV;
	private Button mSignInBtn;
	private View mTopLineV;
	private ViewGroup mMyScorePartV;
	private TextView mMyScoreV;
	private RoundImageView mImgUserIcon;
	private ImageView mImgReddot;
	private ImageView scoreIndicator;
	/**
	 * The last score passed to refreshScore while the score view existed. It starts at 0 and
	 * refreshView replays it on login.
	 */
	private int mCurrentScore;
	/**
	 * The last level passed to refreshLevel. It starts at 1, so a login before any refreshLevel
	 * call shows level 1.
	 */
	private int level = 1;
	public SlideMenuUserPartView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	
    }
	
	public SlideMenuUserPartView(Context context) {
		this(context, null);
	}
	
	public SlideMenuUserPartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void refreshView(boolean isLogin, boolean neverLogin) {
		Log.d("ddp", "isLogin = " + isLogin + ", neverLogin = " + neverLogin);
		if(mImgReddot != null){
			// The red dot marks a user who has never logged in and is set independently of the
			// login state.
			if (neverLogin) {
				mImgReddot.setVisibility(View.VISIBLE);
			} else {
				mImgReddot.setVisibility(View.GONE);
			}
		}
		
		if (isLogin) {
			if (mNickNameV != null) {
				mNickNameV.setText(UserHelper.getInstance().getUserName());
			}

			if (mImgUserIcon != null) {
				if (!TextUtils.isEmpty(UserHelper.getInstance().getHeadImgUrl())) {
					String headUrl = UserHelper.getInstance().getHeadImgUrl();
					// Any URL containing http is loaded asynchronously, and the avatar is set in
					// the callback. A failure or a null bitmap falls back to the default icon.
					if (headUrl.contains("http")) {
						ImageLoader.getInstance().loadImage(headUrl, new ImageLoadingListener() {
	
							@Override
							public void onLoadingStarted(String imageUri, View view) {
	
							}
	
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								mImgUserIcon.setImageResource(R.drawable.user_icon_default);
							}
	
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage == null) {
									mImgUserIcon.setImageResource(R.drawable.user_icon_default);
								} else {
									mImgUserIcon.setImageBitmap(loadedImage);
								}
							}
	
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
	
							}
						});
					} else if (headUrl.equals("2")) {
						// The value 2 selects a second built-in default avatar. Any other value
						// without http uses the first one.
						mImgUserIcon.setImageResource(R.drawable.user_icon_default2);
					} else {
						mImgUserIcon.setImageResource(R.drawable.user_icon_default);
					}
				} else {
					mImgUserIcon.setImageResource(R.drawable.user_icon_default);
				}				
			}

			if (mUserLevelV != null) {
				// Formats the level with an empty argument as a placeholder. refreshLevel below
				// overwrites it when the level is above 0.
				mUserLevelV.setText(getResources().getString(R.string.format_user_level, ""));
				mUserLevelV.setVisibility(VISIBLE);
			}

			
			if (mSignInBtn != null) {
				mSignInBtn.setVisibility(VISIBLE);
			}

			if (mTopLineV != null) {
				mTopLineV.setVisibility(VISIBLE);
			}

			if (mMyScorePartV != null) {
				mMyScorePartV.setVisibility(VISIBLE);
			}
			refreshScore(mCurrentScore);
			refreshLevel(level);
		} else {
			if (mNickNameV != null) {
				mNickNameV.setText(R.string.unlogin);
			}

			if (mImgUserIcon != null) {
				mImgUserIcon.setImageResource(R.drawable.btn_personal_center_128p);
			}
			

			if (mUserLevelV != null) {
				mUserLevelV.setVisibility(GONE);
			}
			
			if (mSignInBtn != null) {
				mSignInBtn.setVisibility(GONE);
			}

			if (mTopLineV != null) {
				mTopLineV.setVisibility(GONE);
			}

			if (mMyScorePartV != null) {
				mMyScorePartV.setVisibility(GONE);
			}

			// Hidden separately because refreshScore makes this view visible by itself.
			if (mMyScoreV != null) {
				mMyScoreV.setVisibility(GONE);
			}
			
			if (mUserLevelV != null) {
				mUserLevelV.setText("");
			}
		}
	}

	public void refreshScore(int score) {
		if (mMyScoreV != null) {
			// The score is only remembered when the score view exists, so a call made before
			// inflation is lost.
			mCurrentScore = score;
			
			String s = getResources().getString(R.string.format_my_score, score);
			SpannableStringBuilder msp = new SpannableStringBuilder( s);
			int i;
			if(Utils.isZh(getContext())){
				i = 5;
			}else{
				i = 10;
			}
			// Colors from index i to the end, where i is 5 for Chinese and 10 otherwise. A
			// 14-character string in a non-Chinese locale gets characters 10 to 13 colored. A
			// string of length i or shorter stays uncolored.
			if (s.length() > i) {
				msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.slide_menu_user_score)), i,  s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mMyScoreV.setText(msp);
			mMyScoreV.setVisibility(VISIBLE);
		}
	}
	
	public void refreshLevel(int level) {
		// Stored even when the level view is absent, unlike the score, so refreshView can replay
		// it later.
		this.level = level;
		if (mUserLevelV != null && level > 0) {
			
			String s = getResources().getString(R.string.format_user_level, level);
			SpannableStringBuilder ssb = new SpannableStringBuilder( s);
			
			int i;
			if(Utils.isZh(getContext())){
				i = 3;//zh-cn
			}else{
				i = 6;
			}
			if (s.length() > i) {
				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.slide_menu_user_level)), i, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mUserLevelV.setText(ssb);
			mUserLevelV.setVisibility(VISIBLE);
		}
		// A level of 0 or less clears the text but leaves the visibility as it was.
		if(mUserLevelV != null && level <= 0){
			mUserLevelV.setText("");
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mNickNameV = (TextView) findViewById(R.id.nickname);
		mUserLevelV = (TextView) findViewById(R.id.user_level);
		mSignInBtn = (Button) findViewById(R.id.sign_in);
		mTopLineV = findViewById(R.id.top_line);
		mMyScorePartV = (ViewGroup) findViewById(R.id.my_score_item);
		mMyScoreV = (TextView) findViewById(R.id.my_score);
		mImgUserIcon = (RoundImageView) findViewById(R.id.my_head);
		mImgReddot = (ImageView) findViewById(R.id.red_dot);
		scoreIndicator = (ImageView) findViewById(R.id.score_indicator);
		// When the application-wide IS_GOOGLE_VERSION flag is set, the score indicator is hidden
		// and nothing here shows it again.
		if(CalberioApplication.IS_GOOGLE_VERSION){
			scoreIndicator.setVisibility(GONE);
		}
	}
}
