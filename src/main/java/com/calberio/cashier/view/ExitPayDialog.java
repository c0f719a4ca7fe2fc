/*
 * Asks whether to leave the payment. Cancel only closes the dialog; OK closes it and then runs
 * exitListener with the clicked view. strRes is the string resource shown as the question.
 */
package com.calberio.cashier.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renmevex.cashier.R;

/**
 * 退出支付确认对话框：确定时执行传入的操作，取消时关闭
 */
public class ExitPayDialog extends Dialog {
	private final int strRes;
	private final View.OnClickListener exitListener;

	public ExitPayDialog(Context context, int strRes, int style, View.OnClickListener exitListener) {
		super(context, style);
		this.strRes = strRes;
		this.exitListener = exitListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_pay);
		((TextView) findViewById(R.id.tv_content)).setText(strRes);
		findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// exitListener must not be null, as it is called without a check.
				exitListener.onClick(v);
			}
		});
	}
}
