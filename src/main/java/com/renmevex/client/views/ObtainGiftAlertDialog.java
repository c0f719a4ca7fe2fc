/*
 * A dialog that shows a gift's title, number, content and usage hint in its own layout, and passes
 * copy-button clicks to an ObtainGiftDialogListener together with the dialog. The views exist only
 * after onCreate, so the setters do nothing before the dialog is created; onCreate fills them from
 * the GiftEntity given to the constructor.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmevex.client.R;
import com.renmevex.client.entity.GiftEntity;

public class ObtainGiftAlertDialog extends AlertDialog {
	private GiftEntity mGift;

	private TextView mTitle;
	private TextView mGiftNum;
	private TextView mGiftContent;
	private TextView mGiftHint;
	private Button mCopyBtn;

	private Context mContext;

	public interface ObtainGiftDialogListener {
		public void onObtainGiftDialogListener(AlertDialog dialog, View v);
	}

	ObtainGiftDialogListener mObtainGiftDialogListener;

	/**
	 * Passes the dialog and the clicked view; clicks are ignored when no listener was given.
	 */
	private View.OnClickListener mClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mObtainGiftDialogListener != null) {
				mObtainGiftDialogListener.onObtainGiftDialogListener(
						ObtainGiftAlertDialog.this, v);
			}
		}
	};

	public ObtainGiftAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ObtainGiftAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor sets mContext, the gift and the listener.
	 */
	public ObtainGiftAlertDialog(Context context, GiftEntity gift,
			ObtainGiftDialogListener listener) {
		super(context);
		mGift = gift;
		mObtainGiftDialogListener = listener;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_obtain_gift);
		mTitle = (TextView) findViewById(R.id.title);

		mGiftNum = (TextView) findViewById(R.id.gift_num);

		mGiftContent = (TextView) findViewById(R.id.gift_content);

		mGiftHint = (TextView) findViewById(R.id.gift_hint);

		mCopyBtn = (Button) findViewById(R.id.copy_btn);

		mCopyBtn.setOnClickListener(mClickedListener);

		// The other constructors leave mGift null, so the fields keep their layout text.
		if (mGift != null) {
			setTitle(mGift.getTitle());
			setGiftNum(mGift.getNum());
			setGiftContent(mGift.getContent());
			setGiftHint(mGift.getHint());
		}
	}

	public void setGiftContent(String content) {
		if (mGiftContent != null) {
			mGiftContent.setText(content);
		}
	}

	public void setGiftHint(String hint) {
		if (mGiftHint != null) {
			// Puts the hint into a formatted string resource instead of showing it as given.
			mGiftHint.setText(getContext().getResources().getString(
					R.string.format_use_gift_hint, hint));
		}
	}

	public void setGiftNum(String num) {
		if (mGiftNum != null) {
			mGiftNum.setText(num);
		}
	}

	/**
	 * An overload for String arguments that writes into the layout's own title view, formatted
	 * through a string resource.
	 */
	public void setTitle(String filter) {
		if (mTitle != null) {
			mTitle.setText(getContext().getResources().getString(
					R.string.format_obtain_gift_successed, filter));
		}
	}
}
