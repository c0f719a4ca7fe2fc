/*
 * Shows either a win or a fail picture with matching hint text, chosen from the constructor flag
 * when onCreate builds the views, and can be switched later with setDisplay. The view fields are
 * set only in onCreate. Before the dialog is first shown or created, the listener setter and
 * setDisplay do nothing and the indicator getter returns null.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.client.R;

public class AwardResultDialog extends AlertDialog {
	
	private ImageView  mTitleImgV;
	private TextView   mAwardTxtV;
	
	private ImageView   mAwardIndicatorImgV;
	private Button      mAwardContinueBtn;
	/**
	 * Defaults to false, so constructors without the flag show the fail state.
	 */
	private boolean     isAward  = false;

	public AwardResultDialog(Context context) {
		super(context);
	}
	
	public AwardResultDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 
	 * @param context
	 * @param isAward true 为中奖
	 */
	public AwardResultDialog(Context context, boolean isAward) {
		super(context);
		this.isAward = isAward;
	}

	public AwardResultDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void initView() {
		mTitleImgV = (ImageView) findViewById(R.id.title_pic);
		mAwardIndicatorImgV = (ImageView)findViewById(R.id.award_indicator);
		mAwardTxtV         = (TextView) findViewById(R.id.award_text_hint);
		mAwardContinueBtn  = (Button)findViewById(R.id.award_continue_btn);
		
		// Uses the same mapping as setDisplay, which returns early until these views have been
		// found.
		if(isAward) {
			mTitleImgV.setBackgroundResource(R.drawable.award_winning);
			mAwardTxtV.setText(R.string.award_winning_hint);
		} else {
			mTitleImgV.setBackgroundResource(R.drawable.award_fail);
			mAwardTxtV.setText(R.string.award_fail_hint);
		}
	}
	
	public ImageView getAwardInficatorImageView() {
		return mAwardIndicatorImgV;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_dialog);
		initView();
	}


	/**
	 * The button exists only after onCreate, so a listener passed earlier is dropped, not stored;
	 * call this after show().
	 */
	public void setAwardContinueListener(View.OnClickListener listener) {
		if(mAwardContinueBtn != null) {
			mAwardContinueBtn.setOnClickListener(listener);
		}
	}
	
	public void setDisplay(boolean isAward) {
		if(mTitleImgV == null || mAwardTxtV == null) {
			return;
		}
		
		if(isAward) {
			mTitleImgV.setBackgroundResource(R.drawable.award_winning);
			mAwardTxtV.setText(R.string.award_winning_hint);
		} else {
			mTitleImgV.setBackgroundResource(R.drawable.award_fail);
			mAwardTxtV.setText(R.string.award_fail_hint);
		}
		
	}
}
