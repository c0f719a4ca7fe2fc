/*
 * Builds a reusable alert dialog with a title, two message lines, up to two buttons and a spinning
 * loading indicator, all from one layout. onCreate inflates the layout and looks up the views, and
 * the setters and show methods act on those views afterward. Each method checks its views for
 * null, so calls made before the dialog is first created are dropped silently. Dialog.onCreate
 * runs on the first show or create, so text, buttons and visibility must be set after that.
 * Setters that return the dialog can be chained.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevex.client.R;

public class RenmevexAlertDialog extends AlertDialog {

	private TextView titleTxtView;
	private TextView contentTxtView;
	private TextView contentTxtView2;
	private Button okBtn;
	private Button canncelBtn;
	private ImageView loadingView;
	private ImageView mSeparateLineImgV;
	/**
	 * Rotates a full turn around the view's own center. The duration, repeat count and
	 * interpolator are set in initView.
	 */
	private Animation loadingAnimation = new RotateAnimation(0, 360,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public RenmevexAlertDialog(Context context) {
		super(context);
	}

	public RenmevexAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public RenmevexAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_layout);
		initView();
	}

	private void initView() {
		titleTxtView = (TextView) this
				.findViewById(R.id.alert_title_txtview);
		contentTxtView = (TextView) this
				.findViewById(R.id.alert_content_txtview);
		contentTxtView2 = (TextView) this
				.findViewById(R.id.alert_content_txtview2);
		okBtn = (Button) this.findViewById(R.id.alert_ok_btn);
		canncelBtn = (Button) this.findViewById(R.id.alert_cancel_btn);
		mSeparateLineImgV = (ImageView) this.findViewById(R.id.title_separate_line);
		
		// Both buttons start hidden. setOKButton, setCanncelButton or the show methods make them
		// visible.
		okBtn.setVisibility(View.GONE);
		canncelBtn.setVisibility(View.GONE);

		loadingView = (ImageView) this.findViewById(R.id.waiting_indicator);
		// One turn every 1.5 seconds, repeated without end until showLoadingImage(false) clears
		// it.
		loadingAnimation.setDuration(1500);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());// 不停顿
		loadingView.setVisibility(View.GONE);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Widens the window to the full screen width. This runs during onCreate, after the window
		// exists.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}
	public RenmevexAlertDialog setTitleMessage(int resid) {
		if (titleTxtView != null)
			titleTxtView.setText(resid);
		return this;
	}
	public RenmevexAlertDialog setMessage(String argMessage) {
		if (contentTxtView != null)
			contentTxtView.setText(argMessage);
		return this;
	}
	public RenmevexAlertDialog setMessage2(String argMessage) {
		if (contentTxtView2 != null)
			contentTxtView2.setText(argMessage);
		return this;
	}
	public void setMessageText2Visibility(int visibility) {
		if (contentTxtView2 != null)
			contentTxtView2.setVisibility(visibility);
	}
	
	public void setMessageTextSize(float size) {
		if (contentTxtView != null)
			contentTxtView.setTextSize(size);
	}

	public void showLoadingImage(boolean isShow) {
		if (loadingView != null) {
			if (isShow) {
				loadingView.setVisibility(View.VISIBLE);
				// The view is made visible before the animation starts. Hiding clears the
				// animation first so that it stops running.
				loadingView.startAnimation(loadingAnimation);
			} else {
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	public void showTitle(boolean isShow){
		if(titleTxtView != null && mSeparateLineImgV != null) {
			if (isShow) {
				titleTxtView.setVisibility(View.VISIBLE);
				mSeparateLineImgV.setVisibility(View.VISIBLE);
			} else {
				titleTxtView.setVisibility(View.GONE);
				// The separator becomes invisible rather than gone, so it still takes its space.
				// Its top margin is set to 0 when it sits in a LinearLayout.
				mSeparateLineImgV.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams params = mSeparateLineImgV.getLayoutParams();
				if (params != null && params instanceof LinearLayout.LayoutParams){
					((LinearLayout.LayoutParams)params).topMargin = 0;
				}
			}
		}
	}
	
	/**
	 * Applies the same visibility to both buttons. showLeftButton and showRightButton handle the
	 * ok and cancel buttons separately.
	 */
	public void showButton(boolean isShow) {
		if (okBtn != null) {
			if (isShow)
				okBtn.setVisibility(View.VISIBLE);
			else
				okBtn.setVisibility(View.GONE);
		}
		if (canncelBtn != null) {
			if (isShow)
				canncelBtn.setVisibility(View.VISIBLE);
			else
				canncelBtn.setVisibility(View.GONE);
		}
	}
	
	public void showLeftButton(boolean isShow) {
		if (okBtn != null) {
			if (isShow)
				okBtn.setVisibility(View.VISIBLE);
			else
				okBtn.setVisibility(View.GONE);
		}
	}
	
	public void showRightButton(boolean isShow) {
		if (canncelBtn != null) {
			if (isShow)
				canncelBtn.setVisibility(View.VISIBLE);
			else
				canncelBtn.setVisibility(View.GONE);
		}
	}

	public void setLeftButtonRequestFocus(){
		if (okBtn != null) {
			okBtn.requestFocus();
		}
	}
	
	public void setRightButtonRequestFocus(){
		if (canncelBtn != null) {
			canncelBtn.requestFocus();
		}
	}
	
	public RenmevexAlertDialog setMessage(int resid) {
		if (contentTxtView != null)
			contentTxtView.setText(resid);
		return this;
	}

	/**
	 * Disables both buttons without hiding them, so they stay visible but ignore clicks until
	 * enableButton is called.
	 */
	public void disableButton() {
		if (okBtn != null) {
			okBtn.setEnabled(false);
		}
		if (canncelBtn != null) {
			canncelBtn.setEnabled(false);
		}
	}

	public void enableButton() {
		if (okBtn != null) {
			okBtn.setEnabled(true);
		}
		if (canncelBtn != null) {
			canncelBtn.setEnabled(true);
		}
	}

	/**
	 * Returns null until the dialog has been created.
	 */
	public TextView getContentTextView() {
		return contentTxtView;
	}

	public RenmevexAlertDialog setOKButton(String argString,
			android.view.View.OnClickListener argOnClickListener) {
		if (okBtn != null) {
			okBtn.setText(argString);
			okBtn.setOnClickListener(argOnClickListener);
			okBtn.setVisibility(View.VISIBLE);
			// The ok button takes focus whenever it is set, which makes it the default target for
			// key navigation. The cancel button does not take focus.
			okBtn.requestFocus();
		}
		return this;
	}

	public RenmevexAlertDialog setCanncelButton(String argString,
			android.view.View.OnClickListener argOnClickListener) {
		if (canncelBtn != null) {
			canncelBtn.setText(argString);
			canncelBtn.setOnClickListener(argOnClickListener);
			canncelBtn.setVisibility(View.VISIBLE);
		}
		return this;
	}
}
