/*
 * Ties the app-wide loading dialog to the start and end of a request; subclasses supply the
 * success and failure handlers.
 */
package com.lorletor.core.common.http;

import android.app.Activity;
import android.content.Context;

import com.lorletor.core.common.util.LoadingDialog;

/**
 * 网络请求回调, 所有方法都在主线程调用:
 * OnStart → OnSucess(结果, 状态码, 描述) 或 OnFail(错误码, 错误信息) → OnEnd → onFinish.
 * 带 Context 创建时, 请求期间显示加载框 (setIsShowDlg(false) 关闭).
 */
public abstract class ResponseCallback {

    protected Context context;
    private   String  message;
    private   boolean isShowDlg;

    public ResponseCallback() {
    }

    public ResponseCallback(Context context) {
        this(context, null);
    }

    /**
     * @param message 加载框上的文字
     */
    public ResponseCallback(Context context, String message) {
        this.context = context;
        this.message = message;
        // A null context turns the dialog off by default, since there is nothing to show it on.
        this.isShowDlg = context != null;
    }

    public void setIsShowDlg(boolean isShowDlg) {
        this.isShowDlg = isShowDlg;
    }

    /** 请求开始 */
    public void OnStart() {
        // The dialog appears only for an Activity that is not finishing; an application context
        // leaves it hidden even with the flag on.
        if (isShowDlg && context instanceof Activity && !((Activity) context).isFinishing()) {
            LoadingDialog.show(context, message);
        }
    }

    /** 请求结束 */
    public void OnEnd() {
        if (isShowDlg) {
            // Closes whatever LoadingDialog currently shows, even if this callback did not open
            // it.
            LoadingDialog.dismiss();
        }
    }

    public abstract void OnSucess(String result, String flag, String desc);

    public abstract void OnFail(String code, String msg);

    /** 回调全部结束后调用 */
    public void onFinish() {
    }
}
