/*
 * Shows a support phone number and, on confirm, opens the dialer with that number filled in.
 * telRes is a string resource id: it is used as the dialog text and is also resolved to build the
 * tel: URI, so both show the same number.
 */
package com.calberio.cashier.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renmevex.cashier.R;

/**
 * 拨打客服电话确认对话框：确定时打开拨号界面
 */
public class ConfirmCallDialog extends Dialog {
	private final int telRes;

	/**
	 * @param telRes 客服电话号码
	 */
	public ConfirmCallDialog(Context context, int telRes, int style) {
		super(context, style);
		this.telRes = telRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_call);
		((TextView) findViewById(R.id.tv_content)).setText(telRes);
		findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getContext().getString(telRes)));
				// The dialog's context may not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
	}
}
