/*
 * Shows an update prompt with the new version and its description, and on confirmation starts a
 * background APK download. onCreate inflates the layout and binds the views, so
 * setRenmeVexUpdateEntity must be called after the dialog is first shown or its labels are still
 * null. The same dialog is the click listener for both buttons: OK downloads and shows a toast,
 * and any click then dismisses the dialog.
 */
package com.renmevex.client.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.entity.UpdateEntity;
import com.renmevex.client.utils.ApkDownloader;

public class UpdateAlertDialog extends AlertDialog implements View.OnClickListener {

    private TextView titleTxtView;
    private TextView descTxtView;
    private Button udpateBtn;
    private Button canneclBtn;
    private UpdateEntity renmeVexUpdateEntity;

    public UpdateAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public UpdateAlertDialog(Context context) {
        super(context);
    }

    public UpdateAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selfupdate_layout);
        initView();

    }

    private void initView() {
        this.descTxtView = (TextView) findViewById(R.id.update_desc_txtview);
        this.titleTxtView = (TextView) findViewById(R.id.update_title_txtview);
        this.udpateBtn = (Button) findViewById(R.id.update_ok_btn);
        this.udpateBtn.setOnClickListener(this);
        // Focus goes to the update button so it is the default choice.
        this.udpateBtn.requestFocus();
        this.canneclBtn = (Button) findViewById(R.id.update_cancel_btn);
        this.canneclBtn.setOnClickListener(this);

    }


    /**
     * The entity must be set before the OK button is tapped, because onClick reads its URL.
     */
    public void setRenmeVexUpdateEntity(UpdateEntity updateEntity) {
        this.renmeVexUpdateEntity = updateEntity;
        // The title is the dialog title string, a tab, a space, then V and the version; version
        // 2.1 gives the title followed by "\t V2.1".
        titleTxtView.setText(getContext().getString(R.string.update_dialog_title) + "\t V" + this.renmeVexUpdateEntity.getVersion());
        descTxtView.setText(this.renmeVexUpdateEntity.getDesc());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_ok_btn:
                // ApkDownloader is a shared instance given the URL, this app's package name and
                // its display name.
                ApkDownloader.getInstance().download(this.renmeVexUpdateEntity.getUrl(), getContext().getPackageName(), getContext().getString(R.string.app_name));
                Toast.makeText(getContext(), R.string.download_background, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        // Runs for every click, so cancel simply closes the dialog and OK closes it after starting
        // the download.
        dismiss();
    }
}
