/*
 * An alert dialog that reports a win or a loss. The flag given to the constructor picks the title
 * image and hint text when onCreate inflates the layout, and setDisplay can switch them later.
 * Views are looked up only in onCreate, so before the dialog is first shown the getter returns
 * null and the setters below do nothing.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.client.R;

public class AwardResultDialog extends AlertDialog {
	
	private ImageView mTitleImgV;
	private ImageView mAwardIndicatorImgV;
	private TextView mAwardTxtV;
	private Button mAwardContinueBtn;
	private Button mAwardTakeNow;
	private boolean isAward=false;
	
	public AwardResultDialog(Context context) {
		super(context);
	}

	public AwardResultDialog(Context context, int theme) {
		super(context, theme);
	}

	public AwardResultDialog(Context context, boolean isAward) {
		super(context);
		this.isAward=isAward;
	}

	public AwardResultDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ImageView getAwardInficatorImageView(){
		return mAwardIndicatorImgV;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_dialog);
		initView();
	}
	
	/**
	 * This makes the same choice as initView on an already created dialog, and leaves the isAward
	 * field unchanged.
	 */
	public void setDisplay(boolean isAward){
		if(null != mTitleImgV && null != mAwardTxtV){
			if(isAward){
				mTitleImgV.setBackgroundResource(R.drawable.award_winning);
				mAwardTxtV.setText(R.string.award_winning_hint);
			}else{
				mTitleImgV.setBackgroundResource(R.drawable.award_fail);
				mAwardTxtV.setText(R.string.award_fail_hint);
			}
		}
	}
	
	/**
	 * A listener passed before onCreate is dropped rather than stored, so it must be set after the
	 * dialog is created.
	 */
	public void setAwardContinueListener(View.OnClickListener listener){
		if(null != mAwardContinueBtn){
			mAwardContinueBtn.setOnClickListener(listener);
		}
	}
	
	public void setAwardTakeNowListener(View.OnClickListener listener){
		if(null != mAwardTakeNow){
			mAwardTakeNow.setOnClickListener(listener);
		}
	}
	
	/**
	 * false uses GONE, so the hidden button takes no layout space.
	 */
	public void showAwardTakeNowButton(boolean isShow){
		if(null != mAwardTakeNow){
			if(isShow){
				mAwardTakeNow.setVisibility(View.VISIBLE);
			}else{
				mAwardTakeNow.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Must run after setContentView, since it finds views in the inflated layout.
	 */
	private void initView(){
		mTitleImgV = (ImageView) findViewById(R.id.title_pic);
		mAwardIndicatorImgV = (ImageView) findViewById(R.id.award_indicator);
		mAwardTxtV = (TextView) findViewById(R.id.award_text_hint);
		mAwardContinueBtn = (Button) findViewById(R.id.award_continue_btn);
		mAwardTakeNow = (Button) findViewById(R.id.award_take_now_btn);
		if(isAward){
			mTitleImgV.setBackgroundResource(R.drawable.award_winning);
			mAwardTxtV.setText(R.string.award_winning_hint);
		}else{
			mTitleImgV.setBackgroundResource(R.drawable.award_fail);
			mAwardTxtV.setText(R.string.award_fail_hint);
		}
	}

}
