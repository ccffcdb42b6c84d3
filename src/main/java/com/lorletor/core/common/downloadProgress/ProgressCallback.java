/*
 * Turns byte-count updates from any thread into start, progress and finish callbacks on the main
 * thread. update() posts one message per event to a CallbackHandler bound to the main looper. That
 * handler reads each ProgressModel back and calls onStart, onProgress or onFinish. Subclasses must
 * implement onProgress; the other two default to no-ops. The start event is sent once per
 * instance, because the started flag is never reset.
 */
package com.lorletor.core.common.downloadProgress;

import android.os.Handler;
import android.os.Message;

public abstract class ProgressCallback implements ProgressListener {

    private final Handler handler;
    private       boolean started = false;

    public ProgressCallback() {
        handler = new CallbackHandler(this);
    }

    @Override
    public void update(long currentBytes, long contentLength, boolean done) {
        // Messages to one handler are delivered in send order. So a first call update(100, 100,
        // true) gives the main thread onStart, then onProgress, then onFinish, each with (100,
        // 100, true).
        if(!started) {
            started = true;

            Message startMessage = Message.obtain();
            // Each message gets its own ProgressModel rather than sharing one object across the
            // three events.
            startMessage.obj = new ProgressModel(currentBytes, contentLength, done);
            startMessage.what = ProgressHandler.MSG_START;
            handler.sendMessage(startMessage);
        }

        Message progressMessage = Message.obtain();
        progressMessage.obj = new ProgressModel(currentBytes, contentLength, done);
        progressMessage.what = ProgressHandler.MSG_PROGRESS;
        handler.sendMessage(progressMessage);

        if(done) {
            Message finishMessage = Message.obtain();
            finishMessage.obj = new ProgressModel(currentBytes, contentLength, done);
            finishMessage.what = ProgressHandler.MSG_FINISH;
            handler.sendMessage(finishMessage);
        }
    }

    /**
     * start run
     * @param currentBytes
     * @param contentLength
     * @param done
     */
    public void onStart(long currentBytes, long contentLength, boolean done) {

    }

    /**
     * progress run....
     * @param currentBytes
     * @param contentLength
     * @param done
     */
    public abstract void onProgress(long currentBytes, long contentLength, boolean done);

    /**
     * finish run
     * @param currentBytes
     * @param contentLength
     * @param done
     */
    public void onFinish(long currentBytes, long contentLength, boolean done) {

    }

    /**
     * Static, so it keeps no implicit reference to the outer instance; the callback reaches it
     * only through the weak reference held by ProgressHandler.
     */
    private static class CallbackHandler extends ProgressHandler {

        public CallbackHandler(ProgressCallback callback) {
            super(callback);
        }

        @Override
        public void dispatchStart(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if(callback != null) callback.onStart(currentBytes, contentLength, done);
        }

        @Override
        public void dispatchProgress(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if(callback != null) callback.onProgress(currentBytes, contentLength, done);
        }

        @Override
        public void dispatchFinish(ProgressCallback callback, long currentBytes, long contentLength, boolean done) {
            if(callback != null) callback.onFinish(currentBytes, contentLength, done);
        }
    }
}
