/*
 * Shows a confirmation bar at the bottom of the screen, as a system-alert window, asking whether
 * to install a game. Confirming starts a download through ViewHelper, and either button hides and
 * removes the bar. The view and window manager are static and each constructor overwrites them, so
 * isShow and removeBottomDialog act on the most recently built instance and need one to exist.
 * Visibility serves as the attached flag: VISIBLE is set just before addView and GONE just before
 * each removeView.
 */
package com.calberio.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.client.R;
import com.renmevex.client.game.GameInfoEntity;
import com.calberio.client.utils.ViewHelper;

public class BottomDialogView {

	private Context context;
	private static WindowManager mWindowManager;
	private LayoutInflater inflater;

	private static View mView;// 悬浮框视图子元素
	private Button btn_BottomDialog_Ok;
	private Button btn_BottomDialog_Cancel;

	public BottomDialogView(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.dialog_bottom_layout, null);
		mView.setVisibility(View.GONE);

		// 获取WindowManager服务
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 显示BottomDialog
	 */
	public void showBottomDialog(final GameInfoEntity gameInfoEntity) {
		btn_BottomDialog_Ok = (Button) mView
				.findViewById(R.id.btn_dialog_bottom_OK);
		btn_BottomDialog_Cancel = (Button) mView
				.findViewById(R.id.btn_dialog_bottom_Cancel);
		TextView tv_text = (TextView) mView.findViewById(R.id.tv_dialog_bottom);
		// With a null entity the layout's default text stays, and OK only closes the bar.
		if (gameInfoEntity != null) {
			tv_text.setText("是否要将《" + gameInfoEntity.getGameName() + "》安装到手机？");
		}
		btn_BottomDialog_Cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mView.setVisibility(View.GONE);
						mView.setAnimation(AnimationUtils.loadAnimation(
								context, R.anim.bottom_dialog_out));
						mWindowManager.removeView(mView);
					}
				});

		btn_BottomDialog_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gameInfoEntity != null) {
				Toast.makeText(context, "正在下载游戏...", Toast.LENGTH_SHORT).show();
				ViewHelper.operateGameOffline(context,
						gameInfoEntity.getApkUrl(),
						gameInfoEntity.getPackageName(),
						gameInfoEntity.getGameName(), false, true);
				}
				mView.setVisibility(View.GONE);
				mView.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.bottom_dialog_out));
				mWindowManager.removeView(mView);
			}
		});

		// 设置LayoutParams相关参数
		LayoutParams mParams = new LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Not focusable and not touch-modal, so key input and touches outside the bar still reach
		// the windows behind it. BOTTOM gravity with full width and wrapped height docks the bar
		// to the bottom edge.
		mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
				| LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| LayoutParams.FLAG_FULLSCREEN
				| LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		mParams.gravity = Gravity.BOTTOM;
		mParams.width = LayoutParams.MATCH_PARENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		mParams.windowAnimations = R.style.bottomView;
		mView.setVisibility(View.VISIBLE);
		mWindowManager.addView(mView, mParams);
	}

	public static boolean isShow() {
		return (mView.getVisibility() == View.VISIBLE) ;
	}

	/**
	 * Removal is skipped unless the view is visible, so after a button has already closed the bar,
	 * this call does not remove it a second time.
	 */
	public static void removeBottomDialog() {
		if (isShow()) {
			mView.setVisibility(View.GONE);
			mWindowManager.removeView(mView);
		}
	}

}
