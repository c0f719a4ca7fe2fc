/*
 * Shows a modal waiting dialog with a continuously spinning indicator and a tip text. onCreate
 * inflates the layout and sets up the rotation, and show starts the spin once the views exist.
 * setTip works only after the first show, since the tip view is bound in onCreate.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.client.R;

public class WaitingAlertDialog extends AlertDialog {

    private ImageView mLoadingView;
    /**
     * Rotates a full turn about the view's center, 0.5 of its own width and height.
     */
    private Animation loadingAnimation = new RotateAnimation(0.0f, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private TextView mTip;

    public WaitingAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public WaitingAlertDialog(Context context) {
        super(context);
    }

    public WaitingAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface InitViewListener {
        void onInitView(ViewGroup viewGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        mLoadingView = (ImageView) findViewById(R.id.waiting_indicator);
        mTip = (TextView) findViewById(R.id.tip);
        // One turn takes 1500 ms, repeats without end and uses a linear interpolator so the speed
        // never changes.
        loadingAnimation.setDuration(1500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    public void setTip(int resource) {
        mTip.setText(resource);
    }

    public void setTip(String tip) {
        mTip.setText(tip);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so mLoadingView is bound before the
        // animation starts below.
        super.show();
        mLoadingView.startAnimation(loadingAnimation);
    }
}
