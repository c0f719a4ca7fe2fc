/*
 * General-purpose alert dialog with a title, a message, optional OK and cancel buttons and a
 * spinning loading image. Each constructor builds the rotation. onCreate inflates the layout, and
 * initView finds the views, hides both buttons and the loading image, and configures the
 * animation. The setters return the dialog for chaining, but they act only after onCreate; until
 * then the view fields are null and the null checks skip the work.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.client.R;

public class RenmevexAlertDialog extends AlertDialog {

	private TextView titleTxtView;
	private TextView contentTxtView;
	private Button   okBtn;
	private Button   canncelBtn;

	private ImageView loadingView;
	private Animation loadingAnimation;

	public RenmevexAlertDialog(Context context) {
		super(context);

		// A full turn about the image's own center; duration, endless repeat and linear speed are
		// added later in initView.
		loadingAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	public RenmevexAlertDialog(Context context, int theme) {
		super(context, theme);

		loadingAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	public RenmevexAlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		loadingAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	private void initView() {
		titleTxtView   = (TextView)findViewById(R.id.alert_title_txtview);
		contentTxtView = (TextView)findViewById(R.id.alert_content_txtview);
		okBtn          = (Button)findViewById(R.id.alert_ok_btn);
		canncelBtn     = (Button)findViewById(R.id.alert_cancel_btn);

		// The buttons stay hidden until setOKButton or setCanncelButton gives them a label and
		// listener, or until showButton makes them visible.
		okBtn.setVisibility(View.GONE);
		canncelBtn.setVisibility(View.GONE);

		loadingView    = (ImageView)findViewById(R.id.waiting_indicator);
		loadingAnimation.setDuration(1500);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());

		// Starts INVISIBLE, which keeps its space in the layout; showLoadingImage(false) later
		// sets it to GONE, which frees that space.
		loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Leaves visibility unchanged, so disabled buttons stay on screen.
	 */
	public void disableButton() {
		if(okBtn != null) {
			okBtn.setEnabled(false);
		}

		if(canncelBtn != null) {
			canncelBtn.setEnabled(false);
		}
	}

	public void enableButton() {
		if(okBtn != null) {
			okBtn.setEnabled(true);
		}

		if(canncelBtn != null) {
			canncelBtn.setEnabled(true);
		}

	}

	public TextView getContentTextView() {
		return contentTxtView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_alert_layout);
		initView();
	}

	public RenmevexAlertDialog setCanncelButton(String label,  android.view.View.OnClickListener listener) {
		if(canncelBtn != null) {
			canncelBtn.setText(label);
			canncelBtn.setOnClickListener(listener);
			canncelBtn.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public RenmevexAlertDialog setMessage(int resId) {
		if(contentTxtView != null) {
			contentTxtView.setText(resId);
		}

		return this;
	}

	public RenmevexAlertDialog setMessage(String message) {
		if(contentTxtView != null) {
			contentTxtView.setText(message);
		}

		return this;
	}

	public RenmevexAlertDialog setOKButton(String label, android.view.View.OnClickListener listener) {
		if(okBtn != null) {
			okBtn.setText(label);
			okBtn.setOnClickListener(listener);
			okBtn.setVisibility(View.VISIBLE);
			// The OK button takes focus each time it is set, so key input reaches it first.
			okBtn.requestFocus();
		}
		return this;

	}

	public RenmevexAlertDialog setTitleMessage(int resId) {
		if(titleTxtView != null) {
			titleTxtView.setText(resId);
		}
		return this;
	}

	/**
	 * Shows or hides both buttons together, including one that was never given a label or
	 * listener.
	 */
	public void showButton(boolean show) {
		if(okBtn != null) {
			if(show) {
				okBtn.setVisibility(View.VISIBLE);
			} else {
				okBtn.setVisibility(View.GONE);
			}
		}

		if(canncelBtn != null) {
			if(show) {
				canncelBtn.setVisibility(View.VISIBLE);
			} else {
				canncelBtn.setVisibility(View.GONE);
			}
		}
	}

	public void showLoadingImage(boolean isShown) {
		if(loadingView != null) {
			if(isShown) {
				loadingView.setVisibility(View.VISIBLE);
				// The same animation object is restarted on each call; clearAnimation on hide is
				// what stops the endless repeat.
				loadingView.startAnimation(loadingAnimation);
			} else {
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
			}
		}
	}
}
