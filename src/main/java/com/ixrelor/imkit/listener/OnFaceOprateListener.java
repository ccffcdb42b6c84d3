package com.ixrelor.imkit.listener;

import android.text.SpannableString;

/**
 * 表情面板的操作
 */
public interface OnFaceOprateListener {

    /**
     * 选中一个表情(文字为表情代码, 显示为图片)
     */
    void onFaceSelected(SpannableString spannableString);

    /**
     * 点击删除
     */
    void onFaceDeleted();
}
