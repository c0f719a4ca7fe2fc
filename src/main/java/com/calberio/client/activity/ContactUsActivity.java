/*
 * Shows contact details, copies account names to the clipboard, shows QR-code dialogs and shares
 * an app link through the Umeng share SDK. Every tap, including the copy text inside the QR
 * dialog, goes through onClick and is dispatched by view id. Sharing takes two steps:
 * shareContent() opens a share board limited to displaylist. The board's callback then calls
 * shareContent(platform), which builds the web link, sends it and reports the outcome through
 * umShareListener. Lifecycle methods send timer broadcasts and analytics page events.
 */
package com.calberio.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.calberio.client.view.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import greendroid.app.GDActivity;

public class ContactUsActivity extends GDActivity implements View.OnClickListener {

    private MarqueeTextView mTextCompany;
    private TextView mTextQQGroup;
    private TextView mTextPhone;
    private ClipboardManager cmb;
    private ViewGroup mBtnScanApp;
    private ViewGroup mBtnScanQQ;
    private ViewGroup mBtnScanWx;
    private ViewGroup mBtnScanBaidu;
    private ViewGroup mBtnS;
    Dialog codeDialog;

    private UMImage image;

    /**
     * Only these two platforms appear on the share board opened by shareContent().
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE };
    /**
     * Picking a platform on the board shares straight to it and shows a toast at the same time.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            shareContent(share_media);
            Toast.makeText(getApplicationContext(), R.string.goto_share, Toast.LENGTH_LONG).show();
        }
    };

    String tragetUrl = "http://app.example/";
    /**
     * Shows one toast per share outcome; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ContactUsActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ContactUsActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ContactUsActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and used later as the shared link's thumbnail.
        image = new UMImage(this, R.drawable.user_icon_default);
        setTitle(R.string.contact_us);
        setActionBarContentView(R.layout.activity_contact_us);
        initView();
    }

    private void initView() {
        // The clipboard service is kept for the two copy actions in onClick.
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mTextCompany = (MarqueeTextView) findViewById(R.id.text_company);
        mTextQQGroup = (TextView) findViewById(R.id.text_qq_group);
        mTextPhone = (TextView) findViewById(R.id.text_phone);

        mTextQQGroup.setText(" 100000001");

        mTextPhone.setText(" 0000-00000000");
        // Only the QQ-group text copies on tap; the phone text has no listener.
        mTextQQGroup.setOnClickListener(this);

        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_weichat).setOnClickListener(this);
        findViewById(R.id.btn_share_out).setOnClickListener(this);
        findViewById(R.id.btn_advise_us).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("com.renmevex.start.timer"));
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!isAppOnForeground()) {
            sendBroadcast(new Intent("com.renmevex.stop.timer"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // hand the result over to the share SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /***
     * @param scanFlag
     * 1. 显示 QQ群
     * 2. 显示 微信
     * 3. 显示 二维码
     */
    private void showScanCodeDlg(int scanFlag) {
        // The content is set after show() because AlertDialog installs its own layout when it is
        // first shown, which would replace content set earlier.
        LinearLayout layoutView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_ewm_code, null);

        codeDialog = new AlertDialog.Builder(this).create();
        codeDialog.show();
        codeDialog.getWindow().setContentView(layoutView);

        TextView title = (TextView) layoutView.findViewById(R.id.title);
        ImageView code = (ImageView) layoutView.findViewById(R.id.img_code);
        TextView text = (TextView) layoutView.findViewById(R.id.textView);
        // This view's taps go to onClick under R.id.textView, but the view is made visible only
        // for flag 2.
        text.setOnClickListener(this);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) code.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sizes the QR image to a square of the screen width minus 60 px; for example, a width of
        // 1080 gives 1020 by 1020.
        int width = wm.getDefaultDisplay().getWidth();
        lp.width = width - 60;
        lp.height = width - 60;
        code.setLayoutParams(lp);
        // Any flag other than 1, 2 or 3 leaves the title and image as they were inflated.
        if (scanFlag == 1) {// scan qq group
            title.setText(R.string.join_qq_group);
            code.setBackgroundResource(R.drawable.code_qq_group);
        } else if (scanFlag == 2) {// scan wechat
            text.setText(getResources().getText(R.string.copy_wechat));
            text.setVisibility(View.VISIBLE);
            title.setText(R.string.follow_weichat);
            code.setBackgroundResource(R.drawable.code_weichat);
        } else if (scanFlag == 3) {// scan code of mobile app
            title.setText(R.string.scan_code);
            code.setBackgroundResource(R.drawable.code_calberio_app);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.text_qq_group: {
            // The clipboard gets the number without the leading space used in the displayed text.
            cmb.setText("100000001");
            Toast.makeText(getApplicationContext(), R.string.copy_qq, Toast.LENGTH_SHORT).show();
            break;
        }
        case R.id.btn_qq: {
            showScanCodeDlg(1);
            break;
        }
        case R.id.btn_weichat: {
            showScanCodeDlg(2);
            break;
        }

        case R.id.btn_share_out:
            shareContent();
            break;
        case R.id.btn_advise_us: {
            startActivity(new Intent(getApplicationContext(), AdviseActivity.class));
            break;
        }
        // codeDialog exists here because this view lives only inside the dialog built by
        // showScanCodeDlg. After dismissing it, control falls into default, which only breaks.
        case R.id.textView: {
            cmb.setText("example_account");
            Toast.makeText(getApplicationContext(), R.string.wechat_copied, Toast.LENGTH_SHORT).show();
            codeDialog.dismiss();
        }
        default:
            break;
        }
    }

    /**
     * Opens the board only; the actual share starts from shareBoardlistener once a platform is
     * picked.
     */
    private void shareContent() {
        new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(shareBoardlistener).open();
    }

    private void shareContent(SHARE_MEDIA platform) {
        // Builds the link share from tragetUrl with a title, the thumbnail made in onCreate and
        // the intro text, and reports the result to umShareListener.
        UMWeb web = new UMWeb(tragetUrl);
        web.setTitle(getString(R.string.share_title));//标题
        web.setThumb(image);  //缩略图

        new ShareAction(this).setPlatform(platform).setCallback(umShareListener).withText(getString(R.string.app_introduce)).withMedia(web).share();
    }
}
