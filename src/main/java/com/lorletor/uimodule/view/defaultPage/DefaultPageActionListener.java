package com.lorletor.uimodule.view.defaultPage;

/**
 * 缺省页 (无数据) 上的操作按钮
 */
public interface DefaultPageActionListener {
    void onAction();
}
