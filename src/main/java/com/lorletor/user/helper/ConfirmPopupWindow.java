/*
 * Forwards the message, the cancel text and the confirm text unchanged, in that order, to
 * NoticePopup.
 */
package com.lorletor.user.helper;

import android.app.Activity;

/**
 * 确认弹窗：提示信息加取消、确定两个按钮，子类实现 onCancel()、onConfirm()
 */
public class ConfirmPopupWindow extends NoticePopup {

    public ConfirmPopupWindow(Activity context, String message, String cancelText, String confirmText) {
        super(context, message, cancelText, confirmText);
    }
}
