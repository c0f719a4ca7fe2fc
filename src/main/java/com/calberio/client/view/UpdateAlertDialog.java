/*
 * A dialog that offers an app update. onCreate inflates the layout and wires the confirm and
 * cancel buttons. setRenmeVexUpdateEntity then fills the title and description from the update
 * entity. A click on either button closes the dialog, and the confirm button also starts a
 * background download of the update package unless the IS_GOOGLE_VERSION flag is set. The text
 * views are found in onCreate, so the entity has to be set after the dialog has been shown.
 */
package com.calberio.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.client.CalberioApplication;
import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.utils.DownloadHelper;

public class UpdateAlertDialog extends AlertDialog implements View.OnClickListener {

    private Button udpateBtn;
    private TextView descTxtView;
    private RenmeVexUpdateEntity renmeVexUpdateEntity;
    private Button canneclBtn;
    private Context context;
    private TextView titleTxtView;

    public UpdateAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public UpdateAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selfupdate_layout);
        initView();
    }

    private void initView() {
        descTxtView = (TextView) findViewById(R.id.update_desc_txtview);
        titleTxtView = (TextView) findViewById(R.id.update_title_txtview);
        udpateBtn = (Button) findViewById(R.id.update_ok_btn);
        udpateBtn.setOnClickListener(this);
        // Gives the confirm button the initial focus for key navigation.
        udpateBtn.requestFocus();
        canneclBtn = (Button) findViewById(R.id.update_cancel_btn);
        canneclBtn.setOnClickListener(this);

    }

    /**
     * Call this only after onCreate has run, that is, after show(), because it writes into views
     * found there; the entity is kept for the download on confirm.
     */
    public void setRenmeVexUpdateEntity(RenmeVexUpdateEntity argRenmeVexUpdateEntity) {
        renmeVexUpdateEntity = argRenmeVexUpdateEntity;

        // The title is the update-title string, a tab and a space, then the version.
        titleTxtView.setText(getContext().getString(R.string.update_dialog_title) + "\t "
                + renmeVexUpdateEntity.getApkVersion());
        descTxtView.setText(renmeVexUpdateEntity.getApkDesc());

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.update_ok_btn:
                // On confirm, DownloadHelper gets the package URL, this app's package name and its
                // display name, and a toast says the download continues in the background; when
                // the flag is set, nothing starts.
                if (!CalberioApplication.IS_GOOGLE_VERSION) {
                    DownloadHelper.getInstance().startDownload(renmeVexUpdateEntity.getApkUrl(),
                            getContext().getPackageName(), getContext().getString(R.string.app_name));
                    Toast.makeText(getContext(), R.string.download_background, Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
        // Every click, on confirm or cancel, ends by dismissing the dialog.
        dismiss();

    }
}
