/*
 * Callback interface with one no-argument method, called when some operation has finished.
 */
package com.lorletor.user.bluetooth.until.maibobo;

/**
 * 完成监听接口
 */
public interface CompletionListener {
    void onComplete();
}
