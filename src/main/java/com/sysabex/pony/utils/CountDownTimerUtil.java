/*
 * Runs a countdown on the main thread's Handler. start records an end time on the elapsed-realtime
 * clock and posts a message. Each handled message then either ticks and schedules the next one,
 * waits out a remainder shorter than one interval, or finishes. cancel and start share the
 * object's lock with the handler and clear pending messages, and the mCancelled flag stops a
 * message that is already running.
 */
package com.sysabex.pony.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时：与系统 CountDownTimer 相同，但在 onTick 中调用 cancel() 也能停止
 */
public abstract class CountDownTimerUtil {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Starts (or restarts after cancel) the countdown from the full duration.
     */
    public synchronized final CountDownTimerUtil start() {
        mCancelled = false;
        mHandler.removeMessages(MSG);
        // A duration of 0 or less finishes at once, synchronously, without any tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The message is sent with no delay, so the first onTick comes right away with about the
        // full duration.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtil.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // 不足一个间隔，直接等到结束
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // onTick 中已取消则不再继续
                    if (mCancelled) {
                        return;
                    }
                    // Subtracting the time spent in onTick keeps ticks on the interval grid. If
                    // onTick overran, whole intervals are skipped: with an interval of 1000 and an
                    // onTick of 2500 ms, the delay goes −1500, then −500, then 500.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
