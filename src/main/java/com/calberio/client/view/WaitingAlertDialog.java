/*
 * A modal waiting dialog with a spinning indicator and a tip text. The rotation is built when the
 * object is created. onCreate sets it to turn once every 1.5 seconds, forever, at constant speed.
 * show starts it after the base show has created the views. setTip writes into the tip view found
 * in onCreate, so it works only once the dialog has been shown.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
    private TextView mTip;
    private Animation loadingAnimation;

    public interface InitViewListener {
        public void onInitView(ViewGroup view);
    }

    {
        // Rotates from 0 to 360 degrees about the view's own centre, at half its width and height.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    public WaitingAlertDialog(Context context) {
        super(context);
    }

    public WaitingAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public WaitingAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setTip(int resid) {
        mTip.setText(resid);
    }

    public void setTip(String text) {
        mTip.setText(text);
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, which sets mLoadingView; starting the animation
        // before that would find no view.
        super.show();
        mLoadingView.startAnimation(loadingAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        mLoadingView = (ImageView) findViewById(R.id.waiting_indicator);
        mTip = (TextView) findViewById(R.id.tip);
        // 1.5 * 1000 gives 1500 ms per turn.
        loadingAnimation.setDuration((long) (1.5 * 1000));
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }
}
