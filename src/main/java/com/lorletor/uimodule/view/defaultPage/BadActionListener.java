package com.lorletor.uimodule.view.defaultPage;

/**
 * 缺省页 (加载失败、网络错误) 上的重试操作
 */
public interface BadActionListener {
    void onBadAction();
}
