/*
 * Inflates a sign-in card with week and date labels, a sign-in button and a hidden score label,
 * and plays a chained score animation. startScoreAnimation shows the score label and starts an
 * upward move; when that ends, a listener starts a fade held at the raised position; when the fade
 * ends, the button switches to its signed-in state. Every constructor runs initView, so the child
 * views and animations exist before any setter is called. setSignInViewDisplay can also be called
 * directly to show either state without animating.
 */
package com.renmevex.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevex.client.R;

public class SignInView extends RelativeLayout {

    private TextView mWeekTxtV;
    private TextView mDateTxtV;
    private Button mSignInBtn;
    private AnimationSet mScoreViewMoveAnimationSet;
    private Animation mScoreViewDisappearAnimation;
    private Animation mScoreViewAnimation;
    TextView mScoreView;

    public SignInView(Context context) {
        super(context);
        initView(context);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sign_in_view, this, true);
        mWeekTxtV = (TextView) findViewById(R.id.week_txt);
        mDateTxtV = (TextView) findViewById(R.id.data_txt);
        mSignInBtn = (Button) findViewById(R.id.sign_in_btn);
        mScoreView = (TextView) findViewById(R.id.score_view);
        // The score stays hidden until startScoreAnimation makes it visible.
        mScoreView.setVisibility(View.INVISIBLE);

        // RELATIVE_TO_SELF with -2.0 moves the label up by twice its own height; a 40 px tall
        // label rises 80 px over 300 ms, slowing toward the end.
        mScoreViewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -2.0f);
        mScoreViewAnimation.setInterpolator(new DecelerateInterpolator());
        mScoreViewAnimation.setDuration(300);
        // Fill-after keeps the label at the raised spot between the end of the move and the start
        // of the fade.
        mScoreViewAnimation.setFillAfter(true);

        mScoreViewMoveAnimationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.3f);
        mScoreViewMoveAnimationSet.addAnimation(scaleAnimation);
        mScoreViewMoveAnimationSet.addAnimation(mScoreViewAnimation);
        mScoreViewMoveAnimationSet.setDuration(300);
        mScoreViewMoveAnimationSet.setFillAfter(true);

        mScoreViewDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
        mScoreViewDisappearAnimation.setFillAfter(true);

        final AnimationSet alphaDisappearSet = new AnimationSet(true);
        // From and to are both -2.0, so the label holds the raised position while fading; without
        // this it would jump back to its layout place as the fade starts.
        alphaDisappearSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -2.0f, Animation.RELATIVE_TO_SELF, -2.0f));
        alphaDisappearSet.addAnimation(mScoreViewDisappearAnimation);
        alphaDisappearSet.setDuration(500);
        // Fill-after leaves the label at zero alpha once the fade ends, even though its visibility
        // is still VISIBLE.
        alphaDisappearSet.setFillAfter(true);
        mScoreViewAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScoreView.startAnimation(alphaDisappearSet);
            }
        });
        // mLastAnimationListener is a field initializer, which Java runs before the constructor
        // body, so it is already non-null when initView attaches it here.
        alphaDisappearSet.setAnimationListener(mLastAnimationListener);
    }

    private Animation.AnimationListener mLastAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Finishing the fade is what marks the card as signed in, so the button changes only
            // after the full 800 ms chain, not when the animation starts.
            setSignInViewDisplay(true);
        }
    };

    public void setDate(String date) {
        if (mDateTxtV != null) {
            mDateTxtV.setText(date);
        }
    }

    public void setSignInButtonListener(OnClickListener clicklistener) {

        if (mSignInBtn != null) {
            mSignInBtn.setOnClickListener(clicklistener);
        }
    }

    /**
     * True disables the button and shows the already-signed-in text in gray blue; false enables it
     * with the daily sign-in text and its own color.
     */
    public void setSignInViewDisplay(boolean isSignedIn) {

        if (mSignInBtn != null) {
            mSignInBtn.setEnabled(!isSignedIn);
            if (isSignedIn) {
                mSignInBtn.setText(R.string.already_sign_in);
                mSignInBtn.setTextColor(getResources().getColor(R.color.gray_blue));
            } else {
                mSignInBtn.setText(R.string.day_sign_in);
                mSignInBtn.setTextColor(getResources().getColor(R.color.text_sign_in_btn));
            }
        }

    }

    public void setWeek(String weekStr) {
        if (mWeekTxtV != null) {
            mWeekTxtV.setText(weekStr);
        }
    }

    /**
     * Restarting while a chain is running starts the move again from the bottom.
     */
    public void startScoreAnimation() {

        if (mScoreView != null) {
            mScoreView.setVisibility(View.VISIBLE);
            mScoreView.startAnimation(mScoreViewAnimation);
        }
    }

}
