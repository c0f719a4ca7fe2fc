/*
 * A header panel for a junk-cleaning screen. It inflates its layout into itself and switches among
 * five display states: scanning, finished with a size, error, nothing to clean, and cleaning. Each
 * state method sets the same controls: the rotating scan icon, the status text, the secondary
 * label's visibility, and the clean button's look, text and clickability. The button is clickable
 * only after a finished scan or an error. The state methods rely on initView having filled the
 * view fields.
 */
package com.calberio.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmevex.client.R;
import com.calberio.client.utils.Utils;

@SuppressLint("NewApi")
public class CleanTopView extends FrameLayout {
	private TextView tvRubbishSize;
	private Button btnClean;
	private ImageButton scanningView;
	private Context context;
	private TextView tvRubbish;
	/**
	 * Rotates one full turn about the view's own center; initView makes it a one-second, linear,
	 * endlessly repeating spin.
	 */
	private Animation scanningAnimation = new RotateAnimation(0f, 360f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	
	/**
	 * Every constructor ends up here, so the layout is always inflated as children of this frame.
	 */
	public CleanTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.clean_top_view, this);
	}
	
	public CleanTopView(Context context) {
		this(context, null);
		this.context = context;//这个成员变量是自己定义的
	}
	
	public CleanTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	private void initView() {
		tvRubbishSize = (TextView) findViewById(R.id.tv_rubbish_size);
		btnClean = (Button) findViewById(R.id.btn_clean_device);
		scanningView = (ImageButton) findViewById(R.id.btn_scanning_rubbish);
		tvRubbish = (TextView)findViewById(R.id.tv_rubbish);
		scanningAnimation.setDuration(1000);
		scanningAnimation.setFillAfter(true);
		scanningAnimation.setRepeatCount(Animation.INFINITE);
		scanningAnimation.setInterpolator(new LinearInterpolator());
	}
	
	/**
	 * View lookups and animation setup happen only in this callback.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	/**
	 * The spinner runs and the button stays disabled until another state method is called.
	 */
	public void startScanning() {
		scanningView.startAnimation(scanningAnimation);
		scanningView.setBackground(context.getResources().getDrawable(R.drawable.ic_scanning_light));
		tvRubbishSize.setText(context.getResources().getString(R.string.scanning_tv));
		tvRubbish.setVisibility(View.GONE);
		btnClean.setBackground(context.getResources().getDrawable(R.drawable.btn_no_need_to_accelerate));
		btnClean.setClickable(false);
		btnClean.setText(context.getResources().getString(R.string.clean_device));
		// Padding is set after setBackground in every state, because a new background drawable can
		// replace the view's padding with its own.
		btnClean.setPadding(25, 5, 27, 7);
	}
	
	/**
	 * size is formatted by Utils.convertSize, and this is the only state that shows the secondary
	 * label.
	 */
	public void finishScanning(long size) {
		scanningView.clearAnimation();
		scanningView.setBackground(context.getResources().getDrawable(R.drawable.ic_scanning_light2));
		tvRubbishSize.setText(Utils.convertSize(size));
		tvRubbish.setVisibility(View.VISIBLE);
		btnClean.setBackground(context.getResources().getDrawable(R.drawable.btn_clean_device));
		btnClean.setClickable(true);
		btnClean.setText(context.getResources().getString(R.string.clean_device));
		btnClean.setPadding(25, 5, 27, 7);
	}
	
	/**
	 * id is a string resource shown as the status, while the button stays clickable with the
	 * rescan text.
	 */
	public void error(int id) {
		scanningView.clearAnimation();
		scanningView.setBackground(context.getResources().getDrawable(R.drawable.ic_scanning_light2));
		tvRubbishSize.setText(context.getResources().getString(id));
		tvRubbish.setVisibility(View.GONE);
		btnClean.setText(context.getResources().getString(R.string.rescan));
		btnClean.setBackground(context.getResources().getDrawable(R.drawable.btn_clean_device));
		btnClean.setClickable(true);
		btnClean.setPadding(25, 5, 27, 7);
	}

	/**
	 * Like the finished state, but the button is disabled and shows the no-need text.
	 */
	public void setNoRubbish() {
		scanningView.clearAnimation();
		scanningView.setBackground(context.getResources().getDrawable(R.drawable.ic_scanning_light2));
		tvRubbishSize.setText(context.getResources().getString(R.string.best_status));
		tvRubbish.setVisibility(View.GONE);
		btnClean.setBackground(context.getResources().getDrawable(R.drawable.btn_no_need_to_accelerate));
		btnClean.setClickable(false);
		btnClean.setText(context.getResources().getString(R.string.no_need_clean));
		btnClean.setPadding(25, 5, 27, 7);
	}

	/**
	 * Looks the same as scanning except for the status text; the button stays disabled until
	 * another state is set.
	 */
	public void cleanningDevice() {
		scanningView.startAnimation(scanningAnimation);
		scanningView.setBackground(context.getResources().getDrawable(R.drawable.ic_scanning_light));
		tvRubbishSize.setText(context.getResources().getString(R.string.cleanning_device));
		tvRubbish.setVisibility(View.GONE);
		btnClean.setBackground(context.getResources().getDrawable(R.drawable.btn_no_need_to_accelerate));
		btnClean.setClickable(false);
		btnClean.setText(context.getResources().getString(R.string.clean_device));
		btnClean.setPadding(25, 5, 27, 7);
	}
}
