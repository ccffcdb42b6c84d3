/*
 * A lazily created singleton that holds at most one progress dialog. show dismisses any dialog it
 * holds, then builds and shows a new cancelable spinner dialog for the given activity. dismiss
 * closes the dialog and clears the reference. getInstance has no synchronization.
 */
package com.talbetix.imdemo.view;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialogHelper {
	private ProgressDialog progressDialog = null;
	private static LoadingDialogHelper instance = null;

	private LoadingDialogHelper() {
	}

	public static LoadingDialogHelper getInstance() {
		if (instance == null) {
			instance = new LoadingDialogHelper();
		}
		return instance;
	}

	/**
	 * 显示网络加载进度提示框
	 * 
	 * @param activity
	 * @return
	 */
	public ProgressDialog show(Activity activity) {
		// Returns null for a finishing activity; a null activity passes this check.
		if (activity != null && activity.isFinishing()) {
			return null;
		}
		// dismiss clears the field, so the null check below always holds and each call creates a
		// new dialog.
		dismiss();
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, "", "努力加载中……");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		return progressDialog;
	}

	/**
	 * 取消网络加载进度提示框
	 */
	public void dismiss() {
		// The dialog is dismissed and cleared even when its activity is finishing.
		if (progressDialog != null) {
			// An exception from dismiss is printed, and the reference is cleared either way.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}

	}
}
