/*
 * Static UI helpers: short toasts and one shared progress dialog that showProgressDialog creates
 * and dismissDialog closes, so calls must pair in that order.
 */
package com.example.doupo.Tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.doupo.R;

public class CommenTools {
	public static ProgressDialog dialog;
	/**
	 * 显示Toast快讯
	 */
	public static void ShowToast(Context mContext, String show) {
		// Concatenating with "" makes a null message show as the text "null" instead of failing.
		Toast.makeText(mContext, "" + show, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度条
	 * 
	 * @param mContext
	 */
	public static void showProgressDialog(Context mContext) {

		dialog = new ProgressDialog(mContext, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window wd = dialog.getWindow();

		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 1f;
		wd.setAttributes(lp);
		dialog.setContentView(R.layout.progressdialog);

	}

	/**
	 * 移除进度条
	 */
	public static void dismissDialog() {

		dialog.dismiss();
	}
}
