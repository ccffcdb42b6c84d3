package com.lorletor.user.step;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 简单计时器类
 *
 */
public abstract class TickTimer {
    /** 定时线程结束时间 */
    private long finishAtMillis;
    /** 计时终止时间 */
    private final long millisInFuture;
    /** 计算间隔时间*/
    private final long countDownInterval;

    /** 定时线程是否被取消 */
    private boolean cancelled = false;

    /** 给线程发送时间消息标识 */
    private static final int MSG_TICK = 0x1;

    /**
     * Creates a TickTimer
     *
     * @param millisInFuture
     *            The number of millis in the future from the call to start()
     *            until the timer finishes.
     * @param countDownInterval
     *            The interval along the way to receive {@link #onTick(long)}
     *            callbacks.
     */
    public TickTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (TickTimer.this) {
                final long millisLeft = finishAtMillis
                        - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to run
                    long delay = lastTickStart + countDownInterval
                            - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to the next interval
                    while (delay < 0)
                        delay += countDownInterval;

                    if (!cancelled)
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    /**
     * 取消计时
     */
    public final void cancel() {
        handler.removeMessages(MSG_TICK);
        cancelled = true;
    }

    /**
     * 启动计时器
     */
    public synchronized final TickTimer start() {
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishAtMillis = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
            cancelled = false;
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished
     *            The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
