package com.lorletor.user.healthcenter.listener;

/**
 * Callers pass the current progress and the total size; the unit is up to the caller.
 */
public abstract class ProgressListener {
    /**
     * 执行更新进度操作
     *
     * @param progress 目前进度
     * @param total 总大小
     */
    public abstract void onProgress(int progress, int total);
}
