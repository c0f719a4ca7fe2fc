/*
 * Confirmation dialog that displays a phone number given to its constructor and forwards clicks on
 * its OK button to the listener set through setButtonClickedListener. The dialog never dismisses
 * itself; closing it is left to that listener, which receives the dialog instance for this
 * purpose.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmevex.client.R;

public class BindPhoneSuccessedAlertDialog extends AlertDialog {

	public static interface InitViewListener  {
		public void onInitView(ViewGroup container);
	}
	
	public static interface BindPhoneSuccessedAlertDialogClickedListener {
		public void onClicked(BindPhoneSuccessedAlertDialog mPhoneAlertDialog, View v);
	}
	
	private BindPhoneSuccessedAlertDialogClickedListener mClickedListener;

	private Button  mOkBtn;
	private TextView phoneNumberText;
	/**
	 * Created with the dialog and attached to the OK button in onCreate. It reads mClickedListener
	 * at click time, so the listener may be set before or after showing, and a click with none set
	 * does nothing.
	 */
	private ButtonClickedListener   mButtonClickedListener   = new ButtonClickedListener();
	private String  phoneNumber;
	class ButtonClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(mClickedListener != null) {
				mClickedListener.onClicked(BindPhoneSuccessedAlertDialog.this, v);
			}
		}
	}
	
	public BindPhoneSuccessedAlertDialog(Context context) {
		super(context);
	}
	
	public BindPhoneSuccessedAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BindPhoneSuccessedAlertDialog(Context context, int theme, InitViewListener listener) {
		super(context);
		
	}
	
	public BindPhoneSuccessedAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public BindPhoneSuccessedAlertDialog(Context context, String phoneNumber){
		super(context);
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind_phone_successed);
		mOkBtn = (Button)findViewById(R.id.bind_successed_ok_btn);
		mOkBtn.setOnClickListener(mButtonClickedListener);
		
		phoneNumberText = (TextView)findViewById(R.id.phone_number);
		// Only the phone-number constructor sets this field; with any other constructor it is null
		// here, and the text view shows nothing.
		phoneNumberText.setText(phoneNumber);
	}
	
	public void setButtonClickedListener(BindPhoneSuccessedAlertDialogClickedListener listener) {
		this.mClickedListener = listener;
	}
	

}
