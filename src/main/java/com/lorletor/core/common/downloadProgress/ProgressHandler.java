/*
 * Main-thread Handler that decodes progress messages and passes them to abstract dispatch hooks.
 * Each of the three message codes carries a ProgressModel in obj. handleMessage unpacks the bytes,
 * length and done flag and calls the matching dispatch method, but only while the weakly held
 * callback still exists. Other codes fall through to default Handler handling.
 */
package com.lorletor.core.common.downloadProgress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ProgressHandler extends Handler {

    public static final int MSG_PROGRESS = 0x01;
    public static final int MSG_START    = 0x02;
    public static final int MSG_FINISH   = 0x03;
    /**
     * Weak, so a pending message does not keep the callback alive; once the callback is collected,
     * queued messages are dropped without a call.
     */
    private final WeakReference<ProgressCallback> callbackRef;

    public ProgressHandler(ProgressCallback callback) {
        // Bound to the main looper whatever thread constructs it, so dispatch always runs on the
        // UI thread.
        super(Looper.getMainLooper());
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS: {
                ProgressCallback callback = callbackRef.get();
                if(callback != null) {
                    // A message with one of these codes must carry a ProgressModel in obj, or this
                    // cast fails.
                    ProgressModel model = (ProgressModel) msg.obj;
                    dispatchProgress(callback, model.getCurrentBytes(), model.getContentLength(), model.isDone());
                }
                break;
            }
            case MSG_START: {
                ProgressCallback callback = callbackRef.get();
                if(callback != null) {
                    ProgressModel model = (ProgressModel) msg.obj;
                    dispatchStart(callback, model.getCurrentBytes(), model.getContentLength(), model.isDone());
                }
                break;
            }
            case MSG_FINISH: {
                ProgressCallback callback = callbackRef.get();
                if(callback != null) {
                    ProgressModel model = (ProgressModel) msg.obj;
                    dispatchFinish(callback, model.getCurrentBytes(), model.getContentLength(), model.isDone());
                }
                break;
            }
            default:
                super.handleMessage(msg);
        }
    }

    public abstract void dispatchStart(ProgressCallback callback, long currentBytes, long contentLength, boolean done);

    public abstract void dispatchProgress(ProgressCallback callback, long currentBytes, long contentLength, boolean done);

    public abstract void dispatchFinish(ProgressCallback callback, long currentBytes, long contentLength, boolean done);
}
