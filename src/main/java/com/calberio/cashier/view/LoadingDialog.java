/*
 * Builds a spinning, non-cancelable loading dialog around the given message. The caller must show
 * it.
 */
package com.calberio.cashier.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevex.cashier.R;

/**
 * 加载中对话框(支付中、查询中)
 */
public class LoadingDialog {

	/**
	 * @param strRes 提示文字
	 * @return 不可取消的对话框，显示时图片旋转
	 */
	public static Dialog createLoadingDialog(Context context, int strRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		ImageView imgLoading = (ImageView) view.findViewById(R.id.img_loading);
		// The animation is started on the inflated view before the dialog exists, so it is already
		// running when the dialog appears.
		imgLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_loading_dialog));
		((TextView) view.findViewById(R.id.tv_loading)).setText(strRes);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Back and outside touches cannot close it, so the code that shows it must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
}
