/*
 * Keeps one ProgressDialog in a static field; show replaces it unless the same context is already
 * showing one, and dismiss clears it.
 */
package com.lorletor.core.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lorletor.user.R;

/**
 * 加载框, 同一时间只显示一个
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String message) {
        // A repeat show for the same showing context is ignored, and its first message stays.
        if (dialog != null && dialog.isShowing() && dialog.getContext() == context) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(context);
        // A null or empty message falls back to the core_loading string.
        dialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.core_loading) : message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在界面已关闭
            }
            // The field is cleared even when dismiss threw, so the next show starts fresh.
            dialog = null;
        }
    }
}
