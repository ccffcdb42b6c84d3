/*
 * Full-screen popup tied to an activity. The constructor sizes it to match the parent and makes it
 * focusable with a translucent background, and show() centres it on the activity's decor view.
 */
package com.lorletor.user.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 铺满页面的弹窗，show() 显示在 activity 的窗口上，背景半透明，点返回键关闭
 */
public class AnchoredPopupWindow extends PopupWindow {

    protected Activity activity;

    public AnchoredPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // An alpha of 0x99 (153/255) dims the page behind to about 60% black.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
