/*
 * Shows a confirmation dialog with OK and cancel buttons for unbinding a phone, passing every
 * button click to one external listener. Both buttons share one inner listener that forwards the
 * dialog and the clicked view, so the caller tells them apart by view id and decides whether to
 * dismiss. The buttons exist only after onCreate inflates the layout.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renmevex.client.R;

public class UnbindPhoneAlertDialog extends AlertDialog {


    private UnbindPhoneAlertDialogClickedListener mUnbindPhoneAlertDialogClickedListener;

    private Button mOkBtn;
    private Button mCancelBtn;
    /**
     * Created with the dialog so the same instance can be attached to both buttons in onCreate.
     */
    private ButtonClickedListener mButtonClickedListener = new ButtonClickedListener();

    public UnbindPhoneAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public UnbindPhoneAlertDialog(Context context) {
        super(context);
    }

    public UnbindPhoneAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface InitViewListener {
        void onInitView(ViewGroup viewGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unbinding_phone);
        // These lookups must follow setContentView, since the buttons come from the
        // dialog_unbinding_phone layout.
        mOkBtn = (Button) findViewById(R.id.unbind_ok_btn);
        mCancelBtn = (Button) findViewById(R.id.unbind_cancel_btn);
        mOkBtn.setOnClickListener(mButtonClickedListener);
        mCancelBtn.setOnClickListener(mButtonClickedListener);
    }

    public interface UnbindPhoneAlertDialogClickedListener {
        void onClicked(UnbindPhoneAlertDialog dialog, View view);
    }

    /**
     * Can be called before or after the dialog is shown, because the inner listener reads this
     * field on each click; passing null makes clicks do nothing.
     */
    public void setButtonClickedListener(UnbindPhoneAlertDialogClickedListener listener) {
        this.mUnbindPhoneAlertDialogClickedListener = listener;
    }

    class ButtonClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mUnbindPhoneAlertDialogClickedListener != null) {
                mUnbindPhoneAlertDialogClickedListener.onClicked(UnbindPhoneAlertDialog.this, v);
            }
        }
    }

    public UnbindPhoneAlertDialog(Context context, int theme, InitViewListener listener) {
        super(context, theme);
    }
}
