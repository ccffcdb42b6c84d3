/*
 * Adds nothing to AnchoredPopupWindow; it only passes the activity to it.
 */
package com.lorletor.user.UI;

import android.app.Activity;

/**
 * 全屏弹窗，同 AnchoredPopupWindow
 */
public class BaseFullSreenPopWindow extends AnchoredPopupWindow {

    public BaseFullSreenPopWindow(Activity activity) {
        super(activity);
    }
}
