/*
 * Maps ProgressCallback's three events onto onUIStart, onUIProgress and onUIFinish. Only
 * onUIProgress must be implemented; the other two default to doing nothing. The forwarding here
 * runs on whichever thread invokes the ProgressCallback methods.
 */
package com.lorletor.core.common.downloadProgress;

/**
 * 在主线程收到进度的监听, 同 {@link ProgressCallback}
 */
public abstract class UIProgressListener extends ProgressCallback {

    @Override
    public void onStart(long currentBytes, long contentLength, boolean done) {
        onUIStart(currentBytes, contentLength, done);
    }

    @Override
    public void onProgress(long currentBytes, long contentLength, boolean done) {
        onUIProgress(currentBytes, contentLength, done);
    }

    @Override
    public void onFinish(long currentBytes, long contentLength, boolean done) {
        onUIFinish(currentBytes, contentLength, done);
    }

    public void onUIStart(long currentBytes, long contentLength, boolean done) {
    }

    public abstract void onUIProgress(long currentBytes, long contentLength, boolean done);

    public void onUIFinish(long currentBytes, long contentLength, boolean done) {
    }
}
