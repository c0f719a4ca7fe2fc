/*
 * Shows a two-choice dialog for male or female, marking the preselected choice and reporting a tap
 * on either half to a SexClickedListener. One click listener serves both halves and maps the
 * tapped view id to a boolean, true for male. The dialog itself is passed to the callback so the
 * caller can dismiss it, since nothing here dismisses it. Among the constructors only the one
 * taking a listener sets it, and the chosen value must be in place before onCreate, where the
 * indicators are drawn.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renmevex.client.R;

public class SexSelectAlertDialog extends AlertDialog {

    /**
     * Defaults to male, so constructors that take no value show the male indicator.
     */
    private boolean isMale = true;
    private ImageView mMaleIndicator;
    private ImageView mFemaleIndicator;
    SexClickedListener mSexClickedListener;

    /**
     * Ids other than the two halves fall to the default branch and are ignored; with no listener
     * set, a tap does nothing.
     */
    private View.OnClickListener mBtnClickedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.male_part:
                    if (mSexClickedListener != null) {
                        mSexClickedListener.onSexSelected(SexSelectAlertDialog.this, true);
                    }
                    break;
                case R.id.female_part:
                    if (mSexClickedListener != null) {
                        mSexClickedListener.onSexSelected(SexSelectAlertDialog.this, false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public SexSelectAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SexSelectAlertDialog(Context context, boolean isMale, SexClickedListener listener) {
        super(context);
        this.mSexClickedListener = listener;
        this.isMale = isMale;
    }

    public SexSelectAlertDialog(Context context) {
        super(context);
    }

    public SexSelectAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex_select);
        mMaleIndicator = (ImageView) findViewById(R.id.male_selected_indicator);
        mFemaleIndicator = (ImageView) findViewById(R.id.female_selected_indicator);
        findViewById(R.id.male_part).setOnClickListener(mBtnClickedListener);
        findViewById(R.id.female_part).setOnClickListener(mBtnClickedListener);
        // The indicators are set only here, from the value given at construction; a later tap
        // reports a choice but does not move them.
        if (isMale) {
            mMaleIndicator.setVisibility(View.VISIBLE);
            mFemaleIndicator.setVisibility(View.INVISIBLE);
        } else {
            mMaleIndicator.setVisibility(View.INVISIBLE);
            mFemaleIndicator.setVisibility(View.VISIBLE);
        }
    }

    public interface SexClickedListener {
        /**
         * isMale is true for the male half and false for the female half.
         */
        void onSexSelected(AlertDialog dialog, boolean isMale);
    }
}
