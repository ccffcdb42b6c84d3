/*
 * Shows and hides one spinner progress dialog through a lazily created singleton, keeping at most
 * one dialog referenced at a time. Each showLoading call first closes the previous dialog, then
 * creates a cancelable one for the given activity.
 */
package com.talbetix.imdemo.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * @用途     执行耗时任务时显示Dialog
 */
public class LoadingDialog {
    private static LoadingDialog instance = null;
    private ProgressDialog dialog = null;
    
    private LoadingDialog() {
        
    }
    
    public static LoadingDialog Instance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }
    
    public ProgressDialog showLoading(Activity activity) {
        boolean isFinish = false;
        // A finishing activity makes this return null without touching the current dialog, while a
        // null activity passes straight through to ProgressDialog.show.
        if (activity != null && activity.isFinishing()) {
            isFinish = true;
        }
        if (!isFinish) {
            closeLoading();
            if (dialog == null) {
                dialog = ProgressDialog.show(activity, "", "努力加载中……");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(true);
            }

                dialog.show();

            return dialog;
        }
        return null;
    }
    
    public void closeLoading() {
        if (dialog != null) {
            Activity activity = dialog.getOwnerActivity();
            // If the owner activity is finishing, the dialog is neither dismissed nor cleared, so
            // the next showLoading shows that same dialog again instead of building a new one.
            if (activity == null || !activity.isFinishing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    
}
